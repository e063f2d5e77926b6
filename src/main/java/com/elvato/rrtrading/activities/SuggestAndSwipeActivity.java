/*
 * Hosts two pages for one user, a suggest-and-swipe page and a matched-users list, in a ViewPager
 * with a tab strip and a count badge over the matches tab. A positive user id must arrive in the
 * intent, or the activity finishes at once. A page that is not shown when a refresh is asked for
 * is flagged in isNeedUpdateFragments and refreshed when it is next selected. Showing the matches
 * tab hides the badge, marks all matches read in the database and broadcasts a badge reset. A
 * matched-users broadcast refreshes the badge and the list and switches to the matches tab.
 */
package com.elvato.rrtrading.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.adapters.NetworkingUsersCursorAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.MatchedUsersListFragment;
import com.elvato.rrtrading.fragments.SuggestAndSwipeFragment;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.MMUserMatchesModel;
import com.elvato.rrtrading.models.mainmodels.MMUserRatingsModel;
import com.elvato.rrtrading.tasks.FetchMMUserRatingsTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class SuggestAndSwipeActivity extends BaseActivity
        implements SuggestAndSwipeFragment.OnCommitSuggestionsListener, NetworkingUsersCursorAdapter.UpdateFragmentListener {
    /**
     * Sizes the pending-refresh flag array and bounds the loops in updateAllTabs and
     * setIsNeedUpdateFragments.
     */
    private static final int N_FRAGMENTS = 2;

    /**
     * Boolean intent extra; true opens the activity on the matches tab.
     */
    public static final String ARG_START_FROM_MATCHES = "show_matches";
    /**
     * Required intent extra with the user whose suggestions and matches are shown.
     */
    public static final String ARG_CURRENT_USER_ID = "current_user_id";

    private int mCurrentUserId;

    private SuggestAndSwipeFragment suggestAndSwipeFragment;
    private MatchedUsersListFragment matchedUsersListFragment;

    private PagerSlidingTabStrip vTitles;
    private ViewPager vPager;

    private List<String> pageTitles;

    /**
     * Page indices, matching the order in which onCreate adds the fragments.
     */
    final private int TAB_SUGGEST_AND_SWIPE = 0;
    final private int TAB_MATCHES = 1;

    private BadgeView matchesBadge;

    /**
     * Pending-refresh flags indexed by page; a true entry makes onPageSelected refresh that page
     * and clear the flag.
     */
    private boolean[] isNeedUpdateFragments = new boolean[N_FRAGMENTS];

    private String commonActivityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        mCurrentUserId = intent.getIntExtra(ARG_CURRENT_USER_ID, -1);
        // Both zero and the -1 default count as a missing id.
        if (mCurrentUserId <= 0) {
            // when current user id is empty
            Toast.makeText(this, "The mandatory arguments ARG_CURRENT_USER_ID is not provided for the Activity", Toast
                    .LENGTH_SHORT)
                    .show();

            finish();
            // Returning here skips all view setup and the receiver registration, which is why
            // onDestroy checks mMatchedRcvRegged before unregistering.
            return ;
        }

        // An empty or absent "title" extra falls back to the title read from the database.
        commonActivityTitle = intent.getStringExtra("title");
        if (TextUtils.isEmpty(commonActivityTitle)) {
            commonActivityTitle = selectActivityTitleFromDB();
        }
        setTitle(commonActivityTitle);

        setIsNeedUpdateFragments(false);

        vTitles = (PagerSlidingTabStrip) findViewById(R.id.titles);
        vPager = (ViewPager) findViewById(R.id.pager);

        List<BaseFragment> fragments = new ArrayList<BaseFragment>(N_FRAGMENTS);
        suggestAndSwipeFragment = SuggestAndSwipeFragment.newInstance(mCurrentUserId, 5);
        fragments.add(suggestAndSwipeFragment);

        matchedUsersListFragment = MatchedUsersListFragment.newInstance(mCurrentUserId);
        fragments.add(matchedUsersListFragment);

        pageTitles = new ArrayList<String>(N_FRAGMENTS);
        vPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles));

        vTitles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        vTitles.setDividerColor(getResources().getColor(R.color.tab_divider));
        vTitles.setTextColor(getResources().getColor(R.color.tab_text));
        vTitles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        // setViewPager reads the pager's adapter to build the tabs, so it must come after
        // setAdapter.
        vTitles.setViewPager(vPager);

        vTitles.setOnPageChangeListener(pagerListener);

        // add a badge over the "Matches" tab
        matchesBadge = new BadgeView(this, ((LinearLayout)vTitles.getChildAt(0)).getChildAt(1));
        matchesBadge.setTextAppearance(this, android.R.style.TextAppearance_Small);
        matchesBadge.setTextColor(getResources().getColor(R.color.badge_text_tab));
        matchesBadge.setBackgroundResource(R.drawable.badge);
        matchesBadge.setBadgePosition(2);
        matchesBadge.setBadgeMargin((int) getResources().getDimension(R.dimen.badge_tab));

        // When this moves the pager to the matches tab, the updateMatchesBadge call below takes
        // its matches branch and marks all matches read instead of showing a count.
        if (intent.getBooleanExtra(ARG_START_FROM_MATCHES, false)) {
            vPager.setCurrentItem(TAB_MATCHES);
        }

        updateMatchesBadge();

        // Registered last, after the pager and badge exist, because onReceive uses both.
        registerReceiver(mMatchedUsersReceiver
                , new IntentFilter(ActivityUnits.buildCustomIntentAction(this, "MATCHED_USERS_NOTIFICATION")));
        mMatchedRcvRegged = true;
    }

    private String selectActivityTitleFromDB() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            return LFUtils.getTitle(55, helper);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag is true only if onCreate got as far as registering; an early finish leaves it
        // false.
        if (mMatchedRcvRegged) {
            unregisterReceiver(mMatchedUsersReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the badge each time the activity returns to the foreground, as matches may
        // have changed meanwhile.
        updateMatchesBadge();
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An updated or removed result refreshes both pages and the badge, then returns before the
        // favorite check below.
        if (
                isResultUpdated(data) || isResultRemoved(data)
                ) {
            onPerformDiffUpdatedResult();
            return ;
        }

        // A details result with code 10001 refreshes the matches page only when its
        // favorite_is_changed extra is true.
        if (requestCode == REQUEST_DETAILS
                && resultCode == 10001) {
            if (data.getBooleanExtra("favorite_is_changed", false)) {
                updateFragments();
            }
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        // The null checks guard calls made while a page reference is not set.
        if (suggestAndSwipeFragment != null) {
            suggestAndSwipeFragment.update();
        }
        updateMatchesBadge();
        if (matchedUsersListFragment != null) {
            matchedUsersListFragment.update();
        }
    }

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
        return R.layout.layout_suggest_and_swipe;
    }

    @Override
    public void onCommitted(int commitedCount) {
        // A positive count only sets the flag, so the matches page refreshes the next time it is
        // selected, even if it is shown now; zero changes nothing.
        if (commitedCount > 0) {
            isNeedUpdateFragments[TAB_MATCHES] = true;
        }
    }

    @Override
    public void onCommitFailed() {

    }

    /**
     * Looks up the page's fragment through the pager's adapter by position.
     */
    private BaseFragment getFragment(int position) {
        return (BaseFragment) ((FragmentPageAdapter) vPager.getAdapter()).getItem(position);
    }

    /**
     * The shown page is refreshed at once; any other page is only flagged. For example, a call
     * with TAB_MATCHES while page 0 is shown sets isNeedUpdateFragments[1], and the refresh runs
     * in onPageSelected(1).
     */
    private void updateFragment(int position) {
        if (vPager.getCurrentItem() == position) {
            switch (position) {
                case TAB_SUGGEST_AND_SWIPE:
                    ((SuggestAndSwipeFragment) getFragment(position)).update();
                    break ;
                case TAB_MATCHES:
                    ((MatchedUsersListFragment) getFragment(position)).update();
                    break;
            }
        } else {
            isNeedUpdateFragments[position] = true;
        }
    }

    /**
     * Refreshes the shown page now and flags the other one.
     */
    public void updateAllTabs() {
        for (int i = 0; i < N_FRAGMENTS; ++i) {
            updateFragment(i);
        }
    }

    private void setIsNeedUpdateFragments(boolean isNeedUpdate) {
        for (int i = 0; i < N_FRAGMENTS; ++i) {
            isNeedUpdateFragments[i] = isNeedUpdate;
        }
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The flag is cleared first; the pager already reports the new position as current, so
            // updateFragment refreshes directly instead of flagging the page again.
            if (isNeedUpdateFragments[position]) {
                isNeedUpdateFragments[position] = false;
                updateFragment(position);
            }

            if (position == TAB_MATCHES) {
                // reset the badge
                matchesBadge.hide();

                // Marks the user's matches read in the database and broadcasts the badge reset.
                readAllMatches();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Doesn't matter
        }
    };

    private void clearModule(final View v) {
        v.setEnabled(false);

        new AsyncTaskCompat<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... currentUserId) {
                SQLiteDataHelper helper = OpenHelperManager.getHelper(SuggestAndSwipeActivity.this, SQLiteDataHelper.class);
                try {
                    try {
                        // Reset past ratings updates
                        FetchMMUserRatingsTask.resetUpdateRatingsTimestamp(SuggestAndSwipeActivity.this);

                        // Delete current matches
                        DeleteBuilder<MMUserMatchesModel, String> deleteBuilderMatches = helper.getMMUserMatchesDAO().deleteBuilder();
                        deleteBuilderMatches.where().eq("this_user", currentUserId[0]);
                        deleteBuilderMatches.delete();

                        // Delete current ratings
                        DeleteBuilder<MMUserRatingsModel, String> deleteBuilderRatings = helper.getMMUserRatingsDAO().deleteBuilder();
                        deleteBuilderRatings.where().eq("this_user", currentUserId[0]);
                        deleteBuilderRatings.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                v.setEnabled(true);
                updateAllTabs();
            }

            @Override
            protected void onCancelled() {
                v.setEnabled(true);
            }
        }.safeExecute(mCurrentUserId);
    }

    /**
     * Does nothing until onCreate has built the badge. On the suggest tab it shows the unviewed
     * count and hides at zero or below, so a count of 3 shows "3". On the matches tab no count is
     * shown and every match is marked read instead.
     */
    public void updateMatchesBadge() {
        if (matchesBadge != null) {
            switch (vPager.getCurrentItem()) {
                case TAB_SUGGEST_AND_SWIPE:
                    SQLiteDataHelper helper = getHelperInternal(this);
                    try {
                        // The count for the fixed argument 55 comes from LFUtils.getBadgeCount,
                        // read through a helper that is released in finally.
                        int notViewedCount = LFUtils.getBadgeCount(55, helper);

                        if (notViewedCount > 0) {
                            matchesBadge.setText(String.valueOf(notViewedCount));
                            matchesBadge.show();
                        } else {
                            matchesBadge.hide();
                        }
                    } finally {
                        if (helper != null) {
                            releaseHelperInternal();
                        }
                    }
                    break ;
                case TAB_MATCHES:
                    // mark all as read while the Matches tab is shown
                    readAllMatches();
                    break ;
            }
        }
    }

    /**
     * Marks the current user's matches read, then broadcasts so that other lists of these content
     * types can reset their badges.
     */
    private void readAllMatches() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            helper.readAllMatches(mCurrentUserId);

            // tell the module lists fragment to update their badges
            Intent intent = new Intent(
                    ActivityUnits.buildCustomIntentAction(this, "reset_badges.receiver.action"));
            // Names the content types whose badges the receivers should reset.
            intent.putExtra("contentTypes", LooknFeelModel.SUGGEST_AND_SWIPE_MODULES);
            sendBroadcast(intent);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Called through the adapter's update listener; it refreshes the matches page now if shown and
     * flags it otherwise.
     */
    @Override
    public void updateFragments() {
        // Skips the update when the adapter returns no fragment at that position.
        if (getFragment(TAB_MATCHES) != null) {
            updateFragment(TAB_MATCHES);
        }
    }

    private boolean mMatchedRcvRegged = false;
    /**
     * Handles the matched-users broadcast registered in onCreate.
     */
    private BroadcastReceiver mMatchedUsersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("FetchMMUserMatches", "SSActivity - Broadcast intent on push. Update fragment");
            updateMatchesBadge();
            // If the matches page is not shown, this only sets its flag; switching to it below
            // makes onPageSelected run the refresh, hide the badge and mark the matches read.
            updateFragment(TAB_MATCHES);

            // Switches only when needed, since selecting the tab that is already shown triggers no
            // page-selected callback.
            if (vPager.getCurrentItem() != TAB_MATCHES) {
                vPager.setCurrentItem(TAB_MATCHES, true);
            }
        }
    };
}
