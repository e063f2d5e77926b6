/*
 * Shows a list of events under pinned section headers, in one of three modes set through setData.
 * onActivityCreated reads the header color and the events time zone from the config row with id 0.
 * It then runs the events query through getCursor and wraps the resulting cursor adapter in a
 * section adapter. In FAVORITES mode rows are grouped into downloads and favorites by their
 * isDownload flag; in the other modes they are grouped by the month of their start time. update
 * re-runs the query, and onDestroyView detaches the cursor.
 */
package com.elvato.rrtrading.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.EventsCursorAdapter;
import com.elvato.rrtrading.adapters.sectionadapter.Sectionizer;
import com.elvato.rrtrading.adapters.sectionadapter.SimpleSectionAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.PinnedSectionListView;

import java.text.ParseException;
import java.util.Date;

public class EventsListFragment extends BaseFragment {

    public enum Mode {
        FULL, FAVORITES, PAST
    }

    /**
     * Event (E) and content (C) columns are aliased so one row carries both sets; dateSectionizer
     * reads e_start and c_start by these aliases.
     */
    private final String[] COLUMNS = {"E._id", "favorite", "isDownload", "E.code AS e_code", "E.startTime AS e_start", "E.endTime AS e_end", "E.image AS e_image", "EL.localizedPublicEventTitle AS e_title", "C.code AS c_code", "C.startTime AS c_start", "C.endTime AS c_end", "C.image AS c_image", "CL.localizedContentPageTitle AS c_title"};

    private int listHeaderColor;
    private Mode mode = Mode.FULL;
    private boolean showYear = true;

    private PinnedSectionListView pinnedListView;
    private SimpleSectionAdapter<Cursor> sectionAdapter;
    private EventsCursorAdapter adapter;
    private String timeZoneId;

    private String favorites;
    private String downloads;

    /**
     * Returns this so it can be chained on construction; the mode must be set before
     * onActivityCreated, where both the query and the choice of sectionizer read it.
     */
    public EventsListFragment setData(Mode mode) {
        this.mode = mode;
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
        View view = inflater.inflate(R.layout.pinned_list_activity, container, false);
        pinnedListView = (PinnedSectionListView) view.findViewById(R.id.list_view);
        pinnedListView.setEmptyView(view.findViewById(R.id.empty_view));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final SQLiteDataHelper helper = getHelperInternal();
        try {
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            listHeaderColor = LFUtils.getListHeaderColor(helper);
            timeZoneId = config.getEventsTimeZone();
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        pinnedListView.setShadowColor(listHeaderColor);
        favorites = getString(R.string.events_section_favorites);
        downloads = getString(R.string.events_section_downloads);
        adapter = new EventsCursorAdapter(getActivity(), getCursor(), getActivity().getIntent().getStringExtra("title"));
        // The sectionizer is picked only here, so changing mode later alters the query run by
        // update but not the grouping.
        sectionAdapter = new SimpleSectionAdapter<>(getActivity(), adapter, R.layout.list_header, R.id.title, mode == Mode.FAVORITES ? myEventsSectionizer : dateSectionizer, listHeaderColor, R.id.divider, false);
        pinnedListView.setAdapter(sectionAdapter);
    }

    private Cursor getCursor() {
        final SQLiteDataHelper helper = getHelperInternal();
        try {
            return helper.getPreparedQueries().getEvents(Global.currentLanguage, mode, null, COLUMNS);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    public void update() {
        // adapter is null until onActivityCreated has run, so calls made earlier do nothing.
        if (adapter != null) {
            adapter.changeCursor(getCursor());
            // The section adapter wraps adapter, so it is notified as well after the cursor swap
            // to recompute its section headers.
            sectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Passing null detaches the current cursor from the adapter when the view goes away.
            adapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    private Sectionizer<Cursor> myEventsSectionizer = new Sectionizer<Cursor>() {
        @Override
        public String getSectionTitleForItem(Cursor cursor) {
            // Rows whose isDownload equals 1 go under the downloads heading; any other value,
            // including 0, goes under favorites.
            return cursor.getInt(cursor.getColumnIndex("isDownload")) == 1 ? downloads : favorites;
        }
    };

    private Sectionizer<Cursor> dateSectionizer = new Sectionizer<Cursor>() {
        @Override
        public String getSectionTitleForItem(Cursor cursor) {
            try {
                String dateStr = cursor.getString(cursor.getColumnIndex("e_start"));

                if (TextUtils.isEmpty(dateStr)) {
                    // Rows without an event start time fall back to the content start column,
                    // c_start.
                    dateStr = cursor.getString(cursor.getColumnIndex("c_start"));
                }

                Date date = DateUtils.parseSqlDate(dateStr);
                String month;
                // With showYear set the header has month and year, otherwise only the month; both
                // use the configured events time zone and the current language.
                if (showYear) {
                    month = DateUtils.getEventsMonthYearWithTimeZone(timeZoneId, Global.currentLanguage).format(date);
                } else {
                    month = DateUtils.getEventsMonthWithTimeZone(timeZoneId, Global.currentLanguage).format(date);
                }
                // Uppercases only the first letter and lowercases the rest, so a formatted "mARCH"
                // becomes "March" whatever casing the locale gives.
                return String.format("%s%s", month.substring(0, 1).toUpperCase(), month.substring(1).toLowerCase());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A start string that fails to parse puts the row under an empty section title instead
            // of throwing.
            return "";
        }
    };
}
