/*
 * Lists exhibitors under pinned section headers in one of four modes: all, favorites, filtered by
 * tags, or nearby from beacon data. onCreateView adds a tag panel in FILTERS mode.
 * onActivityCreated loads the ids of exhibitors without a location and builds the list grouped by
 * title initial. getCursor builds each query from the mode, event id, search text and grouping.
 * update, updateSearch, updateGroupBy, the tag listener and the beacon task all refresh the list
 * through it. The options menu switches grouping to location, which rebuilds the section adapter.
 */
package com.elvato.rrtrading.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ExhibitorDetailsActivity;
import com.elvato.rrtrading.adapters.ExhibitorsCursorAdapter;
import com.elvato.rrtrading.adapters.TagsCursorAdapter;
import com.elvato.rrtrading.adapters.sectionadapter.Sectionizer;
import com.elvato.rrtrading.adapters.sectionadapter.SimpleSectionAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.tasks.GetInBeaconTagsTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.PinnedSectionListView;

import java.util.HashSet;
import java.util.Set;

public class ExhibitorListFragment extends BaseFragment {

    public enum Mode {
        FULL, FAVORITES, FILTERS, NEARBY
    }

    private enum GroupCriteria {
        COMPANY, LOCATIONS
    }

    public static String LOCATIONS_WITH_EXHIBITORS_ID_COLUMN = "E._id";

    public static String[] EXHIBITORS_COLUMNS = {"title",
            "_id", "favorite",
            "image",
            "localizedExhibitorBriefDescription",
            "localizedExhibitorFullDescription"};

    /**
     * The location title is the seventh entry, index 6, which locationsSectionizer reads by
     * position, so reordering this array changes the location section titles.
     */
    private final String[] LOCATIONS_WITH_EXHIBITORS = {
            "ELOC.title",
            LOCATIONS_WITH_EXHIBITORS_ID_COLUMN,
            String.format("E.%s", "favorite"),
            String.format("E.%s", "image"),
            String.format("ELOC.%s", "localizedExhibitorBriefDescription"),
            String.format("ELOC.%s", "localizedExhibitorFullDescription"),
            String.format("LLOC.%s", "localizedLocationTitle")
    };

    private ExhibitorsCursorAdapter mExhibitorsAdapter;
    private SimpleSectionAdapter<Cursor> sectionAdapter;
    private TagsCursorAdapter mTagsAdapter;
    /**
     * mode and eventId are read in onCreateView and getCursor, so setMode must be called before
     * the fragment's view is created.
     */
    private Mode mode = Mode.FULL;
    private GroupCriteria groupBy = GroupCriteria.COMPANY;
    private String currentQuery;

    private PinnedSectionListView pinnedListView;
    private LinearLayout tagsContainer;
    private ListView tagsList;

    private GetInBeaconTagsTask getInBeaconTagsTask = null;

    private MenuItem menuSortCompany;
    private MenuItem menuSortLocations;
    private int listHeaderColor;
    private String subTitle;
    /**
     * Filled in onActivityCreated and read by getCursor when grouping by location.
     */
    private Set<Integer> itemsWithoutLocations;
    private int eventId;

    /**
     * eventId is passed to every tag and exhibitor query together with the flag eventId != 0;
     * returns this for chaining.
     */
    public ExhibitorListFragment setMode(Mode mode, int eventId) {
        this.mode = mode;
        this.eventId = eventId;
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
        // In FILTERS mode an empty list is given the no_data_by_tag text instead of the layout's
        // default empty text.
        if (mode == Mode.FILTERS) {
            ((TextView) view.findViewById(R.id.empty_view)).setText(getString(R.string.no_data_by_tag));
        }
        final SQLiteDataHelper helper = getHelperInternal();
        try {
            // The tag panel is set up only when this query reports tags as visible; otherwise
            // tagsList and mTagsAdapter stay null, which update checks before refreshing tags.
            if (mode == Mode.FILTERS && helper.getPreparedQueries().tagsIsVisible(2, eventId, eventId != 0, Global.currentLanguage, false)) {
                tagsList = (ListView) view.findViewById(R.id.search_by_tags_list);
                tagsContainer = (LinearLayout) tagsList.getParent();
                tagsContainer.setVisibility(View.VISIBLE);
                mTagsAdapter = new TagsCursorAdapter(getActivity(), getTagsCursor(helper), 2, -1, false);
                mTagsAdapter.setListener(tagsListener);
                tagsList.setAdapter(mTagsAdapter);
                tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Click handling is delegated to the tags adapter with the row id cast to
                        // int; the fragment reacts through tagsListener, set above.
                        mTagsAdapter.clickOnItem(view, (int) l);
                    }
                });
            }
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final SQLiteDataHelper helper = getHelperInternal();
        try {
            itemsWithoutLocations = helper.getPreparedQueries().getExhibitorsWithoutLocations();
            listHeaderColor = LFUtils.getListHeaderColor(helper);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        pinnedListView.setShadowColor(listHeaderColor);
        mExhibitorsAdapter = new ExhibitorsCursorAdapter(getActivity(), getCursor());
        sectionAdapter = new SimpleSectionAdapter<>(getActivity(), mExhibitorsAdapter, R.layout.list_header, R.id.title, companySectionizer, listHeaderColor, R.id.divider, false);
        pinnedListView.setAdapter(sectionAdapter);
        pinnedListView.setOnItemClickListener(onItemClickListener);
    }

    public void getInBeaconTags(boolean cleanOld) {
        if (getInBeaconTagsTask != null) {
            getInBeaconTagsTask = null;
        }
        getInBeaconTagsTask = new GetInBeaconTagsTask(getActivity(), cleanOld) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The list is refreshed only while the activity is still alive;
                // Activity.isDestroyed exists only from API 17, hence the SDK_INT > 16 guard,
                // while isFinishing is checked on every version.
                if (ExhibitorListFragment.this.getActivity() != null && !(Build.VERSION.SDK_INT > 16 && ExhibitorListFragment.this.getActivity().isDestroyed()) && !ExhibitorListFragment.this.getActivity().isFinishing()) {
                    ExhibitorListFragment.this.update();
                }
            }
        };
        getInBeaconTagsTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_sort).setVisible(true);
        // The update-nearby action shows only in NEARBY mode; the two sort items are kept so
        // updateGroupBy can later move the check mark.
        menu.findItem(R.id.action_update_near_by).setVisible(mode == Mode.NEARBY);
        menuSortCompany = menu.findItem(R.id.action_sort_company);
        menuSortLocations = menu.findItem(R.id.action_sort_locations);

        // Restores the check mark for the current grouping, since the menu may be built after
        // groupBy has changed.
        switch (groupBy) {
            case COMPANY:
                menuSortCompany.setChecked(true);
                break;
            case LOCATIONS:
                menuSortLocations.setChecked(true);
                break;
        }
        menu.findItem(R.id.action_sort).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_company:
                updateGroupBy(GroupCriteria.COMPANY);
                return true;
            case R.id.action_sort_locations:
                updateGroupBy(GroupCriteria.LOCATIONS);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns null, leaving the list empty, when FILTERS mode has no tag results, or when NEARBY
     * mode has no nearby ids or Bluetooth is off. In FILTERS mode it also sets subTitle, which
     * tagsListener then shows.
     */
    private Cursor getCursor() {
        Cursor cursor = null;
        final SQLiteDataHelper helper = getHelperInternal();
        try {
            Set<Integer> tagItems = null;
            if (mode == Mode.FILTERS) {
                tagItems = helper.getPreparedQueries().tagsByActionType(2, null, null, eventId, eventId != 0, Global.currentLanguage, true, true, false);
                // subTitle is set before the empty check, so clearing every tag also clears the
                // subtitle.
                subTitle = !tagItems.isEmpty() ? getString(R.string.tags_filter_on) : null;
                if (tagItems.isEmpty()) {
                    return null;
                }
            }

            Set<Integer> nearByItems = null;
            if (mode == Mode.NEARBY) {
                nearByItems = helper.getPreparedQueries().getNearBy(2);
                if (nearByItems.isEmpty() || !isBluetoothEnabled()) {
                    return null;
                }
            }

            // At most one restricting id set applies: the tag results in FILTERS mode, the nearby
            // ids in NEARBY mode, and null otherwise.
            Set<Integer> filtersSortItems = null;
            if (mode == Mode.FILTERS) {
                filtersSortItems = tagItems;
            } else if (mode == Mode.NEARBY) {
                filtersSortItems = nearByItems;
            }

            // The projection follows the grouping: LOCATIONS_WITH_EXHIBITORS adds the location
            // title when grouping by location, EXHIBITORS_COLUMNS is used otherwise, and the same
            // grouping flag goes to the query.
            cursor = helper.getPreparedQueries().getExhibitors(
                    Global.currentLanguage, eventId, eventId != 0, mode == Mode.FAVORITES, filtersSortItems, currentQuery, groupBy == GroupCriteria.LOCATIONS, groupBy == GroupCriteria.LOCATIONS ? LOCATIONS_WITH_EXHIBITORS : EXHIBITORS_COLUMNS);
            // Ids in itemsWithoutLocations, narrowed to the active filter set, are fetched by a
            // second query without the location flag and appended. For example, ids {3, 7} without
            // location and nearby ids {7, 9} leave only 7 to fetch.
            if (groupBy == GroupCriteria.LOCATIONS) {
                Set<Integer> itemsWithoutLocationsFiltered = new HashSet<>();
                if (!itemsWithoutLocations.isEmpty()) {
                    if (mode == Mode.FILTERS) {
                        if (tagItems != null) {
                            for (Integer item : itemsWithoutLocations) {
                                if (tagItems.contains(item)) {
                                    itemsWithoutLocationsFiltered.add(item);
                                }
                            }
                        }
                    } else if (mode == Mode.NEARBY) {
                        if (nearByItems != null) {
                            for (Integer item : itemsWithoutLocations) {
                                if (nearByItems.contains(item)) {
                                    itemsWithoutLocationsFiltered.add(item);
                                }
                            }
                        }
                    } else {
                        itemsWithoutLocationsFiltered.addAll(itemsWithoutLocations);
                    }

                    if (!itemsWithoutLocationsFiltered.isEmpty()) {
                        Cursor withoutLocationsCursor = helper.getPreparedQueries().getExhibitors(
                                Global.currentLanguage, eventId, eventId != 0, mode == Mode.FAVORITES, itemsWithoutLocationsFiltered, currentQuery, false, EXHIBITORS_COLUMNS);
                        // moveToFirst is true only when the second query returned rows; an empty
                        // cursor is closed instead of merged.
                        if (withoutLocationsCursor.moveToFirst()) {
                            // MergeCursor reads the first cursor fully and then the second, so
                            // these exhibitors follow all the located ones.
                            MergeCursor mergeCursor = new MergeCursor(new Cursor[]{cursor, withoutLocationsCursor});
                            cursor = mergeCursor;
                        } else {
                            withoutLocationsCursor.close();
                        }
                    }
                }
            }
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return cursor;
    }

    /**
     * Collects all tag ids for this scope and returns their rows for the panel; the caller owns
     * the helper and releases it.
     */
    private Cursor getTagsCursor(SQLiteDataHelper helper) {
        HashSet<Integer> tagItems = helper.getPreparedQueries().tagsByActionType(2, null, null, eventId, eventId != 0, Global.currentLanguage, false, false, false);
        return helper.getPreparedQueries().tagsByIds(Global.currentLanguage, tagItems, false, TagModel.TAGS_COLUMNS);
    }

    public void update() {
        // Requires onActivityCreated to have run, since mExhibitorsAdapter is created there;
        // getCursor also recomputes subTitle here.
        mExhibitorsAdapter.changeCursor(getCursor());
        sectionAdapter.notifyDataSetChanged();

        if (mode == Mode.FILTERS) {
            final SQLiteDataHelper helper = getHelperInternal();
            try {
                // mTagsAdapter is null when the panel was never set up, and the tag list is
                // refreshed only while tags are still visible.
                if (mTagsAdapter != null && helper.getPreparedQueries().tagsIsVisible(2, eventId, eventId != 0, Global.currentLanguage, false)) {
                    mTagsAdapter.changeCursor(getTagsCursor(helper));
                }
            } finally {
                if (helper != null) {
                    releaseHelperInternal();
                }
            }
        }
    }

    public void updateSearch(String query) {
        // Non-empty text is wrapped in % signs, e.g. "bar" becomes "%bar%"; null or empty text
        // clears the search.
        if (!TextUtils.isEmpty(query)) {
            currentQuery = "%" + query + "%";
        } else {
            currentQuery = null;
        }
        update();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Passes the clicked row's id as the exhibitor id, with the activity's title extra and
            // the current mode and grouping; the result returns to the activity under
            // REQUEST_DETAILS.
            getActivity().startActivityForResult(new Intent(getActivity(), ExhibitorDetailsActivity.class)
                    .putExtra("id", (int) l)
                    .putExtra("title", getActivity().getIntent().getStringExtra("title"))
                    .putExtra("filter_mode", mode == Mode.FILTERS)
                    .putExtra("group_by_locations", groupBy == GroupCriteria.LOCATIONS), BaseActivity.REQUEST_DETAILS);
        }
    };

    private Sectionizer<Cursor> companySectionizer = new Sectionizer<Cursor>() {
        @Override
        public String getSectionTitleForItem(Cursor cursor) {
            // The section title is the uppercased first letter of the title, e.g. "acme" goes
            // under "A"; an empty title gives an empty section title.
            String company = cursor.getString(cursor.getColumnIndex("title"));
            return company.length() > 0 ? String.valueOf(Character.toUpperCase(company.charAt(0))) : "";
        }
    };

    private Sectionizer<Cursor> locationsSectionizer = new Sectionizer<Cursor>() {
        @Override
        public String getSectionTitleForItem(Cursor cursor) {
            // Column 6 is the location title, present only in the locations projection
            String location = cursor.getColumnCount() > 6 ? cursor.getString(6) : null;
            // Rows appended from the six-column projection have no column 6, so they share the
            // empty section title with rows whose location is empty.
            if (TextUtils.isEmpty(location)) {
                location = "";
            }
            return location;
        }
    };

    public String getSubTitle() {
        return subTitle;
    }

    private void updateGroupBy(GroupCriteria groupCriteria) {
        // Does nothing if the grouping is unchanged. The section adapter is rebuilt because its
        // sectionizer is fixed at construction, then set on the list again. The menu items were
        // stored by onCreateOptionsMenu, which runs before any item can be picked.
        if (groupBy != groupCriteria) {
            groupBy = groupCriteria;
            mExhibitorsAdapter.changeCursor(getCursor());
            switch (groupBy) {
                case COMPANY:
                    menuSortCompany.setChecked(true);
                    sectionAdapter = new SimpleSectionAdapter<>(getActivity(), mExhibitorsAdapter, R.layout.list_header, R.id.title, companySectionizer, listHeaderColor, R.id.divider, false);
                    break;
                case LOCATIONS:
                    menuSortLocations.setChecked(true);
                    sectionAdapter = new SimpleSectionAdapter<>(getActivity(), mExhibitorsAdapter, R.layout.list_header, R.id.title, locationsSectionizer, listHeaderColor, R.id.divider, false);
                    break;
            }
            pinnedListView.setAdapter(sectionAdapter);
            // Re-queries once more and, in FILTERS mode, also refreshes the tag list.
            update();
        }
    }

    private TagsCursorAdapter.TagsListener tagsListener = new TagsCursorAdapter.TagsListener() {
        @Override
        public void onChanged() {
            // update runs first because getCursor recomputes subTitle, which is then pushed to the
            // activity.
            update();
            ((BaseActivity) getActivity()).setSubTitle(subTitle);
        }
    };

    private boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled
        // here.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public void onDestroyView() {
        // mExhibitorsAdapter is null if the view is destroyed before onActivityCreated; otherwise
        // the cursor is detached.
        if (mExhibitorsAdapter != null) {
            mExhibitorsAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
