/*
 * Shows an event's participants in two swipeable tabs, all and favorites, each a
 * ParticipantsListFragment set up with the event id from the intent. A flag per tab defers
 * refreshes: updateFragments reloads the visible tab at once and marks the others, which reload
 * when the page listener sees them selected. The search action view filters only the tab that was
 * current when its edit frame became visible; switching tabs collapses it, and collapsing sends a
 * null query to that tab. Results from detail screens either start a background check that the
 * event still exists or trigger a plain refresh when a favorite changed.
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
import com.elvato.rrtrading.adapters.ParticipantsCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.ParticipantsListFragment;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.SearchViewStyle;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsActivity extends BaseActivity implements ParticipantsCursorAdapter.UpdateFragmentListener {

    final private int FULL = 0;
    final private int FAVORITES = 1;

    private List<String> pageTitles = new ArrayList<String>();
    private PagerSlidingTabStrip titles;
    private ViewPager viewPager;
    private String title;
    /**
     * Stays -1 until the layout listener first runs, and -1 never equals View.VISIBLE, so search
     * updates are ignored until then.
     */
    private int currentSearchVisibility = -1;
    /**
     * Tab index that search applies to, captured when the search edit frame turns visible.
     */
    private int currentFragmentForSearch = 0;
    private int eventId;
    private int countOfFragments = 2;
    /**
     * One flag per tab, sized from countOfFragments (2) at field initialisation; it must cover
     * every page added in onCreate, or onPageSelected indexes past the end.
     */
    private boolean[] isNeedUpdateFragments = new boolean[countOfFragments];

    private ArrayList<BaseFragment> fragments;

    private View searchEditFrame;
    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String intentTitle = intent.getStringExtra("title");
        // The helper is needed only for the title lookup and is released in finally, even if
        // getTitle throws.
        SQLiteDataHelper dataHelper = getHelperInternal(this);

        try {
            title = TextUtils.isEmpty(intentTitle) ?
                    LFUtils.getTitle(14, dataHelper) : intentTitle;
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }

        setTitle(title);

        setIsNeedUpdateFragments(false);
        // A missing extra gives 0; setData's third argument is true only for a nonzero id, and
        // onPerformDiffUpdatedResult skips the availability query when the id is 0.
        eventId = intent.getIntExtra("event_id", 0);

        fragments = new ArrayList<>();
        fragments.add(new ParticipantsListFragment().setData(ParticipantsListFragment.Mode.FULL,
                eventId,eventId != 0));
        fragments.add(new ParticipantsListFragment().setData(ParticipantsListFragment.Mode.FAVORITES,
                eventId,eventId != 0));
        // The adapter pairs titles with fragments by position, so this order must match the
        // fragments list.
        pageTitles.add(getString(R.string.all));
        pageTitles.add(getString(R.string.tab_favorites));

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles));

        titles = (PagerSlidingTabStrip) findViewById(R.id.titles);
        titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        titles.setDividerColor(getResources().getColor(R.color.tab_divider));
        titles.setTextColor(getResources().getColor(R.color.tab_text));
        titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        // The strip registers itself as the pager's listener, so the activity's listener goes on
        // the strip, which forwards page events to it.
        titles.setViewPager(viewPager);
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
    public int getContentViewId() {
        return R.layout.view_pager_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.participants_activity, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);

        SearchView sv = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchViewStyle.on(sv).setCursorColor(Color.WHITE).setTextColor(Color.WHITE)
                .setHintTextColor(Color.WHITE).setCloseBtnImageResource(R.drawable.ic_cancel_white)
                .setSearchHintDrawable(R.drawable.ic_search_white);
        sv.setOnQueryTextListener(onQueryTextListener);
        // On collapse, a null query goes to the tab captured when search opened; updateSearch
        // still only acts if currentSearchVisibility reads VISIBLE at that moment.
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        ParticipantsActivity.this.updateSearch(null, currentFragmentForSearch);
                        return true;
                    }
                });

        searchEditFrame = sv.findViewById(R.id.search_edit_frame);

        // Visibility is read on each layout pass; oldVisibility starts at -1, so the first pass
        // always counts as a change. Turning visible records the current tab, and turning hidden
        // hides the progress bar.
        searchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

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
        // Update or removal results take priority; the favorite check applies only to
        // REQUEST_DETAILS with result code 10001.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        } else {
            if (requestCode == REQUEST_DETAILS && resultCode == 10001) {
                boolean favoriteIsChanged = data.getBooleanExtra("favorite_is_changed", false);
                if (favoriteIsChanged) {
                    updateFragments();
                }
            }
        }
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit handling to the SearchView itself; filtering happens
            // on every text change instead.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Non-empty text passes this test even while the frame is hidden, but updateSearch
            // still requires visibility, so it is then ignored.
            if (currentSearchVisibility == View.VISIBLE || !TextUtils.isEmpty(s)) {
                updateSearch(s, viewPager.getCurrentItem());
            }
            return true;
        }
    };

    /**
     * Looks up the fragment at this position through the adapter's getItem and asks it to reload.
     */
    private void updateFragment(int currentViewId) {
        FragmentPageAdapter pagerAdapter = ((FragmentPageAdapter) viewPager.getAdapter());
        ParticipantsListFragment fragment =
                (ParticipantsListFragment) pagerAdapter.getItem(currentViewId);
        fragment.update();
    }

    private void updateSearch(String searchString, int currentViewId) {
        // Example: with search opened on tab 0 (currentFragmentForSearch 0), a query arriving for
        // tab 1 is dropped.
        if (currentSearchVisibility == View.VISIBLE && currentViewId == currentFragmentForSearch) {
            FragmentPageAdapter pagerAdapter = ((FragmentPageAdapter) viewPager.getAdapter());
            ParticipantsListFragment fragment =
                    (ParticipantsListFragment) pagerAdapter.getItem(currentViewId);
            fragment.updateSearch(searchString);
        }
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int nextId) {
            // Performs the refresh that updateFragments deferred for this tab, then clears its
            // flag so it runs once.
            if (isNeedUpdateFragments[nextId]) {
                isNeedUpdateFragments[nextId] = false;
                updateFragment(nextId);
            }
            // Collapsing triggers onMenuItemActionCollapse, which clears the filter on the tab the
            // search was opened on.
            if (currentSearchVisibility == View.VISIBLE) {
                MenuItemCompat.collapseActionView(searchItem);
            }
        }
    };

    private void setIsNeedUpdateFragments(boolean isNeedUpdate) {
        for (int i = 0; i < countOfFragments; i++) {
            isNeedUpdateFragments[i] = isNeedUpdate;
        }
    }

    @Override
    public void updateFragments() {
        setIsNeedUpdateFragments(true);
        isNeedUpdateFragments[viewPager.getCurrentItem()] = false;
        updateFragment(viewPager.getCurrentItem());
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // onPostExecute acts only if diffUpdateRun is still true when the background task
        // finishes.
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The background thread takes its own helper reference and releases it in finally,
                // on both the null and the true path.
                SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(
                        ParticipantsActivity.this, SQLiteDataHelper.class);
                try {
                    // null signals that the event is no longer available
                    if (eventId != 0 &&
                            !dataHelper.getPreparedQueries().isEventAvailable(Global.currentLanguage, eventId)) {
                        return null;
                    }
                } finally {
                    if (dataHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
                // Also returned when eventId is 0, since no availability query runs then.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean entityAvailability) {
                super.onPostExecute(entityAvailability);
                if (diffUpdateRun) {
                    // A null result navigates through goToModuleByActionType with action type 27
                    // and clear_top_flag set; true only refreshes the tabs.
                    if (entityAvailability == null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("clear_top_flag", true);
                        ActivityUnits.goToModuleByActionType(27,
                                ParticipantsActivity.this, getConfig(), "", bundle);
                    } else {
                        updateFragments();
                    }
                }
            }
        }.execute();
    }
}
