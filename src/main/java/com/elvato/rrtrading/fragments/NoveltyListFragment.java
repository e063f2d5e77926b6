/*
 * Lists novelties from the local database in a ListView, narrowed by the chosen Mode, an optional
 * search text and, in FILTERS mode, by tags. Rows are sorted by the sortOrder string, which
 * defaults to n_sequence and then title. setMode must run before the view is created.
 * onActivityCreated builds the adapter and then calls update, and later search, tag and grouping
 * changes all go through update to swap in a new cursor. Database access gets the helper with
 * getHelperInternal and releases it in a finally block.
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

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.NoveltyDetailsActivity;
import com.elvato.rrtrading.adapters.NoveltyCursorAdapter;
import com.elvato.rrtrading.adapters.TagsCursorAdapter;
import com.elvato.rrtrading.adapters.sectionadapter.Sectionizer;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;

import java.util.Set;

public class NoveltyListFragment extends BaseFragment {
    /**
     * Projection passed to getNovelties; "_id" supplies the row id used by the click listener, and
     * "title" is read by alphabetSectionizer.
     */
    private final String[] COLUMNS = new String[]{
            "_id",
            "briefDescription",
            "fullDescription",
            "image",
            "favorite",
            "title",
            "visited",
            "n_sequence"};
    /**
     * Expands to "n_sequence, LOWER(title) COLLATE UNICODE": rows are ordered by sequence first,
     * and ties are ordered by lower-cased title under SQLite's Android UNICODE collation.
     */
    private final String SORT_BY_ORDER_AND_NAME = String.format("%s, LOWER(%s) COLLATE UNICODE", "n_sequence", "title");

    /**
     * The current value is held in groupBy; it decides which menu item is checked and, for NAME,
     * which sortOrder is used.
     */
    private enum GroupCriteria { NAME, COMPANY }

    /**
     * FAVORITES and VISITED each switch on one flag in getNovelties, FILTERS limits rows to
     * related tag ids, and FULL applies none of these.
     */
    public enum Mode {
        FULL, FAVORITES, FILTERS, VISITED
    }

    private Mode mode = Mode.FULL;
    private TagsCursorAdapter mTagsAdapter;
    private ListView listView;
    private ListView tagsList;
    private NoveltyCursorAdapter mNoveltiesAdapter;
    private LinearLayout tagsContainer;
    private String subTitle, currentQuery;
    private String sortOrder;
    private MenuItem menuSortName;
    private GroupCriteria groupBy = GroupCriteria.NAME;


    /**
     * Returns this so it can be chained onto construction; it must be called before onCreateView
     * reads the mode.
     */
    public NoveltyListFragment setMode(Mode mode) {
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
        View root = inflater.inflate(R.layout.news_activity, container, false);
        listView = (ListView) root.findViewById(R.id.list_view);
        listView.setEmptyView(root.findViewById(R.id.empty_view));
        if(mode == Mode.FILTERS){
            ((TextView)root.findViewById(R.id.empty_view)).setText(getString(R.string.no_data_by_tag));
        }

        SQLiteDataHelper helper = null;
        try {
            helper = getHelperInternal();
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            // Action type 13 is used in both onCreateView and getCursor, so both look at one tag
            // group.
            int actionType = 13;
            if (mode == Mode.FILTERS && helper.getPreparedQueries().tagsIsVisible(actionType, -1, false, Global.currentLanguage, false)) {
                tagsList = (ListView) root.findViewById(R.id.search_by_tags_list);
                tagsContainer = (LinearLayout) tagsList.getParent();
                tagsContainer.setVisibility(View.VISIBLE);
                // Reads the non-related tag ids, and tagsByIds then turns them into the cursor
                // that feeds the tag list.
                Set<Integer> tagIds = helper.getPreparedQueries().tagsByActionType(
                        /*actionType*/ actionType,
                        /*parentId*/ null,
                        /*isOtherCat*/ null,
                        /*additionalParentId*/ 0,
                        /*visible*/ false,
                        /*currentLanguage*/ Global.currentLanguage,
                        /*isRel*/ false,
                        /*withAnds*/ false,
                        false);

                // Kept in a final local so that the click listener below can reach it; it is never
                // stored in mTagsAdapter.
                final TagsCursorAdapter tagAdapter =
                        new TagsCursorAdapter(getActivity(), helper.getPreparedQueries()
                                .tagsByIds(Global.currentLanguage, tagIds, false, TagModel.TAGS_COLUMNS), actionType, -1, false);
                // Tag changes reach tagsListener, which reloads the list and updates the activity
                // subtitle.
                tagAdapter.setListener(tagsListener);
                tagsList.setAdapter(tagAdapter);
                tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        tagAdapter.clickOnItem(view, (int) id);
                    }
                });
            }
        } finally {
            if (helper != null) releaseHelperInternal();
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // sortOrder must be set before the first getCursor call, because getNovelties receives it.
        sortOrder = SORT_BY_ORDER_AND_NAME;
        // getCursor runs here while mNoveltiesAdapter is still null, so it skips
        // setAvailableNoveltyOrder. The update() call below runs the query again with the adapter
        // in place and replaces this first cursor.
        mNoveltiesAdapter = new NoveltyCursorAdapter(getActivity(), getCursor());
        listView.setAdapter(mNoveltiesAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        update();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Checks the menu item that matches the current groupBy.
        MenuItem menuSortByCompany = menu.findItem(R.id.action_sort_company);
        switch (groupBy) {
            case NAME:
                if (menuSortName != null)
                menuSortName.setChecked(true);
                break;
            case COMPANY:
                menuSortByCompany.setChecked(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the company item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_sort_company:
                updateGroupBy(GroupCriteria.COMPANY);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the first character of the title in upper case as the section label, so "apple" gives
     * "A"; a null or empty title gives "".
     */
    private Sectionizer<Cursor> alphabetSectionizer = new Sectionizer<Cursor>() {
        @Override
        public String getSectionTitleForItem(Cursor cursor) {
            String ch = cursor.getString(cursor.getColumnIndex("title"));
            return TextUtils.isEmpty(ch) ? "" : String.valueOf(ch.charAt(0)).toUpperCase();
        }
    };

    /**
     * Starts the details screen on the activity with the row id and the host intent's title, so
     * the REQUEST_DETAILS result goes to the activity.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            getActivity().startActivityForResult(
                    new Intent(getActivity(), NoveltyDetailsActivity.class)
                            .putExtra("id", (int) id)
                            .putExtra("title", getActivity().getIntent()
                                    .getStringExtra("title")),
                    BaseActivity.REQUEST_DETAILS);
        }
    };

    /**
     * In FILTERS mode an empty related-tag set clears the subtitle and returns null, which leaves
     * the list empty. Otherwise the query runs with the current search text and sortOrder.
     */
    private Cursor getCursor() {
        Cursor result = null;
        SQLiteDataHelper helper = null;

        try {
            helper = getHelperInternal();
            Set<Integer> relatedTagIds = null;
            if(mode == Mode.FILTERS) {
                relatedTagIds = helper.getPreparedQueries().tagsByActionType(
                        /*actionType*/ 13,
                        /*parentId*/ null,
                        /*isOtherCat*/ null,
                        /*additionalParentId*/ 0,
                        /*visible*/ false,
                        /*currentLanguage*/ Global.currentLanguage,
                        /*isRel*/ true,
                        /*withAnds*/ true,
                        false);
                subTitle = relatedTagIds.isEmpty() ? null : getString(R.string.tags_filter_on);
                if(relatedTagIds.isEmpty())
                    return null;
            }

            // The available order is pushed only once the adapter exists, which means from the
            // second call on.
            if (mNoveltiesAdapter != null) {
                mNoveltiesAdapter.setAvailableNoveltyOrder(helper.getPreparedQueries().getAvailableNoveltyOrder(Global.currentLanguage));
            }

            // includeVisitedOnly is true in VISITED mode and null, not false, in every other mode.
            result = helper.getPreparedQueries()
                    .getNovelties(Global.currentLanguage, /*includeFavoritesOnly*/ mode == Mode.FAVORITES,
                            /*includeVisitedOnly*/ mode == Mode.VISITED ? true : null,
                            /*tagIds*/ (mode != Mode.FILTERS ? null : relatedTagIds), currentQuery,
                            sortOrder, COLUMNS);
        } finally {
            if (helper != null) releaseHelperInternal();
        }

        return result;
    }

    public void update() {
        // changeCursor closes the previous cursor each time a new one replaces it.
        mNoveltiesAdapter.changeCursor(getCursor());
    }

    /**
     * For example, "tea" becomes "%tea%"; null or "" clears the search before the reload.
     */
    public void updateSearch(String query){
        if(!TextUtils.isEmpty(query))
            currentQuery = "%" + query + "%";
        else currentQuery = null;
        update();
    }

    public String getSubTitle(){
        return subTitle;
    }

    private TagsCursorAdapter.TagsListener tagsListener = new TagsCursorAdapter.TagsListener() {
        @Override
        public void onChanged() {
            update();
            ((BaseActivity) getActivity()).setSubTitle(subTitle);
        }
    };

    /**
     * Picking the current criteria again does nothing. Only NAME resets sortOrder, so switching to
     * COMPANY keeps the previous sortOrder and just reloads the list.
     */
    private void updateGroupBy(GroupCriteria newGroupBy) {
        if (groupBy != newGroupBy) {
            this.groupBy = newGroupBy;
            switch (groupBy){
                case NAME:
                    menuSortName.setChecked(true);
                    sortOrder = SORT_BY_ORDER_AND_NAME;
                    break;
            }
            update();
        }
    }

    @Override
    public void onDestroyView() {
        // Passing null closes the current cursor before the view is destroyed.
        if (mNoveltiesAdapter != null) {
            mNoveltiesAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
