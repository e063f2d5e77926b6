/*
 * Shows a list screen made of SponsorsListFragment pages in a ViewPager with a tab strip. The full
 * list is always there; a filter page is added only when the tag query reports tags visible. The
 * action-bar SearchView sends its text to the page that was current when the search field became
 * visible, and a global-layout listener on the search edit frame records that page and the field's
 * visibility. When a child activity reports an updated or removed result, the tag visibility is
 * queried again, the filter page is added or removed to match, and the current page is refreshed.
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
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.SponsorsListFragment;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.SearchViewStyle;

import java.util.ArrayList;
import java.util.List;

public class SponsorsListActivity extends BaseActivity {
    /**
     * Comes from the launching intent's "title" extra, or from LFUtils.getTitle when that extra is
     * empty or absent.
     */
    private String title;

    private ArrayList<BaseFragment> fragments;
    private SponsorsListFragment filterFragment;

    private FragmentPageAdapter mFragmentPageAdapter;

    final private int FULL = 0;
    final private int FILTERS = 1;

    private List<String> pageTitles = new ArrayList<String>();

    private PagerSlidingTabStrip titles;
    private ViewPager viewPager;

    private View searchEditFrame;

    /**
     * Last visibility read from the search edit frame by the layout listener. It stays -1 until
     * the menu is built, so updateSearch drops every query before then.
     */
    private int currentSearchVisibility = -1;

    /**
     * Page index captured when the search field becomes visible; updateSearch delivers queries
     * only to this page.
     */
    private int currentFragmentForSearch = 0;

    /**
     * Whether the filter page exists. onCreate sets it and onPerformDiffUpdatedResult flips it; it
     * decides tab strip visibility and whether page 1 gets a subtitle.
     */
    private boolean isTagsAvailable;

    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String tTitle = intent.getStringExtra("title");

        SQLiteDataHelper helper = getHelperInternal(this);
        // The helper is released in finally, so a failing title or tag query still gives it back.
        try {
			this.title = TextUtils.isEmpty(tTitle) ?
					LFUtils.getTitle(6, helper) : tTitle;
            setTitle(this.title);

            isTagsAvailable = helper.getPreparedQueries().tagsIsVisible(6,
                    0, false, Global.currentLanguage, false);
        } finally {
        if (helper != null) {
            releaseHelperInternal();
        }
        }

        fragments = new ArrayList<BaseFragment>();
        fragments.add(new SponsorsListFragment().setMode(SponsorsListFragment.Mode.FULL));
        // The filter page, when there is one, is always the last, so its title is added in any case.
        pageTitles.add(getString(R.string.all));
        pageTitles.add(getString(R.string.tab_filter));

        if (isTagsAvailable) {
            filterFragment = new SponsorsListFragment().setMode(SponsorsListFragment.Mode.FILTERS);
            fragments.add(filterFragment);
        }

        // onPerformDiffUpdatedResult later adds to or removes from this fragments list and then
        // calls notifyDataSetChanged on this adapter.
        mFragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(mFragmentPageAdapter);

        titles = (PagerSlidingTabStrip) findViewById(R.id.titles);

        titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        titles.setDividerColor(getResources().getColor(R.color.tab_divider));
        titles.setTextColor(getResources().getColor(R.color.tab_text));
        titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));

        // setViewPager reads the pager's adapter to build the tabs, so it must come after
        // setAdapter.
        titles.setViewPager(viewPager);
        // Page changes are received through the strip, which takes the pager's page-change
        // listener for itself and passes events on.
        titles.setOnPageChangeListener(pagerListener);

        // With only the full page there is nothing to switch between, so the strip is hidden.
        if (!isTagsAvailable) {
            titles.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sponsors_activity, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchViewStyle
                .on(searchView)
                .setCursorColor(Color.WHITE)
                .setTextColor(Color.WHITE)
                .setHintTextColor(Color.WHITE)
                .setCloseBtnImageResource(R.drawable.ic_cancel_white)
                .setSearchHintDrawable(R.drawable.ic_search_white);

        searchView.setOnQueryTextListener(onQueryTextListener);

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Passes a null query to the page that owned the search when the search
                        // view closes.
                        updateSearch(null, currentFragmentForSearch);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });

        searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
        // Search open and close are detected from the edit frame's visibility on each layout pass;
        // oldVisibility makes the callback act only when that visibility changes.
        searchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int oldVisibility = -1;

            @Override
            public void onGlobalLayout() {
                currentSearchVisibility = searchEditFrame.getVisibility();
                if (currentSearchVisibility != oldVisibility) {
                    oldVisibility = currentSearchVisibility;

                    if (currentSearchVisibility == View.VISIBLE) {
                        // Binds the search to the page shown at the moment the field appears.
                        currentFragmentForSearch = viewPager.getCurrentItem();
                    } else {
                        // Hides the progress bar whenever the search field stops being visible.
                        updateProgressBarVisibility(false);
                    }
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results flagged as updated or removed trigger the re-check of tags and the page
        // refresh.
        if (
            isResultUpdated(data) || isResultRemoved(data)
        ) {
            onPerformDiffUpdatedResult();
        }
    }

    /**
     * Both checks must pass. For example, if the search opened on page 0 and a call comes with
     * pageIndex 1, the query is dropped.
     */
    private void updateSearch(String newText, int pageIndex) {
        // only the page that was shown when the search opened gets the query
        if (currentSearchVisibility == View.VISIBLE)
        if (pageIndex == currentFragmentForSearch) {
            FragmentPageAdapter adapter = (FragmentPageAdapter) viewPager.getAdapter();

            // The cast holds because both pages this activity creates are SponsorsListFragment
            // instances.
            SponsorsListFragment fragment = (SponsorsListFragment) adapter.getItem(pageIndex);
            fragment.updateSearch(newText);
        }
    }

    /**
     * Asks the fragment at pageIndex to reload its list.
     */
    private void updateFragment(int pageIndex) {
        FragmentPageAdapter adapter = (FragmentPageAdapter) viewPager.getAdapter();

        SponsorsListFragment fragment = (SponsorsListFragment) adapter.getItem(pageIndex);
        fragment.update();
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (isTagsAvailable) {
                // With tags available, page 1 is always the filter page, so its subtitle is shown
                // there and cleared on page 0.
                setSubTitle(position == 1 ? filterFragment.getSubTitle() : null);
            }

            // Changing pages closes an open search, so a query never stays bound to a page that is
            // no longer shown.
            if (currentSearchVisibility == View.VISIBLE) {
                MenuItemCompat.collapseActionView(searchItem);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            boolean isTagsAvailableNow = helper.getPreparedQueries().tagsIsVisible(6,
                    0, false, Global.currentLanguage, false);
            if (isTagsAvailableNow != isTagsAvailable) {
                if (isTagsAvailableNow) {
                    filterFragment = null; // enable recreate the fragment
                    filterFragment = new SponsorsListFragment().setMode(SponsorsListFragment.Mode.FILTERS);
                    fragments.add(filterFragment);
                } else {
                    // Once the filter page is gone, its subtitle is cleared too.
                    fragments.remove(filterFragment);
                    setSubTitle(null);
                }
                isTagsAvailable = isTagsAvailableNow;
                titles.setVisibility(isTagsAvailable ? View.VISIBLE : View.GONE);
                // Both the strip and the adapter are notified, so tabs and pages follow the
                // changed fragment list.
                titles.notifyDataSetChanged();
                mFragmentPageAdapter.notifyDataSetChanged();
            }
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        // Runs whether or not the page set changed, refreshing whichever page is current
        // afterwards.
        int index = viewPager.getCurrentItem();
        updateFragment(index);
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // happens on each text change instead.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Empty text that arrives while the field is hidden is ignored; any other text goes on
            // to updateSearch, which applies its own checks.
            if (currentSearchVisibility != View.VISIBLE && TextUtils.isEmpty(s)) {
                return true;
            }

            // The current page is passed, so the query lands only when the user is still on the
            // page captured when the search opened.
            updateSearch(s, viewPager.getCurrentItem());
            return true;
        }
    };

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.view_pager_activity;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }
}
