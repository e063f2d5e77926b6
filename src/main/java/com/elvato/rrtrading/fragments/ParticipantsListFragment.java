/*
 * Queries participants with the current language, the event filter, the favourites flag and an
 * optional LIKE pattern, sorted by full name and then first name. The cursor feeds a
 * ParticipantsCursorAdapter, and a SimpleSectionAdapter wraps it and groups rows under the
 * upper-cased first letter of the full name. update swaps in a fresh cursor and refreshes the
 * sections; updateSearch sets the pattern and calls update. Tapping a row opens its details, and
 * the result goes back to the host activity.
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

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ParticipantDetailsActivity;
import com.elvato.rrtrading.adapters.ParticipantsCursorAdapter;
import com.elvato.rrtrading.adapters.sectionadapter.Sectionizer;
import com.elvato.rrtrading.adapters.sectionadapter.SimpleSectionAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.PinnedSectionListView;

/**
 * Lists participants, all or the favourites, in pinned sections keyed by the first letter of the
 * name, with a text search.
 */
public class ParticipantsListFragment extends BaseFragment {

    public enum Mode {
        FULL, FAVORITES
    }

    /**
     * Columns the cursor returns; the sectionizer reads localizedParticipantFullName from it.
     */
    private final String[] PARTICIPANTS_COLUMNS = {
            "_id",
            "localizedParticipantFirstName",
            "localizedParticipantFullName",
            "image",
            "company",
            "insertion",
            "favorite",
            "position",
    };

    /**
     * Formats to "localizedParticipantFullName COLLATE LOCALIZED, localizedParticipantFirstName
     * COLLATE LOCALIZED". Sorting by the same column that gives the section letter keeps each
     * letter's rows together.
     */
    private final String SORT_BY_NAME = String.format("%s COLLATE LOCALIZED, %s COLLATE LOCALIZED",
            "localizedParticipantFullName",
            "localizedParticipantFirstName");

    private PinnedSectionListView pinnedListView;
    private ParticipantsCursorAdapter mParticipantsAdapter;
    private SimpleSectionAdapter<Cursor> sectionAdapter;

    private Mode mode = Mode.FULL;
    private int eventId;
    private boolean isInEvent;
    /**
     * Null means no filter; only updateSearch changes it.
     */
    private String currentQuery;

    /**
     * Must be called before the view is created; returns this for chaining.
     */
    public ParticipantsListFragment setData(Mode mode, int eventId, boolean isInEvent) {
        this.mode = mode;
        this.eventId = eventId;
        this.isInEvent = isInEvent;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pinned_list_activity, container, false);
        pinnedListView = (PinnedSectionListView) view.findViewById(R.id.list_view);
        pinnedListView.setEmptyView(view.findViewById(R.id.empty_view));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int listHeaderColor;
        // The helper is borrowed only to read the header colour and is released in finally even if
        // that read throws.
        SQLiteDataHelper helper = getHelperInternal();
        try {
            listHeaderColor = LFUtils.getListHeaderColor(helper);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        pinnedListView.setShadowColor(listHeaderColor);
        mParticipantsAdapter = new ParticipantsCursorAdapter(getActivity(), getCursor());
        // The same header colour is given to the pinned shadow and the section headers.
        sectionAdapter = new SimpleSectionAdapter<>(getActivity(), mParticipantsAdapter, R.layout.list_header, R.id.title,
                alphabetSectionizer, listHeaderColor, R.id.divider, false);
        pinnedListView.setAdapter(sectionAdapter);
        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id (the cursor's _id) is cast to int, and the host's own title extra is
                // passed along to the details screen.
                getActivity().startActivityForResult(
                        new Intent(getActivity(), ParticipantDetailsActivity.class)
                                .putExtra("id", (int) id)
                                .putExtra("title", getActivity().getIntent().getStringExtra("title")),
                        BaseActivity.REQUEST_DETAILS);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mParticipantsAdapter != null) {
            // changeCursor closes the old cursor, so the query's cursor does not outlive the view.
            mParticipantsAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    private Cursor getCursor() {
        SQLiteDataHelper helper = getHelperInternal();
        try {
            return helper.getPreparedQueries().getParticipants(Global.currentLanguage, eventId, isInEvent,
                    mode == Mode.FAVORITES, null, currentQuery, SORT_BY_NAME, PARTICIPANTS_COLUMNS);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    private Sectionizer<Cursor> alphabetSectionizer = new Sectionizer<Cursor>() {
        @Override
        public String getSectionTitleForItem(Cursor instance) {
            String fullName = instance.getString(instance.getColumnIndex("localizedParticipantFullName"));
            // For example, "anna" falls under "A"; an empty or null name gets an empty section
            // title.
            return TextUtils.isEmpty(fullName) ? "" : String.valueOf(fullName.charAt(0)).toUpperCase();
        }
    };

    public void update() {
        // Replaces and closes the previous cursor; the section adapter is then told to rebuild its
        // headers.
        mParticipantsAdapter.changeCursor(getCursor());
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * An empty or null query clears the search; any other becomes a LIKE pattern, e.g. "ann" gives
     * "%ann%".
     */
    public void updateSearch(String query) {
        currentQuery = TextUtils.isEmpty(query) ? null : "%" + query + "%";
        update();
    }
}
