/*
 * Shows one day's programs for an event as a list backed by a database cursor. newInstance stores
 * the day, mode, event id, in-event flag and tag ids as arguments. onCreateView inflates the list,
 * and onActivityCreated builds the adapter from getCursor. update swaps in a fresh cursor. The
 * adapter owns the cursor it shows, and onDestroyView hands it null so the current one is closed.
 * Tapping a row opens program details through the host activity.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ProgramDetailsActivity;
import com.elvato.rrtrading.adapters.ScheduleCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;

import java.util.Date;
import java.util.HashSet;

public class SchedulePageListFragment extends BaseFragment {

    /**
     * The query must return "S._id" as the _id column, which a CursorAdapter needs for row ids;
     * the click handler passes that id on as the program id.
     */
    private final String[] COLUMNS = new String[]{"S._id",
            "localizedProgramsTitle",
            "startTime",
            "endTime",
            "favorite",
            "S.image",
            "general",
            "usedForMeetings",
            "meeting_state"
    };
    private ListView listView;
    private ScheduleCursorAdapter mScheduleAdapter;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is narrowed to int for the "id" extra, and the host activity's own
            // "title" extra is forwarded. The result returns to the activity, not to this
            // fragment.
            getActivity().startActivityForResult(new Intent(getActivity(), ProgramDetailsActivity.class).
                    putExtra("id", (int) id).
                    putExtra("title", getActivity().getIntent().getStringExtra("title")), BaseActivity.REQUEST_DETAILS);
        }
    };

    /**
     * Date and HashSet are both Serializable, so every value fits in the argument bundle and is
     * restored when the system recreates the fragment.
     */
    public static SchedulePageListFragment newInstance(int evendId, boolean isInEvent, Date currentDate, int mode, HashSet<Integer> programTagsIds) {
        SchedulePageListFragment fragment = new SchedulePageListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("currentDate", currentDate);
        bundle.putInt("mode", mode);
        bundle.putInt("eventId", evendId);
        bundle.putBoolean("isInEvent", isInEvent);
        bundle.putSerializable("program_tags_ids", programTagsIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_activity, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mScheduleAdapter = new ScheduleCursorAdapter(getActivity(), getCursor());
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setDividerHeight(LFUtils.getPixelsFromDp(getActivity(), 1));
        listView.setAdapter(mScheduleAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onDestroyView() {
        if (mScheduleAdapter != null) {
            // changeCursor closes the cursor it replaces, so passing null here closes the open
            // query.
            mScheduleAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    /**
     * Builds the day query from the arguments. The day is the first ten characters of the
     * formatted date, and favorites mode sets the favorite flag. The nullable flag is false for
     * modes other than favorites and filters, and null for those two. Tag ids are sent only in
     * filter mode. The helper is released in finally, but the returned cursor stays open for the
     * adapter to close.
     */
    private Cursor getCursor() {
        SQLiteDataHelper helper = getHelperInternal();
        try {
            Bundle bundle = getArguments();
            int mode = bundle.getInt("mode");
            // mode 1008: meetings, mode 1009: filtered by program tags
            return helper.getPreparedQueries().programsForDay(Global.currentLanguage, bundle.getInt("eventId", 0), bundle.getBoolean("isInEvent"),
                    DateUtils.formatSqlDate((Date)bundle.getSerializable("currentDate")).substring(0, 10), mode == ScheduleDaysFragment.FAVORITES, mode != ScheduleDaysFragment.FAVORITES && mode != ScheduleDaysFragment.FILTERS ? false : null,
                    mode == ScheduleDaysFragment.FILTERS ? (HashSet<Integer>)getArguments().getSerializable("program_tags_ids") : null, COLUMNS);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Valid only after onActivityCreated has created the adapter; changeCursor closes the old
     * cursor.
     */
    public void update() {
        mScheduleAdapter.changeCursor(getCursor());
    }
}
