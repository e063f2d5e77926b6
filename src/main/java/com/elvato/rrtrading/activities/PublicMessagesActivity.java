/*
 * Shows networking messages as tabbed pages (all, favourites, the user's own if registered,
 * search), with a search action and a new-message button. onCreate holds one database helper,
 * released in a finally block, while it checks registration, sets the title, shows a welcome
 * dialog once, clears the unread counter and broadcasts a badge reset. setData fills the fragment
 * and title lists the pager adapter is built from, and it is rerun after a login. Search state
 * comes from a layout listener on the search field, and updateSearch forwards queries only to the
 * page on which search was opened.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.NetworkingMessagesPagesAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.NetworkingListFragment;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.SearchViewStyle;

import java.util.ArrayList;
import java.util.List;

public class PublicMessagesActivity extends BaseActivity {

    /**
     * Fragments and titles are parallel lists with one entry per page at the same index; setData
     * clears and refills these same instances, and the adapter and tab strip are then notified.
     */
    private List<BaseFragment> mPageFragments;
    private List<String> mPageTitles;
    private ViewPager viewPager;
    private NetworkingMessagesPagesAdapter mAdapter;
    private PagerSlidingTabStrip titles;

    private boolean isUserRegistered;

    // Search
    private MenuItem searchItem;
    /**
     * Stays -1 until the layout listener first reads the search edit frame; it is compared with
     * SearchView.VISIBLE to tell whether the search field is open.
     */
    private int currentSearchVisibility = -1;
    private View searchEditFrame;
    /**
     * Page index that was current when the search field last became visible; updateSearch ignores
     * queries for any other page.
     */
    private int currentFragmentForSearch = 0;

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Changes pass when the field is shown or the text is non-empty, but updateSearch
            // still drops them unless search is open on the page where it started.
            if(currentSearchVisibility == SearchView.VISIBLE || !TextUtils.isEmpty(newText)) {
                updateSearch(newText, viewPager.getCurrentItem());
            }
            return true;
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            ((NetworkingListFragment) mPageFragments.get(i)).update();
            // Leaving a page with search open collapses it, and the collapse handler calls
            // updateSearch with a null query for the page the search began on.
            if (currentSearchVisibility == SearchView.VISIBLE) {
                MenuItemCompat.collapseActionView(searchItem);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything in onCreate that needs the database runs inside this try, so the helper is
        // released even if a query throws.
        final SQLiteDataHelper helper = getHelperInternal(this);
        String titleString = getIntent().getStringExtra("title");
        try {
            // ensureSelfUserExist returns -1 when there is no own user; this must run before
            // setData, which uses it to decide whether the MY page exists.
            isUserRegistered = NetworkingUtils.ensureSelfUserExist(helper) != -1;
            // A title passed in the intent wins; otherwise it is looked up through LFUtils.
            if(TextUtils.isEmpty(titleString))
                titleString = LFUtils.getTitle(61, helper);
            setTitle(titleString);

            // Show welcome message
            SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // The key is written even when no welcome label is found, so the dialog is tried only
            // on the first opening while the key is absent.
            if(!sharedPref.contains("firsttime")) {
                List<LabelsModel> messages = helper.getLabelsDao().queryForEq("key", "Connect_Welcome_Message");
                if (!messages.isEmpty()) {
                    new AlertDialog.Builder(this)
                            .setTitle(titleString)
                            .setMessage(messages.get(0).getTitle())
                            .setPositiveButton(R.string.ok, null).show();
                }
                sharedPref.edit().putBoolean("firsttime", true).commit();
            }

            // Opening this screen resets the unread counter in the config row with id 0 and writes
            // the row back.
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);
            configModel.setConnectUnreadMessages(0);
            helper.getConfigDAO().createOrUpdate(configModel);
            // Receivers of this app-scoped action are told to clear badges for the CONNECT_MODULES
            // content types.
            Intent intent = new Intent(ActivityUnits.buildCustomIntentAction(this, "reset_badges.receiver.action"));
            intent.putExtra("contentTypes", LooknFeelModel.CONNECT_MODULES);
            sendBroadcast(intent);

        } finally {
            if(helper != null) {
                releaseHelperInternal();
            }
        }

        viewPager = (ViewPager) findViewById(R.id.pages);
        titles = (PagerSlidingTabStrip) findViewById(R.id.titles);
        titles.setOnPageChangeListener(pagerListener);
        Button newMessage = (Button) findViewById(R.id.new_message);
        newMessage.setTextColor(getResources().getColor(R.color.black));
        newMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper is taken again per click because registration can change after
                // onCreate; the finally block releases it.
                final SQLiteDataHelper helper = getHelperInternal(PublicMessagesActivity.this);
                try {
                    isUserRegistered = NetworkingUtils.ensureSelfUserExist(helper) != -1;
                    if(!isUserRegistered) {
                        // On successful login the user is marked registered, the flag is stored,
                        // the pages are rebuilt so MY appears, the adapter and strip are
                        // refreshed, and the new-message screen opens; cancelling opens nothing.
                        ExternalLoginDialogFragment f = ExternalLoginDialogFragment.newInstance(true, true);
                        f.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
                            @Override
                            public void onSuccess(int userId) {
                                isUserRegistered = true;
                                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                                        .putBoolean("externallyLoggedIn", true).commit();
                                // Must run before the notify calls, since it refills the lists the
                                // adapter and strip read.
                                setData();
                                mAdapter.notifyDataSetChanged();
                                titles.notifyDataSetChanged();
                                startNewMessageActivity();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        f.show(getSupportFragmentManager(), "LOGIN_DIALOG");
                    } else
                        startNewMessageActivity();
                } finally {
                    if(helper != null)
                        releaseHelperInternal();
                }
            }
        });

        titles.setBackgroundColor(getResources().getColor(R.color.tab_background));
        titles.setDividerColor(getResources().getColor(R.color.tab_divider));
        titles.setTextColor(getResources().getColor(R.color.tab_text));
        titles.setIndicatorColor(getResources().getColor(R.color.tab_indicator));

        // Runs after isUserRegistered is set in the try block above, and the adapter is built only
        // once the lists exist.
        setData();
        mAdapter = new NetworkingMessagesPagesAdapter(getSupportFragmentManager(), mPageFragments, mPageTitles);
        viewPager.setAdapter(mAdapter);
        titles.setViewPager(viewPager);
    }

    /**
     * Page order is ALL, FAVORITE, MY (only when registered), SEARCH, giving 3 or 4 pages, so
     * SEARCH sits at index 2 or 3. Each fragment gets an empty title to keep both lists the same
     * size.
     */
    private void setData() {
        if(mPageFragments == null) {
            mPageFragments = new ArrayList<>();
            mPageTitles = new ArrayList<>();
        } else {
            mPageFragments.clear();
            mPageTitles.clear();
        }

        mPageFragments.add(NetworkingListFragment.newInstance(NetworkingListFragment.NetworkingListType.ALL));
        mPageTitles.add("");
        mPageFragments.add(NetworkingListFragment.newInstance(NetworkingListFragment.NetworkingListType.FAVORITE));
        mPageTitles.add("");
        if(isUserRegistered) {
            mPageFragments.add(NetworkingListFragment.newInstance(NetworkingListFragment.NetworkingListType.MY));
            mPageTitles.add("");
        }
        mPageFragments.add(NetworkingListFragment.newInstance(NetworkingListFragment.NetworkingListType.SEARCH));
        mPageTitles.add("");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.public_messages_activity, menu);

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
        // Expanding is always allowed; collapsing asks updateSearch to clear the query on the page
        // where search was opened.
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
        // Each layout pass reads the edit frame's visibility. On a change to visible it records
        // the current page, and on any other change it hides the progress bar. oldVisibility
        // starts at -1, so the first pass always counts as a change.
        searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
        searchEditFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int oldVisibility = -1;

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                currentSearchVisibility = searchEditFrame.getVisibility();
                if(currentSearchVisibility != oldVisibility) {
                    oldVisibility = currentSearchVisibility;
                    if(currentSearchVisibility == SearchView.VISIBLE)
                        currentFragmentForSearch = viewPager.getCurrentItem();
                    else
                        updateProgressBarVisibility(false);
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void startNewMessageActivity() {
        // The intent's own title extra, which may be null, is passed on, with request code 0.
        startActivityForResult(new Intent(PublicMessagesActivity.this, NetworkingNewMessageActivity.class)
                .putExtra("title", getIntent().getStringExtra("title")), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pages are refreshed only when the child screen reports an update or a removal.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        // Only the current page is refreshed here; other pages refresh when selected through
        // onPageSelected.
        BaseFragment f = mPageFragments.get(viewPager.getCurrentItem());
        if (f != null) {
            ((NetworkingListFragment) f).update();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.networking_messages;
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

    private void updateSearch(String searchQuery, int currentFragmentToSearch) {
        // Example: search opened on page 1 sets currentFragmentForSearch to 1, so typing on page 1
        // filters that fragment. A call for page 2 does nothing, and neither does any call while
        // the field is hidden.
        if(currentSearchVisibility == SearchView.VISIBLE && currentFragmentToSearch == currentFragmentForSearch) {
            ((NetworkingListFragment) ((NetworkingMessagesPagesAdapter) viewPager.getAdapter()).getItem(currentFragmentToSearch)).updateSearch(searchQuery);
        }
    }
}
