/*
 * Shows news rows from the local database in a ListView, filtered by the chosen Mode, an optional
 * search text and, in FILTERS mode, by tags. setMode must run before the view is created, because
 * onCreateView reads the mode when it sets up the empty text and the tag panel. onActivityCreated
 * builds the news adapter from getCursor, and update later swaps in fresh cursors whenever the
 * search text or the tag selection changes. Each database access gets the helper with
 * getHelperInternal and hands it back with releaseHelperInternal in a finally block.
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
import com.elvato.rrtrading.activities.NewsDetailsActivity;
import com.elvato.rrtrading.adapters.NewsCursorAdapter;
import com.elvato.rrtrading.adapters.TagsCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.TagModel;

import java.util.Set;

public class NewsListFragment extends BaseFragment {
    /**
     * Projection passed to getNews; "_id" is required by Android's CursorAdapter and becomes the
     * id that the item click listener receives.
     */
    private final String[] COLUMNS = new String[]{
            "_id",
            "localizedNewsTitle",
            "localizedNewsBriefDescription",
            "localizedNewsFullDescription",
            "date_column",
            "image",
            "favorite"};

    /**
     * FAVORITE sets includeFavoritesOnly in getNews, and FILTERS limits rows to the related tag
     * ids; FULL applies neither.
     */
    public enum Mode {
        FULL, FAVORITE, FILTERS
    }

    private Mode mode = Mode.FULL;
    private TagsCursorAdapter mTagsAdapter;
    private ListView listView;
    private ListView tagsList;
    private NewsCursorAdapter mNewsAdapter;
    private LinearLayout tagsContainer;
    /**
     * subTitle is written only by getCursor in FILTERS mode; currentQuery is either null or the
     * search text wrapped in % signs.
     */
    private String subTitle, currentQuery;


    /**
     * Returns this so the mode can be chained onto construction, e.g. new
     * NewsListFragment().setMode(Mode.FAVORITE).
     */
    public NewsListFragment setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.news_activity, container, false);
        listView = (ListView) root.findViewById(R.id.list_view);
        // The ListView shows the empty view whenever the adapter has no rows, including when
        // getCursor returns null for an empty tag set.
        listView.setEmptyView(root.findViewById(R.id.empty_view));
        if(mode == Mode.FILTERS){
            ((TextView)root.findViewById(R.id.empty_view)).setText(getString(R.string.no_data_by_tag));
        }

        SQLiteDataHelper helper = null;
        try {
            helper = getHelperInternal();
            // The same action type 5 is used in getCursor, getTagsCursor and update, so all three
            // look at one tag group.
            int actionType = 5;

            // The tag panel is built only in FILTERS mode when tagsIsVisible agrees; otherwise
            // mTagsAdapter stays null, and update checks for that.
            if (mode == Mode.FILTERS && helper.getPreparedQueries().tagsIsVisible(actionType, 0,
                    false, Global.currentLanguage, false)) {
                tagsList = (ListView) root.findViewById(R.id.search_by_tags_list);
                tagsContainer = (LinearLayout) tagsList.getParent();
                tagsContainer.setVisibility(View.VISIBLE);

                mTagsAdapter =
                        new TagsCursorAdapter(getActivity(), getTagsCursor(helper), actionType, -1, false);
                // Tag changes reach tagsListener, which reloads the list and pushes the new
                // subtitle to the activity.
                mTagsAdapter.setListener(tagsListener);
                tagsList.setAdapter(mTagsAdapter);
                tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        mTagsAdapter.clickOnItem(view, (int) id);
                    }
                });
            }
        } finally {
            // If getHelperInternal throws, helper is still null here and nothing is released.
            if (helper != null) releaseHelperInternal();
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView already exists from onCreateView; the cursor may be null in FILTERS mode when
        // no related tags exist.
        mNewsAdapter = new NewsCursorAdapter(getActivity(), getCursor());
        listView.setAdapter(mNewsAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The details screen gets the row id, whether filter mode is on, and the title from the host
     * activity's intent; it is started on the activity, so the REQUEST_DETAILS result goes to the
     * activity's onActivityResult.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            getActivity().startActivityForResult(
                    new Intent(getActivity(), NewsDetailsActivity.class)
                            .putExtra("id", (int) id)
                            .putExtra("filter_mode", mode == Mode.FILTERS)
                            .putExtra("title", getActivity().getIntent()
                                    .getStringExtra("title")),
                    BaseActivity.REQUEST_DETAILS);
        }
    };

    /**
     * In FILTERS mode this first reads the related tag ids and, if there are none, clears the
     * subtitle and returns null so the list shows its empty view. Otherwise it sets the filter-on
     * subtitle and queries news with those ids. The other modes pass null tag ids.
     */
    private Cursor getCursor() {
        Cursor result = null;
        SQLiteDataHelper helper = null;
        try {
            helper = getHelperInternal();
            int actionType = 5;
            Set<Integer> relatedTagIds = null;
            if(mode == Mode.FILTERS) {
                relatedTagIds = helper.getPreparedQueries().tagsByActionType(
                        /*actionType*/ actionType,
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
            result = helper.getPreparedQueries()
                    .getNews(/*tagActionType*/ actionType, /*includeFavoritesOnly*/  mode == Mode.FAVORITE,
                            /*includeAllOfTags*/ true, /*language*/ Global.currentLanguage,
                            /*tagIds*/ (mode != Mode.FILTERS ? null : relatedTagIds),
                            /*query*/ currentQuery,
                            /*columns*/   COLUMNS);
        } finally {
            if (helper != null) releaseHelperInternal();
        }
        return result;
    }

    /**
     * The caller owns the helper and releases it. The method reads the non-related tag ids for
     * action type 5, then returns a cursor over those tags in the current language.
     */
    private Cursor getTagsCursor(SQLiteDataHelper helper) {
        int actionType = 5;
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

        return  helper.getPreparedQueries()
                .tagsByIds(Global.currentLanguage, tagIds, false, TagModel.TAGS_COLUMNS);
    }

    private TagsCursorAdapter.TagsListener tagsListener = new TagsCursorAdapter.TagsListener() {
        @Override
        public void onChanged() {
            update();
            ((BaseActivity) getActivity()).setSubTitle(subTitle);
        }
    };


    /**
     * CursorAdapter.changeCursor closes the previous cursor, so each refresh frees the old one.
     * The tag cursor is refreshed only in FILTERS mode, when the tag adapter was built and tags
     * are still visible.
     */
    public void update() {
        mNewsAdapter.changeCursor(getCursor());

        if(mode == Mode.FILTERS){
            SQLiteDataHelper helper = null;
            try {
                helper = getHelperInternal();

                if (mTagsAdapter != null && helper.getPreparedQueries().tagsIsVisible(
                        /*actionType*/ 5,  /*additionalParentId*/ 0,
                        /*visible*/ false, Global.currentLanguage, false))
                    mTagsAdapter.changeCursor(getTagsCursor(helper));
            } finally {
                if (helper != null) releaseHelperInternal();
            }
        }

    }

    /**
     * For example, "oil" becomes "%oil%"; null or "" sets currentQuery to null, which removes the
     * search filter before the reload.
     */
    public void updateSearch(String query){
        if(!TextUtils.isEmpty(query))
            currentQuery = "%" + query + "%";
        else currentQuery = null;

        update();
    }

    /**
     * Stays null until getCursor runs in FILTERS mode with at least one related tag.
     */
    public String getSubTitle(){
        return subTitle;
    }

    @Override
    public void onDestroyView() {
        // Passing null closes the current cursor before the view goes away.
        if (mNewsAdapter != null) {
            mNewsAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
