/*
 * Shows tabbed lists of novelty items: "all" and "favorites" always, a "filter" page when tags are
 * visible and a "visited" page when the config row enables it. onCreate reads the title, tag
 * visibility and config through one helper, then builds the fragment and title lists for the pager
 * and tab strip. A per-page flag array defers reloads: updateFragments reloads the visible page
 * and marks the rest to reload when selected. The search field forwards text to the page it was
 * opened on, and results from details lead to onPerformDiffUpdatedResult or a plain reload.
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
import com.elvato.rrtrading.adapters.NoveltyCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.NoveltyListFragment;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.SearchViewStyle;

import java.util.ArrayList;
import java.util.List;

public class NoveltyActivity extends BaseActivity implements NoveltyCursorAdapter.UpdateFragmentListener {

    private PagerSlidingTabStrip titles;

    private ViewPager viewPager;

    private NoveltyListFragment filterFragment;

    private boolean isTagsAvailable;

    private String title;

    private List<String> pageTitles = new ArrayList<String>();
    private MenuItem searchItem;
    private View searchEditFrame;
    private int currentSearchVisibility = -1;
    private int currentFragmentForSearch = 0;

    private boolean isVisitedVisible;

    private int countOfFragments = 4;

    /**
     * One "reload when selected" flag per page, with room for all four possible pages.
     */
    private boolean[] isNeedUpdateFragments = new boolean[countOfFragments];

    /**
     * FILTERS names a real page only while isTagsAvailable is true; the visited page, when
     * present, sits at 3 after a filter page or at 2 without one.
     */
    private final int FULL = 0, FAVORITES = 1, FILTERS = 2, VISITED = 3;
    private ArrayList<BaseFragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String intentTitle = getIntent().getStringExtra("title");

        SQLiteDataHelper helper = getHelperInternal(this);
        ConfigModel configModel;
        try {
            // Reads the config row with id 0; its visited flag decides whether a visited page is
            // added.
            configModel = helper.getConfigDAO().queryForId(0);

            // A non-empty intent title wins; otherwise the title is read from the database.
            title = TextUtils.isEmpty(intentTitle) ? LFUtils.getTitle(13, helper) :
                    intentTitle;
            // Tag visibility is read once here and decides whether the filter page exists for the
            // rest of this screen's life.
            isTagsAvailable = helper.getPreparedQueries().tagsIsVisible(13, -1, false,
                    Global.currentLanguage, false);
            isVisitedVisible = configModel.isVisitedNoveltyFunctionalityEnabled();
        } finally {
            // Released only if a helper was obtained, even when one of the reads throws.
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        setTitle(title);

        setIsNeedUpdateFragments(false);
        fragments = new ArrayList<BaseFragment>();
        // Insertion order fixes the page positions that the pager listener and updateFragment use
        // as indexes.
        fragments.add(new NoveltyListFragment().setMode(NoveltyListFragment.Mode.FULL));
        fragments.add(new NoveltyListFragment().setMode(NoveltyListFragment.Mode.FAVORITES));
        pageTitles.add(getString(R.string.all));
        pageTitles.add(getString(R.string.tab_favorites));
        if (isTagsAvailable) {
            filterFragment = new NoveltyListFragment().setMode(NoveltyListFragment.Mode.FILTERS);
            fragments.add(filterFragment);
            pageTitles.add(getString(R.string.tab_filter));
        }
        if (isVisitedVisible) {
            // Added last, so it lands after the filter page when one exists.
            fragments.add(new NoveltyListFragment().setMode(NoveltyListFragment.Mode.VISITED));
            pageTitles.add(getString(R.string.tab_visited));
        }
        viewPager = (ViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles));

        titles = (PagerSlidingTabStrip) findViewById(R.id.titles);
        titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        titles.setDividerColor(getResources().getColor(R.color.tab_divider));
        titles.setTextColor(getResources().getColor(R.color.tab_text));
        titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        titles.setViewPager(viewPager);
        titles.setOnPageChangeListener(pagerListener);

        if (pageTitles.size() == 1) {
            titles.setVisibility(View.GONE);
        }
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
    public int getContentViewId() {
        return R.layout.view_pager_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.speakers_activity, menu);
        searchItem = menu.findItem(R.id.action_search);
        // The search item is hidden when the menu is built, but the handlers below are still
        // attached to it.
        searchItem.setVisible(false);
        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchViewStyle.on(search)
                .setCursorColor(Color.WHITE)
                .setTextColor(Color.WHITE)
                .setHintTextColor(Color.WHITE)
                .setCloseBtnImageResource(R.drawable.ic_cancel_white)
                .setSearchHintDrawable(R.drawable.ic_search_white);
        search.setOnQueryTextListener(onQueryTextListener);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Null clears the query on the page the search was opened on, if the field is
                // still recorded as visible.
                updateSearch(null, currentFragmentForSearch);
                return true;
            }
        });
        searchEditFrame = search.findViewById(R.id.search_edit_frame);
        searchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.
                OnGlobalLayoutListener() {
            // Per-listener memory so the work below runs only when the field's visibility changes.
            int oldVisibility = -1;

            @Override
            public void onGlobalLayout() {
                // track changes of the search field visibility
                currentSearchVisibility = searchEditFrame.getVisibility();
                if (currentSearchVisibility != oldVisibility) {
                    oldVisibility = currentSearchVisibility;
                    if (currentSearchVisibility == View.VISIBLE) {
                        // Captures the page that will receive query text.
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

    private SearchView.OnQueryTextListener onQueryTextListener =
            new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                    // Text that arrives while the field is hidden is forwarded only when
                    // non-empty.
                    if (currentSearchVisibility == View.VISIBLE || !TextUtils.isEmpty(newText)) {
                        updateSearch(newText, viewPager.getCurrentItem());
                    }
                    return true;
                }

                public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit handling to the SearchView itself.
                        return false;
                    }
                };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (isTagsAvailable) {
                // Only the filter page shows a subtitle; other pages clear it, and nothing changes
                // when there is no filter page.
                setSubTitle(position == FILTERS ? filterFragment.getSubTitle() : null);
            }
            // The flag is cleared first so a marked page reloads exactly once when selected.
            if (isNeedUpdateFragments[position]) {
                isNeedUpdateFragments[position] = false;
                updateFragment(position);
            }
            // Switching pages closes an open search, whose collapse handler clears the query on
            // its original page.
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
        if (isResultUpdated(data) || isResultRemoved(data)) {
            // Updated or removed results go through the diff handler, which runs the base handling
            // and then reloads; a favorite change from details only reloads.
            onPerformDiffUpdatedResult();
        } else if (requestCode == REQUEST_DETAILS && resultCode == 10001 && data.getBooleanExtra("favorite_is_changed", false)) {
            updateFragments();
        }
    }

    private void updateFragment(int position) {
        // Looks the page up through the adapter and casts it; every page this class adds is a
        // NoveltyListFragment.
        NoveltyListFragment fragment = (NoveltyListFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getItem(position);
        fragment.update();
    }

    private void updateSearch(String query, int currentItem) {
        // Acts only while the field is visible and the call comes from the page it was opened on.
        if(currentSearchVisibility == View.VISIBLE && currentItem == currentFragmentForSearch) {
            NoveltyListFragment fragment = (NoveltyListFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getItem(currentItem);
            fragment.updateSearch(query);
        }
    }

    private void setIsNeedUpdateFragments(boolean flag) {
        // Covers all countOfFragments slots, including those for pages that were never added.
        for (int i = 0; i < countOfFragments; i++) {
            isNeedUpdateFragments[i] = flag;
        }
    }

    @Override
    public void updateFragments() {
        // Example: with four pages and page 3 visible, flags become [true, true, true, false];
        // page 3 reloads now and the others when selected.
        setIsNeedUpdateFragments(true);
        isNeedUpdateFragments[viewPager.getCurrentItem()] = false;
        updateFragment(viewPager.getCurrentItem());
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        // Runs the base diff handling, then reloads; pages are not rebuilt here, so the filter and
        // visited tabs stay as onCreate decided.
        super.onPerformDiffUpdatedResult();
        updateFragments();
    }
}
