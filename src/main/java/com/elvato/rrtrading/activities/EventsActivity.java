/*
 * Hosts three EventsListFragment tabs, for all, favourite and past events, in a ViewPager driven
 * by a tab strip, plus a log-in control for private events. Refreshing is lazy: updateFragments
 * marks every tab stale, refreshes the visible one at once, and the page listener refreshes a
 * stale tab when it is selected. A refresh runs on every onResume and whenever a child activity
 * reports an updated or removed result. Logging in through PrivateEventLoginDialog opens
 * EventDetailsActivity for the chosen event.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.EventsCursorAdapter;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.EventsListFragment;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.PrivateEventLoginDialog;

import java.util.ArrayList;
import java.util.List;

public class EventsActivity extends BaseActivity implements EventsCursorAdapter.UpdateFragmentListener {

    /**
     * Tab indices must match the order in which onCreate adds fragments and page titles;
     * countOfFragments sizes the stale-flag array.
     */
    private final int
            FULL =          0,
            FAVORITES =     1,
            PAST =          2,
            countOfFragments = 3;
    private String title;
    private ViewPager viewPager;
    private FragmentPageAdapter mFragmentPageAdapter;
    private ArrayList<BaseFragment> fragments;
    private PagerSlidingTabStrip titles;
    private Button logIn;
    private List<String> pageTitles = new ArrayList<>();
    /**
     * One flag per tab; true means the tab must reload the next time it is selected.
     */
    private boolean[] isNeedUpdateFragments = new boolean[countOfFragments];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String localTitle = getIntent().getStringExtra("title");
        SQLiteDataHelper dataHelper = getHelperInternal(EventsActivity.this);
        try {
            // An empty or absent "title" extra falls back to the look-and-feel title of module 27.
            title = TextUtils.isEmpty(localTitle) ? LFUtils.getTitle(27, dataHelper) : localTitle;
            setTitle(title);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }

        // No tab is stale at start; the first onResume refreshes them.
        setIsNeedUpdateFragments(false);

        // Fragments and titles are added in FULL, FAVORITES, PAST order, matching the index
        // constants.
        fragments = new ArrayList<>();
        fragments.add(new EventsListFragment().setData(EventsListFragment.Mode.FULL));
        fragments.add(new EventsListFragment().setData(EventsListFragment.Mode.FAVORITES));
        fragments.add(new EventsListFragment().setData(EventsListFragment.Mode.PAST));
        pageTitles.add(getString(R.string.title_events));
        pageTitles.add(getString(R.string.tab_favorites));
        pageTitles.add(getString(R.string.tab_past));

        mFragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments, pageTitles);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(mFragmentPageAdapter);
        titles = (PagerSlidingTabStrip) findViewById(R.id.titles);
        titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        titles.setDividerColor(getResources().getColor(R.color.tab_divider));
        titles.setTextColor(getResources().getColor(R.color.tab_text));
        titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
        titles.setViewPager(viewPager);
        // The page listener is registered on the tab strip, not the pager, because the strip is
        // what is attached to the pager here.
        titles.setOnPageChangeListener(pagerListener);
        logIn = (Button) findViewById(R.id.log_in);
        logIn.setOnClickListener(onClickListener);
        findViewById(R.id.log_in_icon).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFragments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both an updated and a removed result lead to the same full refresh.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        updateFragments();
    }

    private void setIsNeedUpdateFragments(boolean isNeed) {
        for (int i = 0; i < countOfFragments; i++) {
            isNeedUpdateFragments[i] = isNeed;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void hideKeyBoard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void updateFragment(int index) {
        // The cast assumes every page is an EventsListFragment, as onCreate sets up.
        FragmentPageAdapter adapter = (FragmentPageAdapter) viewPager.getAdapter();
        ((EventsListFragment) adapter.getItem(index)).update();
    }

    @Override
    public void updateFragments() {
        setIsNeedUpdateFragments(true);
        // Example: with tab 1 visible the flags become [true, false, true], favourites reloads
        // now, and tabs 0 and 2 reload when the user next switches to them.
        isNeedUpdateFragments[viewPager.getCurrentItem()] = false;
        updateFragment(viewPager.getCurrentItem());
    }

    private PrivateEventLoginDialog.Listener privateEventLoginListener = new PrivateEventLoginDialog.Listener() {
        @Override
        public void login(int eventId) {
            hideKeyBoard();
            // The raw "title" extra is passed on, not the fallback title computed in onCreate.
            startActivityForResult(
                    new Intent(EventsActivity.this, EventDetailsActivity.class).
                            putExtra("title", getIntent().getStringExtra("title")).
                            putExtra("event_id", eventId),
                    REQUEST_DETAILS
            );
        }

        @Override
        public void cancel() {
            hideKeyBoard();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.log_in:
                    // The log-in button and its icon open the same dialog with the same listener.
                    new PrivateEventLoginDialog(EventsActivity.this, R.style.PrivateEventLoginDialog, privateEventLoginListener);
                    break;
                case R.id.log_in_icon:
                    new PrivateEventLoginDialog(EventsActivity.this, R.style.PrivateEventLoginDialog, privateEventLoginListener);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            ((View) logIn.getParent()).setVisibility(position == FULL ? View.VISIBLE : View.GONE);
            if (isNeedUpdateFragments[position]) {
                isNeedUpdateFragments[position] = false;
                updateFragment(position);
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.events_activity;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }
}
