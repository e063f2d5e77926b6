package com.elvato.rrtrading.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FaqExpandableListAdapter;
import com.elvato.rrtrading.adapters.FaqListAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.LFUtils;

/**
 * The FAQ module (action type 36): questions by category, or a flat list when there is only one
 * category. Tapping a question opens its answer (the adapters store it and ask for a reload).
 */
public class FaqActivity extends BaseActivity implements FaqExpandableListAdapter.UpdateFragmentListener,
        FaqListAdapter.UpdateFragmentListener {

    private ExpandableListView expandableListView;
    private ListView listView;
    private View nothingToShow;
    private FaqExpandableListAdapter expandableListAdapter;
    private FaqListAdapter listAdapter;
    private int scrollPosition;
    private int scrollTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(36, helper) : title);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        nothingToShow = findViewById(R.id.no_items);
        expandableListView = (ExpandableListView) findViewById(R.id.expandable_list);
        expandableListView.setGroupIndicator(null);
        listView = (ListView) findViewById(R.id.list);
        loadList();
    }

    /**
     * Reloads the categories; the adapters keep their lists, so open groups stay open.
     */
    private void loadList() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            Cursor categories = helper.getPreparedQueries().categoriesInFaq(Global.currentLanguage,
                    new String[]{"localizedCategoryTitle"});
            boolean flat = categories.getCount() == 1;
            listView.setVisibility(flat ? View.VISIBLE : View.GONE);
            expandableListView.setVisibility(flat ? View.GONE : View.VISIBLE);
            nothingToShow.setVisibility(categories.getCount() == 0 ? View.VISIBLE : View.GONE);
            if (flat) {
                categories.moveToFirst();
                Cursor sections = getSections(helper, categories.getInt(categories.getColumnIndex("_id")));
                categories.close();
                if (listAdapter == null) {
                    listAdapter = new FaqListAdapter(this, sections);
                    listView.setAdapter(listAdapter);
                } else {
                    listAdapter.changeCursor(sections);
                }
            } else if (expandableListAdapter == null) {
                expandableListAdapter = new FaqExpandableListAdapter(this, categories,
                        new FaqExpandableListAdapter.ChildrenCursorListener() {
                            @Override
                            public Cursor getChildrenFacilitiesCursor(Cursor groupCursor) {
                                SQLiteDataHelper childHelper = getHelperInternal(FaqActivity.this);
                                try {
                                    return getSections(childHelper, groupCursor.getInt(groupCursor.getColumnIndex("_id")));
                                } finally {
                                    releaseHelperInternal();
                                }
                            }
                        });
                expandableListView.setAdapter(expandableListAdapter);
            } else {
                expandableListAdapter.changeCursor(categories);
            }
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    private Cursor getSections(SQLiteDataHelper helper, int categoryId) {
        return helper.getPreparedQueries().faqByCategory(Global.currentLanguage, categoryId,
                "F._id", "localizedSectionDescription", "is_open");
    }

    private ListView currentList() {
        return listView.getVisibility() == View.VISIBLE ? listView : expandableListView;
    }

    @Override
    public void updateCurrentScrollPosition() {
        ListView list = currentList();
        scrollPosition = list.getFirstVisiblePosition();
        View first = list.getChildAt(0);
        scrollTop = first == null ? 0 : first.getTop();
    }

    @Override
    public void updateFragments() {
        loadList();
        currentList().setSelectionFromTop(scrollPosition, scrollTop);
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        loadList();
    }

    @Override
    public int getContentViewId() {
        return R.layout.tourist_list_fragment;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }
}
