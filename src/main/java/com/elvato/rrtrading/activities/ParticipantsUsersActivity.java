/*
 * Lists users for action type 62, limited to the ID set passed in the "ids" intent extra. onCreate
 * queries tags for those users, and only if any exist does it add a single FILTERS-mode
 * NetworkingUsersFragment to the pager, so the pager holds zero or one page while the refresh
 * flags have three slots. updateFragments reloads the current page and marks the rest for a
 * deferred reload on selection; onStart, detail results and diff updates all call it.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;

import com.astuetz.PagerSlidingTabStrip;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.adapters.NetworkingUsersCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.NetworkingUsersFragment;
import com.elvato.rrtrading.utils.LFUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ParticipantsUsersActivity extends BaseActivity implements NetworkingUsersCursorAdapter.UpdateFragmentListener {

    private final int FULL = 0;
    private final int FAVORITES = 1;
    private final int FILTERS = 2;

    private List<String> pageTitles = new ArrayList<String>();
    private PagerSlidingTabStrip titles;
    private ViewPager viewPager;
    private int countOfFragments = 3;
    /**
     * Three slots although at most one page is created; updateFragment's size check keeps extra
     * slots harmless.
     */
    private boolean[] isNeedUpdateFragments = new boolean[countOfFragments];

    private boolean isTagsAvailable;

    /**
     * Replaced in onCreate by the intent extra, which is null when "ids" was not supplied.
     */
    private HashSet usersIDs = new HashSet();

    private ArrayList<BaseFragment> fragments;

    public static final String ARG_IDS = "ids";

    private NetworkingUsersFragment filterFragment;

    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        usersIDs = (HashSet) intent.getSerializableExtra(ARG_IDS);

        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {
            String intentTitle = intent.getStringExtra("title");
            title = TextUtils.isEmpty(intentTitle) ?
                    LFUtils.getTitle(62, dataHelper) : intentTitle;
            setTitle(title);
            // The tag query for action type 62 over usersIDs decides whether any page exists: a
            // non-empty result sets isTagsAvailable.
            isTagsAvailable = dataHelper.getPreparedQueries().tagsByActionType(62,
                    usersIDs, null, 0, false, Global.currentLanguage, false, false, false).size() != 0;
            setIsNeedUpdateFragments(false);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }

        fragments = new ArrayList<>();
        // Without tags, fragments stays empty and the pager shows no pages.
        if (isTagsAvailable) {
            filterFragment = new NetworkingUsersFragment().setData(NetworkingUsersFragment.Mode.FILTERS, usersIDs);
            fragments.add(filterFragment);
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

    }



    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            boolean showFilterButton = isTagsAvailable;

            // Runs the reload that updateFragments deferred for this page, clearing the flag first
            // so it happens once.
            if (isNeedUpdateFragments[position]) {
                isNeedUpdateFragments[position] = false;
                updateFragment(position);
            }
        }
    };
    @Override
    protected void onStart() {
        // Reloads the visible page every time the activity starts; with no pages, getCurrentItem
        // gives 0 and updateFragment skips it.
        super.onStart();
        updateFragments();
    }

    @Override
    public void updateFragments() {
        setIsNeedUpdateFragments(true);
        isNeedUpdateFragments[viewPager.getCurrentItem()] = false;
        updateFragment(viewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Update or removal results reload the pages directly; otherwise only a favorite change
        // from REQUEST_DETAILS with result code 10001 triggers a refresh.
        boolean isDiffUpdate = isResultUpdated(data) || isResultRemoved(data);
        if (isDiffUpdate) {
            onPerformDiffUpdatedResult();
        } else {
            if (requestCode == REQUEST_DETAILS &&
                    resultCode == 10001) {
                boolean favoriteIsChanged = data.getBooleanExtra("favorite_is_changed", false);
                if (favoriteIsChanged) {
                    updateFragments();
                }
            }
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // No availability check here: the current page reloads and the others are marked.
        updateFragments();
    }

    /**
     * Reads the fragments list directly rather than the adapter, so the bounds check covers
     * positions with no page, e.g. position 0 with an empty list.
     */
    private void updateFragment(int currentViewId) {
        // Without tags no page was added.
        if (currentViewId < fragments.size()) {
            ((NetworkingUsersFragment) fragments.get(currentViewId)).update();
        }
    }

    /**
     * Sets every slot, including those beyond the pages actually created.
     */
    private void setIsNeedUpdateFragments(boolean isNeedUpdate) {
        for (int i = 0; i < countOfFragments; i++) {
            isNeedUpdateFragments[i] = isNeedUpdate;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.view_pager_activity;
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
}
