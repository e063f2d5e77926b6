/*
 * Lists devices from the database in a ListView through ManualsCursorAdapter, sorted by name with
 * localized collation. The mode set with setMode picks between all devices, favourites only, the
 * tag filter for action type 47, or a search that shows nothing until a query is given. Tapping a
 * row opens a manual-details or device-errors activity for that row's id. update and updateSearch
 * requery and swap the adapter's cursor, and onDestroyView detaches the cursor when the view goes
 * away.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.DeviceErrorsActivity;
import com.elvato.rrtrading.activities.ManualDetailsActivity;
import com.elvato.rrtrading.adapters.ManualsCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.LFUtils;

import java.util.Set;

public class ManualsListFragment extends BaseFragment {

    private final String[] COLUMNS = new String[]{"_id", "name", "serialNumber", "image"};
    private final String SORT_BY_NAME = String.format("%s COLLATE LOCALIZED", "name");
    private ListView listView;
    private ManualsCursorAdapter mManualsAdapter;
    private String sortOrder;
    private String currentQuery;
    private Mode mode = Mode.NOT_FAVORITES;
    private String subTitle;
    private int targetActionType;
    private boolean goToModuleAfterAddingToFavorites;

    /**
     * Must be called before onActivityCreated, which is where mode is first read; it returns this
     * for chaining. A targetActionType of -1 always opens manual details, 47 does too, and any
     * other value, including the default 0, opens device errors.
     */
    public ManualsListFragment setMode(Mode mode, int targetActionType, boolean goToModuleAfterAddingToFavorites) {
        this.mode = mode;
        this.targetActionType = targetActionType;
        this.goToModuleAfterAddingToFavorites = goToModuleAfterAddingToFavorites;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.list_activity, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        if (mode == Mode.FILTERS) {
            ((TextView) view.findViewById(R.id.empty_view)).setText(getString(R.string.no_data_by_tag));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sortOrder = SORT_BY_NAME;
        // A search with no query starts with no cursor, so the list shows its empty view.
        mManualsAdapter = new ManualsCursorAdapter(getActivity(),
                mode == Mode.SEARCH && TextUtils.isEmpty(currentQuery) ? null : getCursor());
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setDividerHeight(LFUtils.getPixelsFromDp(getActivity(), 1));
        listView.setAdapter(mManualsAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    private Cursor getCursor() {
        SQLiteDataHelper dataHelper = getHelperInternal();
        try {
            Set<Integer> tags = null;
            if (mode == Mode.FILTERS) {
                tags = dataHelper.getPreparedQueries().tagsByActionType(
                        47,
                        null,
                        null,
                        0,
                        false,
                        Global.currentLanguage,
                        true,
                        true,
                        false
                );
                // The subtitle is set when any tag filter is active and cleared otherwise;
                // getSubTitle reflects the most recent query.
                subTitle = !tags.isEmpty() ? getString(R.string.tags_filter_on) : null;
            }
            // Tags are passed only in FILTERS mode, and favourites restrict the rows only in
            // FAVORITES mode. The helper is released right after this returns, while the cursor
            // stays open until the adapter replaces it.
            return dataHelper.getPreparedQueries().getDevices(
                    Global.currentLanguage, mode == Mode.FAVORITES, mode == Mode.FILTERS ? tags : null, currentQuery, sortOrder, COLUMNS);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's _id is cast to int and passed as device_id, together with the host
            // activity's own title extra.
            if (targetActionType != -1) {
                getActivity().startActivityForResult(
                        new Intent(getActivity(), targetActionType == 47
                                        ? ManualDetailsActivity.class
                                        : DeviceErrorsActivity.class
                        ).putExtra("device_id", (int) id)
                                .putExtra("title", getActivity().getIntent().getStringExtra("title"))
                                .putExtra("goToModuleAfterAddingToFavorites", goToModuleAfterAddingToFavorites),
                        0
                );
            } else {
                getActivity().startActivityForResult(
                        new Intent(getActivity(), ManualDetailsActivity.class)
                                .putExtra("title", getActivity().getIntent().getStringExtra("title"))
                                .putExtra("device_id", (int) id),
                        0
                );
            }
        }
    };

    public enum Mode {
        NOT_FAVORITES, FAVORITES, FILTERS, SEARCH
    }

    public void update() {
        // CursorAdapter.changeCursor closes the cursor it replaces, so repeated searches do not
        // leave cursors open.
        if (mode == Mode.SEARCH && TextUtils.isEmpty(currentQuery)) {
            mManualsAdapter.changeCursor(null);
        } else {
            mManualsAdapter.changeCursor(getCursor());
        }
    }

    public void updateSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            // Wraps the text in SQL LIKE wildcards so it matches anywhere; for example, "ab"
            // becomes "%ab%". Empty or null input clears the query.
            currentQuery = "%" + query + "%";
        } else {
            currentQuery = null;
        }
        update();
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public void onDestroyView() {
        if (mManualsAdapter != null) {
            // Passing null closes the adapter's current cursor along with the view.
            mManualsAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
