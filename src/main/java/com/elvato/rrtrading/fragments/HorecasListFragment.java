/*
 * Lists hospitality venues by category. A background loader queries the categories matching the
 * current search and language. When exactly one category comes back, its venues fill a flat list.
 * Otherwise an expandable list shows each category as a group, and the adapter asks for each
 * group's venues on demand through a listener. Searching stores a LIKE pattern and restarts loader
 * 0 so a new query is built. Clicking a venue starts the details activity with the venue id, its
 * category id and the host activity's title.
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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.HorecasDetailsActivity;
import com.elvato.rrtrading.adapters.FacilitiesCursorAdapter;
import com.elvato.rrtrading.adapters.FacilitiesExpandableListAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.ViewUtils;

public class HorecasListFragment extends BaseFragment {

    /**
     * FULL is the only constant, so the default branches in both query switches, which return
     * null, are reached by no current value.
     */
    public enum Mode {
        FULL
    }

    /**
     * onCreateLoader reads mode only when a loader is built, so a later setMode changes the group
     * query only after the next restart, though child queries read it each time.
     */
    private Mode mode = Mode.FULL;
    private ExpandableListView expandableListView;
    private FacilitiesExpandableListAdapter expandableListAdapter;
    private FacilitiesCursorAdapter listAdapter;

    private TextView nothingToShow;
    private ListView listView;
    private boolean useExpandableListView;

    /**
     * Holds the single category's _id while the flat list is shown. It stays -1 until a load
     * returns exactly one row and keeps that value after later loads.
     */
    private int groupId = -1;
    /**
     * Null means no filter. Otherwise it holds the pattern from updateSearch, and both the
     * category query and each venue query read it.
     */
    private String currentQuery;
    private View view;

    /**
     * Dereferences both list views, so it may only run after onCreateView.
     */
    private void setUseExpandableListView(boolean useExpandableListView) {
        this.useExpandableListView = useExpandableListView;
        listView.setVisibility(useExpandableListView ? View.GONE : View.VISIBLE);
        expandableListView.setVisibility(useExpandableListView ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public HorecasListFragment setMode(Mode mode) {
        this.mode = mode;

        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tourist_list_fragment, container, false);
        nothingToShow = (TextView) view.findViewById(R.id.no_items);

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_list);
        expandableListView.setOnGroupClickListener(groupClickListener);
        expandableListView.setOnChildClickListener(childClickListener);
        expandableListView.setGroupIndicator(null);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(onItemClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.setUpKeyBoardHider(view, getActivity());
        // The update methods restart the same id 0, which replaces this loader instead of adding a
        // second one.
        getLoaderManager().initLoader(0, getArguments(), loaderCallbacks);
    }

    /**
     * Makes the groups behave as an accordion: opening one group first collapses every index up to
     * getCount and scrolls the opened group to the top.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroup(groupPosition);
                if (expandableListView.getChildAt(groupPosition) != null)
                    expandableListView.getChildAt(groupPosition).setEnabled(true);
            } else {
                for (int i = 0; i < expandableListView.getCount(); i++) {
                    expandableListView.collapseGroup(i);
                    if (expandableListView.getChildAt(i) != null)
                        expandableListView.getChildAt(i).setSelected(false);
                }
                if (expandableListView.getChildAt(groupPosition) != null)
                    expandableListView.getChildAt(groupPosition).setEnabled(true);
                expandableListView.expandGroup(groupPosition);
                expandableListView.setSelectionFromTop(groupPosition, 0);
            }
            // Returning true marks the click as handled, so the view does not run its own expand
            // or collapse on top of this one.
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Reads the clicked category's _id from the cursor the adapter returns for
            // groupPosition, because the child click only reports the venue id.
            Cursor groupCursor = ((Cursor) parent.getExpandableListAdapter().getGroup(groupPosition));
            int groupId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
            startDetailsActivity((int) id, groupId);
            // Returns false, which leaves the click open to the list's default handling.
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The flat list appears only when one category was loaded, so groupId set in
            // onLoadFinished is that category.
            startDetailsActivity((int) id, groupId);
        }
    };

    /**
     * The expandable adapter passes each group row here and gets back that category's venues,
     * filtered by the current search.
     */
    private FacilitiesExpandableListAdapter.ChildrenCursorListener mChildrenCursorListener = new FacilitiesExpandableListAdapter.ChildrenCursorListener() {
        @Override
        public Cursor getChildrenCursor(Cursor cursor) {
            int groupID = cursor.getInt(cursor.getColumnIndex("_id"));
            return getChildCursor(groupID);
        }
    };

    private void startDetailsActivity(int childId, int groupId) {
        Intent intent = new Intent(getActivity(), HorecasDetailsActivity.class);
        // The title is taken from the host activity's intent, and the result goes to the activity,
        // not to this fragment.
        intent.putExtra("id", childId)
                .putExtra("title", getActivity().getIntent().getStringExtra("title"))
                .putExtra("group_id", groupId);
        getActivity().startActivityForResult(intent, BaseActivity.REQUEST_DETAILS);
    }

    private Cursor getChildCursor(int categoryId) {
        Cursor resultCursor;
        // The helper comes from the base fragment and is released in the finally block whether the
        // query succeeds or throws.
        SQLiteDataHelper sqLiteDataHelper = getHelperInternal();
        try {
            switch (mode) {
                case FULL:
                    resultCursor = sqLiteDataHelper.getPreparedQueries().horecasByCategory(Global.currentLanguage, categoryId, null, currentQuery);
                    break;
                default:
                    return null;
            }
        } finally {
            if (sqLiteDataHelper != null)
                releaseHelperInternal();
        }
        return resultCursor;
    }


    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Each loader copies mode and currentQuery when it is built, so a new search only
            // takes effect through restartLoader.
            return new MyCursorLoader(getActivity(), mode, currentQuery);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // With one category row, say _id 7, the venues of category 7 fill the flat list. With
            // 0 or 3 rows, the expandable list is used instead.
            if (cursor.getCount() == 1) {
                // A fresh cursor sits before its first row, so it must move to row 0 before the
                // _id can be read.
                cursor.moveToFirst();
                setUseExpandableListView(false);
                // The previous venue cursor is closed only after the new adapter is attached, so
                // the list never holds a closed cursor.
                Cursor oldChildCursor = listAdapter == null ? null : listAdapter.getCursor();
                groupId = cursor.getInt(cursor.getColumnIndex("_id"));
                listAdapter = new FacilitiesCursorAdapter(getActivity(), getChildCursor(groupId));
                listView.setAdapter(listAdapter);
                if (oldChildCursor != null)
                    oldChildCursor.close();
            } else {
                // Keeps the first visible position and its top offset. For example, position 4 at
                // -20 px is restored after the adapter is replaced, so the list does not jump back
                // to the top.
                int lastVisiblePosition = expandableListView.getFirstVisiblePosition();
                View lastItem = expandableListView.getChildAt(0);
                int locationY = lastItem == null ? 0 : lastItem.getTop();
                setUseExpandableListView(true);
                expandableListAdapter = new FacilitiesExpandableListAdapter(getActivity(), cursor, mChildrenCursorListener, FacilitiesExpandableListAdapter.Mode.HORECAS);
                expandableListView.setAdapter(expandableListAdapter);
                expandableListView.setSelectionFromTop(lastVisiblePosition, locationY);
            }
            // An empty result still builds the expandable adapter and then shows the no-items
            // text.
            nothingToShow.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    public void updateFragment() {
        // Does the same as update.
        getLoaderManager().restartLoader(0, getArguments(), loaderCallbacks);
    }

    public void update() {
        getLoaderManager().restartLoader(0, getArguments(), loaderCallbacks);
    }

    public void updateSearch(String searchQuery) {
        // For example, "bar" becomes "%bar%". Null or "" clears the filter.
        if (!TextUtils.isEmpty(searchQuery))
            currentQuery = '%' + searchQuery + '%';
        else
            currentQuery = null;
        update();
    }

    /**
     * Static, so it holds no fragment reference and gets mode, context and query through its
     * constructor.
     */
    static class MyCursorLoader extends CursorLoader {

        private Mode mode;
        private Context context;
        private String currentQuery;

        public MyCursorLoader(Context context, Mode mode, String currentQuery) {
            super(context);
            this.mode = mode;
            this.context = context;
            this.currentQuery = currentQuery;
        }

        @Override
        public Cursor loadInBackground() {
            // Without a fragment, it takes its own helper from OpenHelperManager and releases it
            // in finally.
            SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            Cursor resultCursor;
            try {
                switch (mode) {
                    case FULL:
                        resultCursor = sqLiteDataHelper.getPreparedQueries().categoriesInHorecas(Global.currentLanguage, null, currentQuery, new String[]{"localizedCategoryTitle"});
                        break;
                    default:
                        return null;
                }
            } finally {
                if (sqLiteDataHelper != null)
                    OpenHelperManager.releaseHelper();
            }
            return resultCursor;
        }
    }
}
