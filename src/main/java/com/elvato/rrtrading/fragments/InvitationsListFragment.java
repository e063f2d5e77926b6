/*
 * Shows the user's invitations from the local database in a list that has an empty view. The
 * adapter is built after the activity exists. It is told whether scores are enabled in the config
 * row with id 0 and whether more than one floor is stored. update swaps in a fresh cursor. Tapping
 * a row builds a review dialog for that invitation id.
 */
package com.elvato.rrtrading.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.InvitationsCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.ReviewInviteDialog;

public class InvitationsListFragment extends BaseFragment {

    private InvitationsCursorAdapter mInvitationsAdapter;
    private ListView listView;

    /**
     * Projection passed to getInvitations for every cursor this fragment loads.
     */
    private final String[] COLUMNS = {
            "I._id",
            "M.title",
            "startTime",
            "endTime",
            "rating",
            "full_name",
            "first_name",
            "last_name",
            "name_insertion",
            "U.image",
            "localizedLocationTitle",
            "localizedFloorTitle"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.list_activity, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.empty_view));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SQLiteDataHelper sqLiteDataHelper = getHelperInternal();
        try {
            // Config row id 0 is assumed to exist; a null result would throw at isScoreEnabled.
            ConfigModel configModel = sqLiteDataHelper.getConfigDAO().queryForId(0);
            mInvitationsAdapter = new InvitationsCursorAdapter(
                    getActivity(),
                    getCursor(),
                    configModel.isScoreEnabled(),
                    sqLiteDataHelper.getFloorsDAO().countOf() > 1);

            listView.setAdapter(mInvitationsAdapter);
            listView.setOnItemClickListener(onItemClickListener);
        } finally {
            if (sqLiteDataHelper != null)
                releaseHelperInternal();
        }

    }

    private Cursor getCursor() {
        SQLiteDataHelper sqLiteDataHelper = getHelperInternal();
        try {
            return sqLiteDataHelper.getPreparedQueries().getInvitations(Global.currentLanguage, -1,
                    NetworkingUtils.ensureSelfUserExist(sqLiteDataHelper), COLUMNS);
        } finally {
            if (sqLiteDataHelper != null)
                releaseHelperInternal();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ReviewInviteDialog reviewInviteDialog = new ReviewInviteDialog(getActivity(), (int) id);
        }
    };

    public void update() {
        // Does nothing before onActivityCreated has created the adapter. Afterwards, changeCursor
        // closes the previous cursor.
        if (mInvitationsAdapter != null)
            mInvitationsAdapter.changeCursor(getCursor());
    }

    @Override
    public void onDestroyView() {
        if (mInvitationsAdapter != null) {
            // Swapping in null closes the current cursor when the view is torn down.
            mInvitationsAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
