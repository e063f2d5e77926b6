/*
 * Shows a tabbed list of news items with "all" and "favorites" pages always present, plus a
 * "filter" page only while the database reports tags as visible. onCreate builds the fragment and
 * title lists and puts them behind the ViewPager and the tab strip through a FragmentPageAdapter.
 * A per-page flag array defers reloads: updateFragments reloads the visible page at once and marks
 * the others, which reload when the pager next selects them. A search action view, tracked by a
 * layout listener, forwards query text to the page that was current when the field opened, and
 * onPerformDiffUpdatedResult re-checks tag visibility to add or remove the filter page.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.astuetz.PagerSlidingTabStrip;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.adapters.NewsCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.NewsListFragment;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.SearchViewStyle;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity implements
        NewsCursorAdapter.UpdateFragmentListener {

    private ViewPager viewPager;
    /**
     * Held separately so its subtitle can be read when the filter page is selected, and so the
     * same instance is reused if the page is removed and later added back.
     */
    private NewsListFragment filterFragment;

    /**
     * Page positions in fragments and pageTitles; FILTERS is a real page only while
     * isTagsAvailable is true, because the filter page is always the third entry.
     */
    private final int FULL = 0, FAVORITES = 1, FILTERS = 2;

    private PagerSlidingTabStrip titles;
    private boolean isTagsAvailable;
    private String title;
    private List<String> pageTitles = new ArrayList<String>();
    private ArrayList<BaseFragment> fragments;
    private FragmentPageAdapter mFragmentPageAdapter;
    private MenuItem searchItem;
    private View searchEditFrame;
    /**
     * Last visibility seen on the search edit frame, written by the global layout listener; it
     * stays -1 until the first layout pass after the menu is built.
     */
    private int currentSearchVisibility = -1;
    /**
     * Page that was current when the search field became visible; queries and the clear on
     * collapse go only to this page.
     */
    private int currentFragmentForSearch = 0;
    private int countOfFragments = 3;
    /**
     * One "reload when selected" flag per page, sized from countOfFragments (3) so the optional
     * filter page also has a slot.
     */
    private boolean[] isNeedUpdateFragments = new boolean[countOfFragments];

    public int getContentViewId() {
        return R.layout.view_pager_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty intent title wins; a missing or empty one falls back to LFUtils.getTitle
        // read from the database.
        String intentTitle = getIntent().getStringExtra("title");

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            title = TextUtils.isEmpty(intentTitle) ? LFUtils.getTitle(5, helper) :
                    intentTitle;
        } finally {
            // The helper is released only if one was obtained, and the finally block runs even
            // when the title lookup throws.
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        setTitle(title);

        // This result decides whether the filter page is built below, and
        // onPerformDiffUpdatedResult later compares a fresh result against it.
        isTagsAvailable = getHelper().getPreparedQueries().tagsIsVisible(5, 0, false,
                Global.currentLanguage, false);

        setIsNeedUpdateFragments(false);
        fragments = new ArrayList<BaseFragment>();
        // Insertion order must match FULL, FAVORITES and FILTERS, because the pager listener and
        // updateFragment treat positions as indexes into this list.
        fragments.add(new NewsListFragment().setMode(NewsListFragment.Mode.FULL));
        fragments.add(new NewsListFragment().setMode(NewsListFragment.Mode.FAVORITE));
        pageTitles.add(getString(R.string.all));
        pageTitles.add(getString(R.string.tab_favorites));
        if (isTagsAvailable) {
            filterFragment = new NewsListFragment().setMode(NewsListFragment.Mode.FILTERS);
            fragments.add(filterFragment);
            pageTitles.add(getString(R.string.tab_filter));
        }
        // The same fragments and pageTitles lists are changed in onPerformDiffUpdatedResult before
        // the adapter is notified.
        mFragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(mFragmentPageAdapter);

        titles = (PagerSlidingTabStrip) findViewById(R.id.titles);
        titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        titles.setDividerColor(getResources().getColor(R.color.tab_divider));
        titles.setTextColor(getResources().getColor(R.color.tab_text));
        titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        titles.setViewPager(viewPager);
        // Page changes are observed through the tab strip's listener, which is set after the strip
        // is bound to the pager.
        titles.setOnPageChangeListener(pagerListener);
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_activity, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);

        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchViewStyle.on(search)
                .setCursorColor(Color.WHITE)
                .setTextColor(Color.WHITE)
                .setHintTextColor(Color.WHITE)
                .setCloseBtnImageResource(R.drawable.ic_cancel_white)
                .setSearchHintDrawable(R.drawable.ic_search_white);
        search.setOnQueryTextListener(onQueryTextListener);
        // Expanding is always allowed; collapsing also clears the search on the page it was opened
        // on.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Null clears the query on the page saved in currentFragmentForSearch;
                // updateSearch drops the call unless the field is still recorded as visible.
                updateSearch(null, currentFragmentForSearch);
                return true;
            }
        });
        searchEditFrame = search.findViewById(R.id.search_edit_frame);
        searchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.
                OnGlobalLayoutListener() {
            // Per-listener memory of the last visibility, so the work below runs only when
            // visibility changes, not on every layout pass.
            int oldVisibility = -1;

            @Override
            public void onGlobalLayout() {
                // track changes of the search field visibility
                currentSearchVisibility = searchEditFrame.getVisibility();
                if (currentSearchVisibility != oldVisibility) {
                    oldVisibility = currentSearchVisibility;
                    if (currentSearchVisibility == View.VISIBLE) {
                        // Captures the page the search was opened on, the only page later queries
                        // are sent to.
                        currentFragmentForSearch = viewPager.getCurrentItem();
                    } else {
                        // Once the field is hidden, any search progress indicator is turned off.
                        updateProgressBarVisibility(false);
                    }
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextChange(String newText) {
            // Text that arrives while the field is hidden is forwarded only when non-empty; empty
            // text at that point is ignored.
            if (currentSearchVisibility == View.VISIBLE || !TextUtils.isEmpty(newText)) {
                updateSearch(newText, viewPager.getCurrentItem());
            }

            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView itself; results already
            // follow each text change.
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (isTagsAvailable) {
                // Only the filter page shows a subtitle; selecting any other page clears it, and
                // without a filter page the subtitle is left alone.
                setSubTitle(position == FILTERS ? filterFragment.getSubTitle() : null);
            }
            // Deferred reload: the flag is cleared first so a page marked by updateFragments
            // reloads exactly once.
            if (isNeedUpdateFragments[position]) {
                isNeedUpdateFragments[position] = false;
                updateFragment(position);
            }
            // Switching pages closes an open search, and the collapse handler then clears the
            // query on the page it was opened on.
            if(currentSearchVisibility == View.VISIBLE) {
                MenuItemCompat.collapseActionView(searchItem);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updated or removed results are passed on as this activity's own result and reload the
        // pages; otherwise a favorite change reported from details only reloads.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            setResultUpdated();
            updateFragments();
        } else if (requestCode == REQUEST_DETAILS && resultCode == 10001 && data.getBooleanExtra("favorite_is_changed", false)) {
            updateFragments();
        }
    }

    @Override
    public void updateFragments() {
        // Example: on page 1 of three, flags become [true, false, true]; page 1 reloads now, pages
        // 0 and 2 when next selected.
        setIsNeedUpdateFragments(true);
        isNeedUpdateFragments[viewPager.getCurrentItem()] = false;
        updateFragment(viewPager.getCurrentItem());
    }

    private void updateFragment(int position) {
        // Looks the page up through the adapter and casts it; every page this class adds is a
        // NewsListFragment.
        NewsListFragment fragment = (NewsListFragment) ((FragmentPageAdapter)
                viewPager.getAdapter()).getItem(position);
        fragment.update();
    }

    private void updateSearch(String query, int currentItem) {
        // Acts only while the field is visible and the call comes from the page it was opened on,
        // so text typed after a page switch never searches a different page.
        if (currentSearchVisibility == View.VISIBLE && currentItem == currentFragmentForSearch) {
            NewsListFragment fragment = (NewsListFragment) ((FragmentPageAdapter)
                    viewPager.getAdapter()).getItem(currentItem);
            fragment.updateSearch(query);
        }
    }

    private void setIsNeedUpdateFragments(boolean flag) {
        // Covers all countOfFragments slots whether or not the filter page currently exists.
        for (int i = 0; i < countOfFragments; i++) {
            isNeedUpdateFragments[i] = flag;
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        boolean tempVar;
        // A fresh helper is used for the re-check and released in the finally block.
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            tempVar = helper.getPreparedQueries().tagsIsVisible(5, 0, false,
                    Global.currentLanguage, false);
            // Pages change only when tag visibility flips; otherwise the code just reloads below.
            if (tempVar != isTagsAvailable) {
                isTagsAvailable = tempVar;
                if (isTagsAvailable) {
                    if (filterFragment == null) {
                        filterFragment = new NewsListFragment().setMode(NewsListFragment.Mode.FILTERS);
                    }
                    // Appended last, which is position FILTERS because only the two fixed pages
                    // precede it.
                    fragments.add(filterFragment);
                    pageTitles.add(getString(R.string.tab_filter));
                } else {
                    // Removes position FILTERS from both lists, relying on the filter page being
                    // the third entry, and clears its subtitle.
                    fragments.remove(FILTERS);
                    pageTitles.remove(FILTERS);
                    setSubTitle(null);
                }
                // Both the adapter and the tab strip are notified so the pages and the tab labels
                // stay in step.
                mFragmentPageAdapter.notifyDataSetChanged();
                this.titles.notifyDataSetChanged();
            }
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        // Reloads after every diff update, whether or not the pages changed.
        updateFragments();
    }
}
