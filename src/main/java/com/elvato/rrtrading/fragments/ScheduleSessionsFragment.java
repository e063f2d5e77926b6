/*
 * Lists the days that have program sessions as groups of an expandable list, and opens program
 * details when a child row is tapped. onCreateView reads the distinct start days, then the
 * distinct end days. If any end day is missing from the start days, it is added and the groups are
 * rebuilt from all days in sorted string order. Only one group stays expanded, because opening a
 * group collapses the previous one. The group cursor is kept in a field so that onDestroyView can
 * close it.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ProgramDetailsActivity;
import com.elvato.rrtrading.adapters.ProgramSessionAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ScheduleSessionsFragment extends BaseFragment {

    private ExpandableListView mList;
    private Cursor mGroupCursor;
    /**
     * Position of the group currently expanded, or -1 when none has been expanded yet.
     */
    private int mLastExpandedPosition = -1;
    private ExpandableListView.OnChildClickListener programListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            getActivity().startActivityForResult(new Intent(activity, ProgramDetailsActivity.class).
                    putExtra("id", (int) id).
                    putExtra("title", getActivity().getIntent().getStringExtra("title")), BaseActivity.REQUEST_DETAILS);
            // Returning true marks the click as handled.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.program_sessions_list, container, false);
        mList = (ExpandableListView) view.findViewById(R.id.program_sessions_list);
        mList.setEmptyView(view.findViewById(R.id.empty_view));
        mList.setGroupIndicator(null);
        mList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (mLastExpandedPosition != -1
                        && groupPosition != mLastExpandedPosition) {
                    mList.collapseGroup(mLastExpandedPosition);
                }
                mLastExpandedPosition = groupPosition;
            }
        });
        mList.setOnChildClickListener(programListener);
        // Group cursor of distinct start days; its first column holds the day string.
        Cursor locationCursor = getCursor(true);
        ProgramSessionAdapter adapter = new ProgramSessionAdapter(getActivity());
        try {
            List<Date> dates = new ArrayList<>();
            // The TreeSet drops duplicate day strings and keeps them sorted as strings for the
            // rebuilt groups.
            TreeSet<String> endDates = new TreeSet<>();
            if (locationCursor.moveToFirst()) {
                do {
                    String stringDate = locationCursor.getString(0);
                    dates.add(DateUtils.parseSqlDate(stringDate));
                    endDates.add(stringDate);
                } while (locationCursor.moveToNext());
            }
            Cursor endDateCursor = getCursor(false);
            try {
                boolean dateAdded = false;
                if (endDateCursor.moveToFirst()) {
                    do {
                        String stringEndDate = endDateCursor.getString(0);
                        Date date = DateUtils.parseSqlDate(stringEndDate);
                        // Date.equals compares exact instants, so an end day is added only when no
                        // start day parses to the same time.
                        if (!dates.contains(date)) {
                            dates.add(date);
                            endDates.add(stringEndDate);
                            dateAdded = true;
                        }
                    } while (endDateCursor.moveToNext());
                }
                // With no new end days, the original start-day cursor stays as the group cursor.
                if (dateAdded) {
                    // A one-column cursor with one row per day string, in TreeSet order.
                    MatrixCursor headerCursor = new MatrixCursor(new String[]{"row1"});
                    ArrayList<String> list = new ArrayList<>(endDates);
                    for (int i = 0; i < list.size(); i++) {
                        headerCursor.addRow(new Object[]{list.get(i)});
                    }
                    // The start-day cursor is closed because the rebuilt cursor replaces it.
                    locationCursor.close();
                    locationCursor = new MergeCursor(new Cursor[]{headerCursor});
                }

            } finally {
                endDateCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setGroupCursor(locationCursor);
        mGroupCursor = locationCursor;
        mList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGroupCursor != null) {
            mGroupCursor.close();
            mGroupCursor = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden both when the fragment pauses and when it resumes.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.hideSoftKeyboard(activity);
    }

    /**
     * Selects each distinct day as the first ten characters of startTime or endTime followed by "
     * 00:00:00.000", so all times sharing those characters map to one value. true picks startTime;
     * false picks endTime and also flips another query flag.
     */
    private Cursor getCursor(boolean isDistinctByStartDate) {
        SQLiteDataHelper helper = getHelperInternal();
        try {
            return helper.getPreparedQueries().
                    programDays(Global.currentLanguage, 0, false, false, true, null, !isDistinctByStartDate,
                            String.format("distinct substr(%s, 1, 10) || ' 00:00:00.000'", isDistinctByStartDate ? "startTime" : "endTime"));
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }
}
