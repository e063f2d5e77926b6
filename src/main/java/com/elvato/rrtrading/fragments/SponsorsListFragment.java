/*
 * Shows a searchable list of sponsors from the local database, grouped either by sponsor title or
 * joined with their location titles, and in FILTERS mode limited to sponsors matching the tags
 * selected in a side panel. Every rebuild of the list goes through getCursor, which picks the
 * column set from groupBy, applies the tag set and the LIKE pattern in currentQuery, and sets
 * subTitle as a side effect. The tag panel, callers of updateSearch and the sort menu all end in
 * update or updateGroupBy, which swap a fresh cursor into the sponsor adapter. setMode must be
 * called before the view is created, because onCreateView reads mode to decide whether the tag
 * panel appears.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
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
import com.elvato.rrtrading.activities.SponsorDetailsActivity;
import com.elvato.rrtrading.adapters.SponsorsCursorAdapter;
import com.elvato.rrtrading.adapters.TagsCursorAdapter;
import com.elvato.rrtrading.adapters.sectionadapter.Sectionizer;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.TagModel;

import java.util.HashSet;
import java.util.Set;

public class SponsorsListFragment extends BaseFragment{

    private enum GroupCriteria {
        TITLE, LOCATIONS
    }

    /**
     * Projection used when grouping by location. The first five columns mirror SPONSORS_COLUMNS
     * with table prefixes (String.format("S.%s", "image") gives "S.image"), and the location title
     * sits at index 5, which locationsSectionizer reads by position, so reordering this array
     * changes the section titles.
     */
    private final String[] LOCATIONS_WITH_SPONSORS =  new String[]{"SLOC.localizedSponsorTitle",
            "S._id", String.format("S.%s", "image"), String.format("SLOC.%s", "localizedSponsorBriefDescription"),
            String.format("SLOC.%s", "localizedSponsorFullDescription"),  String.format("LLOC.%s", "localizedLocationTitle")};

    public static final String LOCATIONS_WITH_SPONSORS_ID_COLUMN = "S._id";

    public enum Mode{
        FULL,
        FILTERS
    }

    /**
     * Read in onCreateView, getCursor, update and the click listener, so changing it after the
     * view exists leaves the tag panel as built while the queries follow the new value.
     */
    private Mode mode = Mode.FULL;

    /**
     * Projection for title grouping; companySectionizer looks up localizedSponsorTitle by name, so
     * it does not depend on column order here.
     */
    private static String[] SPONSORS_COLUMNS = new String[] {
            "localizedSponsorTitle",
            "_id",
            "image",
            "localizedSponsorBriefDescription",
            "localizedSponsorFullDescription"
    };

    private ListView listView;
    private SponsorsCursorAdapter mSponsorsAdapter;
    private TagsCursorAdapter mTagsAdapter;
    /**
     * LIKE pattern built by updateSearch, or null when there is no search text.
     */
    private String currentQuery;
    /**
     * Set inside getCursor in FILTERS mode: the tags_filter_on string when at least one tag is
     * selected, otherwise null.
     */
    private String subTitle;
    private LinearLayout tagsContainer;
    private ListView tagsList;
    /**
     * Starts at TITLE and changes only through updateGroupBy.
     */
    private GroupCriteria groupBy = GroupCriteria.TITLE;
    private MenuItem menuSortTitle, menuSortLocations;

    /**
     * Returns this so the call can be chained on a newly created fragment.
     */
    public SponsorsListFragment setMode(Mode mode){
        this.mode = mode;
        return this;
    }

    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        // Needed so onCreateOptionsMenu is called and the sort items can be shown and checked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState){
        super.onCreateView(inflater, parent, savedState);
        View v = inflater.inflate(R.layout.list_activity_with_tags, parent, false);
        listView = (ListView)v.findViewById(R.id.list_view);
        listView.setEmptyView(v.findViewById(R.id.empty_view));
        // In FILTERS mode the list is empty when no tags are selected or none match, so the empty
        // view gets the by-tag message instead of the layout's text.
        if(mode == Mode.FILTERS){
            ((TextView)v.findViewById(R.id.empty_view)).setText(getString(R.string.no_data_by_tag));
        }

        // The helper is held only for the tag queries and released in the finally block whether or
        // not the panel is built.
        SQLiteDataHelper dao = getHelperInternal();
        try {
            // The tag panel is built only in FILTERS mode and only when tagsIsVisible reports tags
            // for action type 6; otherwise mTagsAdapter stays null, which update checks before
            // refreshing tags.
            if(mode == Mode.FILTERS && dao.getPreparedQueries().tagsIsVisible(6, 0, false, Global.currentLanguage, false)){
                tagsList = (ListView)v.findViewById(R.id.search_by_tags_list);
                // The container is taken as the tag list's direct parent, so the layout must keep
                // the list directly inside that LinearLayout.
                tagsContainer = (LinearLayout)tagsList.getParent();
                tagsContainer.setVisibility(View.VISIBLE);

                mTagsAdapter = new TagsCursorAdapter(getActivity(), getTagsCursor(dao), 6, -1, false);
                // A tag change calls tagsListener, which reloads the sponsor list and then the
                // subtitle.
                mTagsAdapter.setListener(tagsListener);
                tagsList.setAdapter(mTagsAdapter);
                tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row id is passed to the adapter as an int together with the tapped
                        // row view.
                        mTagsAdapter.clickOnItem(view, (int) id);
                    }
                });
            }
        }finally {
            if(dao!=null){
                releaseHelperInternal();
            }
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedState){
        super.onActivityCreated(savedState);

        // getCursor may return null in FILTERS mode, which leaves the list empty and shows the
        // empty view.
        mSponsorsAdapter = new SponsorsCursorAdapter(getActivity(), getCursor());
        listView.setAdapter(mSponsorsAdapter);
        listView.setOnItemClickListener(onItemClickListener);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        SQLiteDataHelper dao = getHelperInternal();
        try {
            // The sort item is visible only when some sponsor has a location for the current
            // language; the helper is released right after this single query.
            menu.findItem(R.id.action_sort).setVisible(dao.getPreparedQueries().haveSponsorsWithLocation(Global.currentLanguage));
        }finally {
            if(dao !=null){
                OpenHelperManager.releaseHelper();
            }
        }

        menuSortTitle = menu.findItem(R.id.action_sort_title);
        menuSortLocations = menu.findItem(R.id.action_sort_locations);

        // Checks the item matching the current grouping so a recreated menu reflects groupBy.
        switch (groupBy){
            case TITLE:
                if (menuSortTitle != null) {
                    menuSortTitle.setChecked(true);
                }
                break;
            case LOCATIONS:
                menuSortLocations.setChecked(true);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both sort items are consumed after regrouping; any other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.action_sort_title:
                updateGroupBy(GroupCriteria.TITLE);
                return true;
            case R.id.action_sort_locations:
                updateGroupBy(GroupCriteria.LOCATIONS);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id is the adapter's row id cast to int, and mode and grouping travel as two
            // boolean extras. The activity, not this fragment, starts the screen, so the
            // REQUEST_DETAILS result is delivered to the activity.
            getActivity().startActivityForResult(new Intent(getActivity(), SponsorDetailsActivity.class).putExtra("id", (int) id)
                            .putExtra("filter_mode", mode == Mode.FILTERS).putExtra("group_by", groupBy == GroupCriteria.LOCATIONS),
                    BaseActivity.REQUEST_DETAILS);
        }
    };
    

    private Cursor getCursor(){
        SQLiteDataHelper dao = getHelperInternal();
        try {
            // Stays null outside FILTERS mode, where getSponsors receives null instead of a tag
            // set.
            Set<Integer> tagsIds = null;

            if(mode == Mode.FILTERS){
                tagsIds = dao.getPreparedQueries().tagsByActionType(6, null, null, 0, Boolean.valueOf(false),
                        Global.currentLanguage, true, true, false);
                // Keeps subTitle in step with each reload, so getSubTitle reflects the state of
                // the last getCursor call.
                subTitle = tagsIds.isEmpty() ? null : getString(R.string.tags_filter_on);
                // With no selected tags no sponsor query runs and null is returned, so the list
                // shows its empty view.
                if(tagsIds.isEmpty()){
                    return null;
                }
            }

            // The flag after currentQuery is true exactly when grouping by location, and the
            // projection follows the same choice, so both change together with groupBy.
            return dao.getPreparedQueries().getSponsors(Global.currentLanguage,
                    mode == Mode.FILTERS ? tagsIds : null,
                    currentQuery, groupBy == GroupCriteria.LOCATIONS, false
                            , groupBy == GroupCriteria.LOCATIONS ? LOCATIONS_WITH_SPONSORS : SPONSORS_COLUMNS);
        }finally {
            if(dao !=null){
                OpenHelperManager.releaseHelper();
            }
        }
    }

    private Sectionizer<Cursor> companySectionizer = new Sectionizer<Cursor>() {
        @Override
        public String getSectionTitleForItem(Cursor cursor) {
            // Section title is the uppercased first letter of the sponsor title, for example
            // "acme" gives "A"; an empty title gives an empty section title.
            String Name = cursor.getString(cursor.getColumnIndex("localizedSponsorTitle"));
            return Name.length() > 0 ? String.valueOf(Character.toUpperCase(Name.charAt(0))) : "";
        }
    };

    private Sectionizer<Cursor> locationsSectionizer = new Sectionizer<Cursor>() {
        @Override
        public String getSectionTitleForItem(Cursor cursor) {
            // Reads column 5 by position, which is the location title only in
            // LOCATIONS_WITH_SPONSORS; a null or empty location gives an empty section title.
            String Name = cursor.getString(5);
            return (TextUtils.isEmpty(Name) ? "" : Name);
        }
    };

    private Cursor getTagsCursor(SQLiteDataHelper dao){
        // Uses the same action type 6 as getCursor's filter query but different boolean flags; the
        // resulting id set is then loaded as tag rows with TAGS_COLUMNS.
        HashSet<Integer> tagsIds = dao.getPreparedQueries().tagsByActionType(6, null, null, 0, Boolean.valueOf(false),
                Global.currentLanguage, false, false, false);
        return dao.getPreparedQueries().tagsByIds(Global.currentLanguage, tagsIds, false, TagModel.TAGS_COLUMNS);
    }

    private TagsCursorAdapter.TagsListener tagsListener = new TagsCursorAdapter.TagsListener() {
        public void onChanged() {
            // update runs first because it refreshes subTitle through getCursor; reading subTitle
            // before it would show the previous filter state.
            update();
            ((BaseActivity) getActivity()).setSubTitle(subTitle);
        };
    };


    public void update(){
       // The sponsor cursor is replaced on every call; the tag cursor only in FILTERS mode when
       // the panel was built and tags are still visible.
       mSponsorsAdapter.changeCursor(getCursor());
       if(mode == Mode.FILTERS) {
           SQLiteDataHelper dao = getHelperInternal();
           try {
               if (mTagsAdapter != null && dao.getPreparedQueries().tagsIsVisible(6, 0, false, Global.currentLanguage, false)) {
                   mTagsAdapter.changeCursor(getTagsCursor(dao));
               }
           }finally {
                if(dao !=null){
                    releaseHelperInternal();
                }
           }
       }
    }

    public void updateSearch(String str){
        // Wraps the text for a LIKE match, so "bank" becomes "%bank%"; null or empty text clears
        // the search.
        currentQuery = TextUtils.isEmpty(str)? null : "%"+str+"%";
        update();
    }

    public String getSubTitle(){
        return subTitle;
    }

    private void updateGroupBy(GroupCriteria groupBy) {
        // Choosing the current grouping again returns without querying.
        if (this.groupBy == groupBy) return;
        this.groupBy = groupBy;
        // The new cursor uses the new grouping's projection; menuSortTitle and menuSortLocations
        // must already be set by onCreateOptionsMenu for the check below.
        mSponsorsAdapter.changeCursor(getCursor());

        switch (groupBy){
            case TITLE:
                menuSortTitle.setChecked(true);
                break;
            case LOCATIONS:
                menuSortLocations.setChecked(true);
                break;
        }
        // Setting the adapter again makes the ListView rebuild its rows from the top; update then
        // queries again with the same settings and refreshes the tag panel.
        listView.setAdapter(mSponsorsAdapter);
        update();

    }

    @Override
    public void onDestroyView() {
        if (mSponsorsAdapter != null) {
            // Detaches the cursor before the view is destroyed; the adapter is only created in
            // onActivityCreated, so it can still be null here.
            mSponsorsAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
