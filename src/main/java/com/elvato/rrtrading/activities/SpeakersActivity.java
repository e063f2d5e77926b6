/*
 * Shows speakers in a tabbed ViewPager with an all list, a favorites list and, only when the
 * database reports tags as visible for this event, a filter list; each page is a
 * SpeakersListFragment. onCreate reads the title and event id from the intent, queries the
 * database helper once, then builds the pages and the tab strip. A SearchView in the menu sends
 * query text to the page that was current when the search field opened, and a layout listener
 * tracks that page and the field's visibility. Favorite changes and diff updates mark every page
 * stale, refresh the visible page at once and refresh the others when they are selected.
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
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.adapters.SpeakersCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.SpeakersListFragment;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.SearchViewStyle;

import java.util.ArrayList;
import java.util.List;

public class SpeakersActivity extends BaseActivity implements SpeakersCursorAdapter.UpdateFragmentListener {
    /**
     * Page indices in the order onCreate adds the pages; FILTERS is compared with the selected
     * position to decide when the filter fragment's subtitle is shown.
     */
    private final int FULL = 0;
    private final int FAVORITES = 1;
    private final int FILTERS = 2;

    private int eventId;
    private List<String> pageTitles = new ArrayList<>();
    private PagerSlidingTabStrip titles;
    private boolean isTagsAvailable;
    private String title;
    private ViewPager viewPager;
    private FragmentPageAdapter mFragmentPageAdapter;
    private SpeakersListFragment filterFragment;
    private View searchEditFrame;
    /**
     * Starts at -1, which matches no View visibility constant, so nothing is sent to search until
     * the edit frame has been laid out once.
     */
    private int currentSearchVisibility = -1;
    /**
     * Page index recorded when the search field became visible; updateSearch ignores text meant
     * for any other page.
     */
    private int currentFragmentForSearch = 0;
    private int countOfFragments = 3;
    /**
     * One flag per page slot, sized for three even when there is no filter page; true means that
     * page must call update() the next time it is selected.
     */
    private boolean[] isNeedUpdateFragments = new boolean[countOfFragments];
    private MenuItem searchItem;
    private ArrayList<BaseFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String providedTitle = getIntent().getStringExtra("title");
        // 0 means no event, and eventId != 0 is passed as a flag to every query and fragment
        // below.
        eventId = getIntent().getIntExtra("event_id", 0);

        // The helper is released in finally, so it is released even when the title lookup or the
        // tags query throws.
        SQLiteDataHelper dataHelper = getHelperInternal(SpeakersActivity.this);
        try {
            // Falls back to a title stored in the database when the intent has no title or an
            // empty one.
            title = (TextUtils.isEmpty(providedTitle)) ? LFUtils.getTitle(4, dataHelper) : providedTitle;
            setTitle(title);

            isTagsAvailable = dataHelper.getPreparedQueries().tagsIsVisible(4, eventId,
                    eventId != 0, Global.currentLanguage, false);
        } finally {
            if(dataHelper != null) {
                releaseHelperInternal();
            }
        }

        // Pages start with no pending refreshes.
        setIsNeedUpdateFragments(false);

        fragments = new ArrayList<>();
        // Create instances of the speakers list fragments
        fragments.add(new SpeakersListFragment().setData(SpeakersListFragment.Mode.FULL, eventId, eventId != 0));
        fragments.add(new SpeakersListFragment().setData(SpeakersListFragment.Mode.FAVORITES, eventId, eventId != 0));
        // The filter page, when there is one, is always the last, so its title is added in any case.
        pageTitles.add(getString(R.string.all));
        pageTitles.add(getString(R.string.tab_favorites));
        pageTitles.add(getString(R.string.tab_filter));

        // Without tags the adapter gets three titles but only two fragments, and the filter slot
        // at FILTERS stays empty.
        if(isTagsAvailable) {
            filterFragment = new SpeakersListFragment()
                    .setData(SpeakersListFragment.Mode.FILTERS, eventId, eventId != 0);
            fragments.add(filterFragment);
        }

        // The same fragments list is later changed by onPerformDiffUpdatedResult, which then calls
        // notifyDataSetChanged on this adapter.
        mFragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(mFragmentPageAdapter);

        titles = (PagerSlidingTabStrip) findViewById(R.id.titles);
        titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        titles.setDividerColor(getResources().getColor(R.color.tab_divider));
        titles.setTextColor(getResources().getColor(R.color.tab_text));
        titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));

        // Page changes reach pagerListener through the tab strip, which takes over as the pager's
        // listener once setViewPager has run.
        titles.setViewPager(viewPager);
        titles.setOnPageChangeListener(pagerListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.speakers_activity, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchViewStyle.on(searchView)
                .setCursorColor(Color.WHITE)
                .setTextColor(Color.WHITE)
                .setHintTextColor(Color.WHITE)
                .setCloseBtnImageResource(R.drawable.ic_cancel_white)
                .setSearchHintDrawable(R.drawable.ic_search_white);
        searchView.setOnQueryTextListener(onQueryTextListener);
        // Collapsing the search sends null text to the page recorded when search opened, and
        // updateSearch still applies its visibility check.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                updateSearch(null, currentFragmentForSearch);
                return true;
            }
        });

        searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
        // Runs on every layout pass but acts only when the edit frame's visibility changes:
        // becoming visible records the current page as the search target, and being hidden turns
        // off the progress bar.
        searchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int oldVisibility = -1;

            @Override
            public void onGlobalLayout() {
                currentSearchVisibility = searchEditFrame.getVisibility();
                if (currentSearchVisibility != oldVisibility) {
                    oldVisibility = currentSearchVisibility;
                    if (currentSearchVisibility == View.VISIBLE) {
                        currentFragmentForSearch = viewPager.getCurrentItem();
                    } else {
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
        // A diff update that changed or removed data reloads the tag state and refreshes the
        // pages.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }

        //check favorite is changed and update appropriate items in tab
        if (requestCode == REQUEST_DETAILS && resultCode == 10001) {
            if (data.getBooleanExtra("favorite_is_changed", false)) {
                updateFragments();
            }
        }
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Text is forwarded while the search frame is visible or the text is non-empty;
            // updateSearch then also requires the current page to be the one search opened on.
            if (currentSearchVisibility == View.VISIBLE || !TextUtils.isEmpty(newText)) {
                updateSearch(newText, viewPager.getCurrentItem());
            }
            return true;
        }
    };

    /**
     * The cast holds because onCreate and onPerformDiffUpdatedResult only ever add
     * SpeakersListFragment pages.
     */
    private void updateFragment(int position) {
        ((SpeakersListFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getItem(position)).update();
    }

    private void updateSearch(String text, int position) {
        // Example: search opened on page 0 records 0, so text typed while page 0 is current
        // reaches its fragment, while a call for position 1 is dropped.
        if (currentSearchVisibility == View.VISIBLE && position == currentFragmentForSearch) {
            ((SpeakersListFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getItem(position)).updateSearch(text);
        }
    }

    /**
     * Covers all three slots, including the filter slot when no filter page exists.
     */
    private void setIsNeedUpdateFragments(boolean update) {
        for (int i = 0; i < countOfFragments; i++) {
            isNeedUpdateFragments[i] = update;
        }
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The subtitle is only managed when a filter page exists: selecting position 2 shows
            // the filter fragment's subtitle, and any other page clears it.
            if (isTagsAvailable) {
                setSubTitle(position == FILTERS ? filterFragment.getSubTitle() : null);
            }

            // Lazy refresh: a page marked stale by updateFragments is updated once, on its first
            // selection afterwards.
            if (isNeedUpdateFragments[position]) {
                isNeedUpdateFragments[position] = false;
                updateFragment(position);
            }

            // Changing page closes an open search, so a query never carries over to another page.
            if (currentSearchVisibility == View.VISIBLE) {
                MenuItemCompat.collapseActionView(searchItem);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void updateFragments() {
        // Example: with page 1 current the flags become [true, false, true], page 1 updates now,
        // and pages 0 and 2 update when they are next selected.
        setIsNeedUpdateFragments(true);
        isNeedUpdateFragments[viewPager.getCurrentItem()] = false;

        updateFragment(viewPager.getCurrentItem());
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // Checked in onPostExecute before any of the result is applied.
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(SpeakersActivity.this, SQLiteDataHelper.class);
                try {
                    // A null result means the event is no longer available; otherwise the result
                    // is the current tag visibility.
                    if (eventId != 0 && !dataHelper.getPreparedQueries().isEventAvailable(Global.currentLanguage, eventId)) {
                        return null;
                    }
                    return dataHelper.getPreparedQueries().tagsIsVisible(4, eventId,
                            eventId != 0, Global.currentLanguage, false);
                } finally {
                    if (dataHelper != null) {
                        releaseHelperInternal();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                if (diffUpdateRun) {
                    // The event screen is left with clear_top_flag set in the bundle.
                    if (aBoolean == null) { //Event is not available anymore
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("clear_top_flag", true);
                        ActivityUnits.goToModuleByActionType(27, SpeakersActivity.this, SpeakersActivity.this.getConfig(), "", bundle);
                    } else {
                        // Pages change only when tag visibility flipped; the page list then has
                        // two entries, so an appended filter page lands at index 2, which equals
                        // FILTERS.
                        if (aBoolean != isTagsAvailable) {
                            if (aBoolean) {
                                filterFragment = null;
                                filterFragment = new SpeakersListFragment()
                                        .setData(SpeakersListFragment.Mode.FILTERS, eventId, eventId != 0);
                                fragments.add(filterFragment);
                            } else {
                                fragments.remove(filterFragment);
                                setSubTitle(null);
                            }

                            isTagsAvailable = aBoolean;
                            // The tab strip and the adapter are both notified so the tab count and
                            // the page count stay the same.
                            titles.notifyDataSetChanged();
                            mFragmentPageAdapter.notifyDataSetChanged();
                        }
                        // Runs whenever the event is still available, whether or not the filter
                        // page changed.
                        updateFragments();
                    }
                }
            }
        }.execute();
    }

    /**
     * This layout must contain the pager and titles views that onCreate looks up.
     */
    @Override
    public int getContentViewId() {
        return R.layout.view_pager_activity;
    }

    /**
     * No top image, so there is no height for the action bar animation.
     */
    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }
}
