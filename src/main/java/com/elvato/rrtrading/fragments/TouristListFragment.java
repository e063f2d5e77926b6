/*
 * Shows tourist entries grouped by category, loading the category rows through a LoaderManager
 * cursor loader and each category's items through separate child queries. In FULL mode,
 * onCreateLoader first computes tag sets and matching item ids, and switches to RETURN_EMPTY when
 * an active filter matches nothing. MyCursorLoader then runs the category query in the background.
 * onLoadFinished shows a flat ListView when exactly one category comes back, and an
 * ExpandableListView whose children come from getChildCursor otherwise. The mode, flag and
 * actionType set by setMode, and the query set by updateSearch, are read whenever the loader is
 * created or restarted.
 */
package com.elvato.rrtrading.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.TouristInfoDetailsActivity;
import com.elvato.rrtrading.adapters.TouristCursorAdapter;
import com.elvato.rrtrading.adapters.TouristExpandableAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.interfaces.UpdateInterface;

import java.util.HashSet;
import java.util.Set;

public class TouristListFragment extends BaseFragment {

    /**
     * Set in onCreateLoader to the tags_filter_on string while a tag filter is active, and to null
     * otherwise; the update interface is notified after each load so the host can read it.
     */
    private String subTitle;
    private TextView nothingToShow;
    private View view;
    /**
     * Either a SQL LIKE pattern wrapped in % signs or null. It is passed to both the category
     * query and every child query.
     */
    private String currentQuery;
    private TouristExpandableAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    private ListView listView;

    public enum Mode {
        FULL,
        FAVORITE,
        RETURN_EMPTY
    }

    /**
     * FULL applies the tag filters, FAVORITE limits results to favourites, and RETURN_EMPTY asks
     * the category query for an empty result.
     */
    private Mode mode = Mode.FULL;
    /**
     * Holds the expanded group position, or -1 when no group is open; onLoadFinished re-expands it
     * after a reload.
     */
    private int currentOpenGroup = -1;
    /**
     * The _id of the only category when the load returned a single row; flat list clicks send it
     * as group_id.
     */
    private int singleCategoryId;
    /**
     * The child cursor behind the flat list, kept so it can be closed when a later load replaces
     * it.
     */
    private Cursor flatListCursor;
    private boolean isTouristInfoA;
    private UpdateInterface updateSubTitleInterface;
    /**
     * Chosen from isTouristInfoA in setMode and passed to every tag and item query.
     */
    private int actionType;

    /**
     * Exactly one of the two lists is visible at a time.
     */
    private void setUseExpandableListView(boolean useExpandable) {
        listView.setVisibility(useExpandable ? View.GONE : View.VISIBLE);
        expandableListView.setVisibility(!useExpandable ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns this so calls can be chained. The new values take effect only when the loader is
     * next created, either by initLoader or by restartLoader in update.
     */
    public TouristListFragment setMode(Mode mode, boolean isTouristInfoA,
                                       UpdateInterface updateSubTitleInterface) {
        this.mode = mode;
        this.isTouristInfoA = isTouristInfoA;
        this.updateSubTitleInterface = updateSubTitleInterface;
        this.actionType = isTouristInfoA ? 15 : 35;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tourist_list_fragment, container, false);
        nothingToShow = (TextView) view.findViewById(R.id.no_items);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list);
        expandableListView.setOnGroupClickListener(groupClickListener);
        expandableListView.setOnChildClickListener(childClickListener);
        // Passing null removes the default expand/collapse arrow drawn beside each group.
        expandableListView.setGroupIndicator(null);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    /**
     * Acts as an accordion: clicking an open group collapses it, and clicking a closed one
     * collapses the others, expands it and scrolls it to the top.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView
            .OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroup(groupPosition);
                        if (expandableListView.getChildAt(groupPosition) != null)
                    expandableListView.getChildAt(groupPosition).setEnabled(true);
                        // Resetting to -1 stops the next reload from reopening this group.
                        currentOpenGroup = -1;
            } else {
                currentOpenGroup = groupPosition;
                int count = expandableListView.getCount();
                for (int i = 0; i < count; i++) {
                       expandableListView.collapseGroup(i);
                        if (expandableListView.getChildAt(i) != null)
                    expandableListView.getChildAt(i).setSelected(false);
                }
                    if (expandableListView.getChildAt(groupPosition) != null)
                expandableListView.getChildAt(groupPosition).setEnabled(true);
                   expandableListView.expandGroup(groupPosition);
                   expandableListView.setSelectionFromTop(groupPosition, 0);
            }
            // Returning true marks the click as handled, so the list does not also toggle the
            // group itself.
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition,
                                    int childPosition, long id) {

            // The group row's _id goes to the details screen as group_id, and the child row id
            // goes as id.
            ExpandableListAdapter adapter = parent.getExpandableListAdapter();
            Cursor extraCursor = (Cursor) adapter.getGroup(groupPosition);
            int col1 = extraCursor.getColumnIndex("_id");
            int groupId = extraCursor.getInt(col1);

            startDetailsActivity((int) id, groupId);
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The flat list is only shown when a single category was loaded, so singleCategoryId
            // is the group of every row in it.
            startDetailsActivity((int) id, singleCategoryId);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 0 if there is one, and only otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(0, getArguments(), loaderCallbacks);
    }

    /**
     * The title is forwarded from the host activity's intent. Because the activity starts the
     * details screen, the REQUEST_DETAILS result is delivered to the activity rather than to this
     * fragment.
     */
    private void startDetailsActivity(int id, int groupId) {
        Intent intent = new Intent(getActivity(), TouristInfoDetailsActivity.class)
                .putExtra("id", id).putExtra("title", getActivity().getIntent().getStringExtra("title"))
                .putExtra("group_id", groupId).putExtra(TouristInfoDetailsActivity.AGR_IS_TOURIST_INFO_A, isTouristInfoA);
        getActivity().startActivityForResult(intent, BaseActivity.REQUEST_DETAILS);
    }

    /**
     * The expandable adapter calls this for each group, passing the group cursor, whose _id
     * selects that group's items.
     */
    private TouristExpandableAdapter.ChildrenCursorListener childrenCursorListener
            = new TouristExpandableAdapter.ChildrenCursorListener() {
        @Override
        public Cursor getChildrenCursor(Cursor cursor) {
            int col = cursor.getColumnIndex("_id");
            return getChildCursor(cursor.getInt(col));
        }
    };

    /**
     * Acquires the helper for the query and releases it in finally, even when the query throws.
     * FULL recomputes both tag sets and the id set on every call, so opening each group repeats
     * those queries. Any other mode returns null.
     */
    private Cursor getChildCursor(int groupCategoriesId) {
        SQLiteDataHelper helperInternal = getHelperInternal();
        Cursor callBackCursor;
        try {
            switch (mode) {
                case FULL:
                    HashSet<Integer> tags = helperInternal.getPreparedQueries().tagsByActionType(actionType,
                            null, null, 0, false,
                            Global.currentLanguage, true, false, false, false);
                    HashSet<Integer> conditionalTags = helperInternal.getPreparedQueries().tagsByActionType(actionType,
                            null, null, 0, false,
                            Global.currentLanguage, true, false, false, true);
                    HashSet<Integer> ids = helperInternal.getPreparedQueries().getItemsWithConditionalTags(
                            actionType, Global.currentLanguage, tags, conditionalTags);
                    callBackCursor = helperInternal.getPreparedQueries().touristsByCategory(
                            Global.currentLanguage, groupCategoriesId, null, false, isTouristInfoA, ids, currentQuery);
                    break;
                case FAVORITE:
                    callBackCursor = helperInternal.getPreparedQueries().touristsByCategory(
                            Global.currentLanguage, groupCategoriesId, null, true, isTouristInfoA, null, currentQuery);
                    break;
                default:
                    callBackCursor = null;
                    break;
            }
        } finally {
            if (helperInternal != null)
                releaseHelperInternal();
        }
        return callBackCursor;
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // A local copy, so that switching to RETURN_EMPTY affects only this loader.
                    // The field keeps its value, and getChildCursor keeps using it.
                    Mode mode = TouristListFragment.this.mode;
                    if (mode == Mode.FULL) {
                        SQLiteDataHelper helperInternal = getHelperInternal();
                        HashSet<Integer> tags;
                        HashSet<Integer> conditionalTags;
                        HashSet<Integer> otherTags;
                        HashSet<Integer> ids;
                        try {
                            // The three tag queries differ only in their last boolean arguments;
                            // their results are copied into locals before the helper is released.
                            tags = helperInternal.getPreparedQueries().tagsByActionType(
                                    actionType, null, null, 0, false,
                                    Global.currentLanguage, true, false, false, false);
                            conditionalTags = helperInternal.getPreparedQueries().tagsByActionType(
                                    actionType, null, null, 0, false,
                                    Global.currentLanguage, true, false, false, true);
                            otherTags = helperInternal.getPreparedQueries().tagsByActionType(
                                    actionType, null, null, 0, false,
                                    Global.currentLanguage, false, false, false, true);
                            ids = helperInternal.getPreparedQueries().getItemsWithConditionalTags(
                                    actionType, Global.currentLanguage, tags, conditionalTags);
                        } finally {
                            if (helperInternal != null)
                                releaseHelperInternal();
                        }
                        // The filter counts as on when either of the first two sets is non-empty;
                        // otherTags alone does not turn it on.
                        boolean tagsFilterIsOn = !tags.isEmpty()
                                || !conditionalTags.isEmpty();
                        subTitle = tagsFilterIsOn ? getString(R.string.tags_filter_on) : null;
                        // An active tag filter that matches no items yields an empty result
                        boolean nothingToShow =
                                tagsFilterIsOn && (ids == null || ids.isEmpty()
                                || (!tags.isEmpty() && !conditionalTags.isEmpty())
                                && (tags.isEmpty() || conditionalTags.isEmpty()
                                && !otherTags.isEmpty()));
                        if (nothingToShow) {
                            mode = Mode.RETURN_EMPTY;
                        }
                        // In FULL mode, ids is passed on to the category query along with the
                        // query string.
                        return new MyCursorLoader(getActivity(), mode, isTouristInfoA, currentQuery, ids);
                    }
                    // FAVORITE and RETURN_EMPTY loads pass no id set.
                    return new MyCursorLoader(getActivity(), mode, isTouristInfoA, currentQuery, null);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // A single category goes straight to a flat item list. Zero or several rows
                    // use the expandable list; zero rows also show the empty message below.
                    if (data.getCount() == 1) {
                        data.moveToFirst();
                        setUseExpandableListView(false);
                        int colIndex = data.getColumnIndex("_id");
                        singleCategoryId = data.getInt(colIndex);
                        Cursor childCursor = getChildCursor(singleCategoryId);
                        TouristCursorAdapter adapter = new TouristCursorAdapter(getActivity(), childCursor);
                        listView.setAdapter(adapter);
                        // The previous flat cursor is closed only after the new adapter is
                        // installed, so the list never points at a closed cursor.
                        if (flatListCursor != null)
                            flatListCursor.close();
                        flatListCursor = childCursor;
                    } else {
                        // The scroll offset is captured before the adapter is replaced, and
                        // restored at the end of this branch so a reload keeps the user's place.
                        int firstVisiblePosition = expandableListView.getFirstVisiblePosition();
                        View v = expandableListView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        setUseExpandableListView(true);
                        expandableListAdapter = new TouristExpandableAdapter(getActivity(), data, childrenCursorListener);
                        expandableListView.setAdapter(expandableListAdapter);
                        // This reopens the group the user had open before the reload.
                        if (currentOpenGroup != -1)
                            expandableListView.expandGroup(currentOpenGroup);
                        expandableListView.setSelectionFromTop(firstVisiblePosition, top);
                    }
                    nothingToShow.setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);
                    // Runs after subTitle was set in onCreateLoader, so the host sees the current
                    // filter state.
                    if (updateSubTitleInterface != null)
                        updateSubTitleInterface.update();
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };

    /**
     * restartLoader drops the current loader and calls onCreateLoader again, so mode, filters,
     * query and ids are all recomputed.
     */
    public void update() {
        getLoaderManager().restartLoader(0, getArguments(), loaderCallbacks);
    }

    /**
     * Example: "park" becomes "%park%", which matches any text containing it. An empty or null
     * query clears the search.
     */
    public void updateSearch(String query) {
        if (! TextUtils.isEmpty(query))
            this.currentQuery = "%" + query + "%";
        else
            currentQuery = null;
        update();
    }

    /**
     * Static, so it holds no reference to the fragment; everything it needs is passed in its
     * constructor when the loader is created.
     */
    private static class MyCursorLoader extends CursorLoader {

        private Context context;
        private Mode mode;
        private boolean isTouristInfoA;
        private String currentQuery;
        private Set<Integer> ids;

        public MyCursorLoader(Context context, Mode mode, boolean isTouristInfoA,
                              String currentQuery, Set<Integer> ids) {
            super(context);
            this.context = context;
            this.mode = mode;
            this.isTouristInfoA = isTouristInfoA;
            this.currentQuery = currentQuery;
            this.ids = ids;
        }

        @Override
        public Cursor loadInBackground() {
            SQLiteDataHelper helperManager = OpenHelperManager.getHelper(context,
                    SQLiteDataHelper.class);

            Cursor callBackCursor;
            try {
                String[] from = new String[] { "localizedCategoryTitle" };
                // The FAVORITE and RETURN_EMPTY modes are reduced to two booleans for the category
                // query, with the ids and search pattern passed through unchanged.
                callBackCursor = helperManager.getPreparedQueries().categoriesInTourists(
                        Global.currentLanguage, from, null, mode == Mode.FAVORITE,
                        isTouristInfoA, ids, currentQuery, mode == Mode.RETURN_EMPTY);

            } finally {
                if (helperManager != null)
                    OpenHelperManager.releaseHelper();
            }
            return callBackCursor;
        }
    }

    /**
     * Null unless the last FULL-mode load found an active tag filter.
     */
    public String getSubTitle() {
        return subTitle;
    }
}
