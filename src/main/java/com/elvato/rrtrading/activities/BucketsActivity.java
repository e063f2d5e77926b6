/*
 * Shows a user's bucket list as two tabs, ongoing and completed, each a BucketsFragment in a
 * ViewPager driven by a PagerSlidingTabStrip. Refreshing is lazy: updateFragments refreshes the
 * visible tab at once and flags the other, which refreshes the next time it is selected. When the
 * list belongs to the current user, an add button opens BucketDetailsActivity, first checking the
 * network and asking for an external login if none is recorded in shared preferences. Results from
 * child screens trigger a refresh and a background check that finishes the activity when the owner
 * no longer exists.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.BucketsFragment;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.interfaces.UpdateFragmentsInterface;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.GetBucketListTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that show buckets
 */
public class BucketsActivity extends BaseActivity implements UpdateFragmentsInterface{

    /**
     * Intent extra holding the owner's user id; it reads as -1 when absent.
     */
    public static final String USER_ID = "user_id";
    public static final String ARG_MY_BUCKETS = "my_buckets";
    private final int ON_GOING = 0;
    private final int COMPLETED = 1;
    private PagerSlidingTabStrip titles;
    private ViewPager viewPager;
    private List<String> pageTitles = new ArrayList<String>();
    private ArrayList<BaseFragment> fragments;
    /**
     * The flag array is sized from this count when the field is initialised. Page indexes are used
     * to index it, so it must match the two fragments added in onCreate.
     */
    private int countOfFragments = 2;
    private boolean[] isNeedUpdateFragments = new boolean[countOfFragments];
    private String title;
    private int userId;
    private boolean isMyBuckets = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleExtra = getIntent().getStringExtra("title");
        userId = getIntent().getIntExtra(USER_ID, -1);

        // Starts with no tab pending a refresh.
        setIsNeedUpdateFragments(false);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            title = TextUtils.isEmpty(titleExtra) ? LFUtils.getTitle(65, helper) : titleExtra;
            setTitle(title);

            // The list counts as the user's own when the stored self id equals the requested user
            // id, or when the caller forces it with ARG_MY_BUCKETS. This decides whether the add
            // button is shown and how the existence check treats a -1 id.
            isMyBuckets = NetworkingUtils.ensureSelfUserExist(helper) == userId
                    || getIntent().getBooleanExtra(ARG_MY_BUCKETS, false);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        // The order of insertion fixes the page indexes (0 for ongoing, 1 for completed), and
        // pageTitles below must be in the same order.
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new BucketsFragment().setMode(BucketsFragment.Mode.ON_GOING, userId, isMyBuckets));
        fragments.add(new BucketsFragment().setMode(BucketsFragment.Mode.COMPLETED, userId, isMyBuckets));

        pageTitles.add(getString(R.string.bucket_tab_ongoing));
        pageTitles.add(getString(R.string.bucket_tab_completed));

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles));

        titles = (PagerSlidingTabStrip) findViewById(R.id.titles);
        titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        titles.setDividerColor(getResources().getColor(R.color.tab_divider));
        titles.setTextColor(getResources().getColor(R.color.tab_text));
        titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        titles.setViewPager(viewPager);
        // The listener is set on the tab strip, which is already bound to the pager, so page
        // selections reach pagerListener.
        titles.setOnPageChangeListener(pagerListener);

        // Only the owner can add goals, so the button stays hidden for other users' lists.
        if (isMyBuckets) {
            Button addNewGoal = (Button) findViewById(R.id.add_new_goal);
            addNewGoal.setVisibility(View.VISIBLE);
            addNewGoal.setOnClickListener(onClickListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragments refresh after every child result, whatever its code; the existence check
        // runs only for update or removal results.
        updateFragments();
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setIsNeedUpdateFragments(boolean value) {
        // Sets the same flag for every tab.
        for (int i = 0; i < countOfFragments; i++) {
            isNeedUpdateFragments[i] = value;
        }
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // The flag is cleared before refreshing, so each pending tab refreshes once on its
            // first selection.
            if (isNeedUpdateFragments[i]) {
                isNeedUpdateFragments[i] = false;
                updateFragment(i);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private void updateFragment(int position) {
        // getItem returns the stored fragment from the list at that position, and the cast relies
        // on both pages being BucketsFragment.
        BucketsFragment fragment = (BucketsFragment) ((FragmentPageAdapter)viewPager.getAdapter()).getItem(position);
        fragment.update();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_new_goal: {
                    // Without a network, a toast is shown and nothing else happens.
                    if (!Network.isNetworkAvailable(BucketsActivity.this)) {
                        Toast.makeText(BucketsActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        SharedPreferences preferences = getSharedPreferences(getPackageName(),
                                Activity.MODE_PRIVATE);
                        // The login state is a flag in the package-named private preferences; when
                        // it is false, the login dialog is shown instead of the goal editor.
                        boolean isExternallyLoggedIn = preferences.getBoolean(
                                "externallyLoggedIn", false);

                        if (isExternallyLoggedIn) {
                            startNewGoalActivity();
                        } else {
                            ExternalLoginDialogFragment dialog = ExternalLoginDialogFragment
                                    .newInstance(true,true);
                            dialog.setListener(new ExternalLoginDialogFragment.OnLoginListener() {

                                @Override
                                public void onSuccess(int userId) {
                                    // The flag is written with commit() before the list task
                                    // starts, so a later tap skips the dialog.
                                    getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE)
                                            .edit().putBoolean("externallyLoggedIn", true)
                                            .commit();
                                    // The task gets the user id reported by the dialog, which
                                    // shadows the field userId. Its result is ignored: when it
                                    // ends, the tabs always refresh and the goal editor always
                                    // opens.
                                    new GetBucketListTask(BucketsActivity.this, userId) {

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);

                                            updateFragments();

                                            startNewGoalActivity();
                                        }
                                    }.execute();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "LOGIN_DIALOG");
                        }
                    }
                }
                break;
            }
        }
    };

    private void startNewGoalActivity() {
        // Passes this screen's title extra on and uses REQUEST_DETAILS, so the editor's result
        // comes back through onActivityResult and refreshes the tabs.
        startActivityForResult(new Intent(BucketsActivity.this, BucketDetailsActivity.class).putExtra("title", getIntent().getStringExtra("title")), REQUEST_DETAILS);
    }


    @Override
    public int getContentViewId() {
        return R.layout.buckets_activity;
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
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        new AsyncTaskCompat<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // With no user id, only a list opened as the user's own stays open; any other list
                // is marked removed and finishes.
                if (userId == -1) {
                    return isMyBuckets;
                }
                return NetworkingUtils.checkIfNetworkingUserExist(BucketsActivity.this, userId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    setResultRemoved();
                    finish();
                }
            }
        }.safeExecute();
    }

    @Override
    public void updateFragments() {
        // All tabs are flagged first, then the current tab is unflagged and refreshed directly.
        // For example, on tab 1 the flags end as [true, false], so tab 0 refreshes when next
        // selected.
        setIsNeedUpdateFragments(true);
        isNeedUpdateFragments[viewPager.getCurrentItem()] = false;
        updateFragment(viewPager.getCurrentItem());
    }
}
