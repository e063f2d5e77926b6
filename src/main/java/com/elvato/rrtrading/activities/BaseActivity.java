/*
 * Builds the common screen frame shared by the app's activities: a toolbar used as the action bar,
 * an optional cross-app navigation drawer, and colors read from the local database. onCreate
 * builds the view tree and reads the config and colors. onPostCreate finds the drawer and scroll
 * views, starts loading the drawer tree and registers the badge receiver. onStart and onStop pair
 * the diff-update receiver and trigger the periodic update check. Each database use borrows the
 * reference-counted ORMLite helper and releases it in a finally block, while one extra borrow held
 * in the helper field lasts from onCreate to onDestroy.
 */
package com.elvato.rrtrading.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.syrovex.doubler.ui.activities.BaseDispatchTouchActivity;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.ConnectUserRelatedDataLoader;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.holders.TreeItemHolder;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.AttachInBeaconDeviceToUserTask;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.elvato.rrtrading.tasks.SelectCrossNavItemsTask;
import com.elvato.rrtrading.utils.AbUtils;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.NotifyingScrollView;
import com.elvato.rrtrading.widgets.treeview.TreeNode;
import com.elvato.rrtrading.widgets.treeview.TreeView;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Subclasses must supply their layout id through getContentViewId instead of calling
 * setContentView, and must choose whether the action bar hides over a scrolling header.
 */
public abstract class BaseActivity extends BaseDispatchTouchActivity {

    /**
     * Result codes passed to setResult by setResultUpdated and setResultRemoved; callers can also
     * test the matching extras with isResultUpdated and isResultRemoved.
     */
    public static final int RESULT_CODE_UPDATED = 341;
    public static final int RESULT_CODE_REMOVED = 342;

    public static final int REQUEST_DETAILS = 10001;
    public static final int REQUEST_ENABLE_BT = 10002;
    public static final int REQUEST_PERMISSION = 2018;

    public static final String ARG_CLEAR_TOP = "clear_top_flag";
    public static final String ARG_FROM_AUCTIONS = "from_auctions";
    public static final String ARG_FAVORITE_IS_CHANGED = "favorite_is_changed";
    public static final String ARG_FROM_SEARCH_BY_TAG = "from_search_by_tag";
    public static final String ARG_CHECKED_TAGS_IDS = "checked_tags_ids";
    public static final String ARG_FILTER_MODE = "filter_mode";
    public static final String ARG_TITLE = "title";
    public static final String ARG_RESULT_UPDATE = "result_update";
    public static final String ARG_RESULT_REMOVED = "result_removed";
    public static final String ARG_EVENT_ID = "event_id";
    public static final String ARG_DEVICE_ID = "device_id";
    public static final String ARG_ID = "id";

    /**
     * Each action is passed through ActivityUnits.buildCustomIntentAction before it is registered,
     * so receivers match the built string rather than this raw value.
     */
    public static final String ACTION_DIFF_UPDATE = "diff_update.receiver.action";
    public static final String ACTION_UPDATE_BADGES = "reset_badges.receiver.action";
    public static final String ACTION_UPDATE_HAMBURGER_MENU = "hamburger_menu.receiver.action";

    /**
     * Static, so it is shared by every BaseActivity instance: onResume sets it and onPause clears
     * it, and it reflects whichever instance changed it last.
     */
    public static boolean isActive;
    /**
     * Holds the last intent given to setResult, so getResultIntent can return it; null until
     * setResultUpdated or setResultRemoved runs.
     */
    private Intent mResultIntent = null;

    private Handler handler;
    /**
     * Config row with id 0, read in onCreate; when null, the language setup and the diff update in
     * checkUpdate are skipped.
     */
    private ConfigModel config;

    /**
     * Replaced on every updateActionBarColor call, so the scroll listener always fades the
     * drawable the action bar currently shows.
     */
    private Drawable mActionBarBackgroundDrawable;
    /**
     * Starts as the look-and-feel color and is replaced by an event color when
     * changeActionBarColorForEvent finds one.
     */
    private int actionBarBgColor;

    /**
     * Target of the info menu item, filled by onCreateOptionsMenu; -1 and null mean no visible
     * page was found.
     */
    private int infoContentPageId = -1;
    private String infoContentPageTitle = null;

    private DiffUpdateResultReceiver mDiffUpdateResultReceiver;

    // cross app navigation menu
    private DrawerLayout mDrawerLayout;
    private LinearLayout drawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Non-null only while a load of the drawer tree is pending; onPostExecute clears it, and both
     * onBackPressed and the menu-update broadcast cancel it.
     */
    private SelectCrossNavItemsTask mSelCrossNavTask;
    /**
     * Computed once in onCreate; when false, no drawer layout is inflated, no drawer views are
     * looked up and the badge receiver is never registered.
     */
    private boolean useNavDrawer;
    private ProgressBar progressBar;
    private HamburgerBadgeResetReceiver mResetBadgeReceiver;
    /**
     * Makes onDestroy unregister the badge receiver only after onPostCreate has actually
     * registered it.
     */
    private boolean mResetBadgeReceiverRegistered = false;
    /**
     * Tree produced by the last finished SelectCrossNavItemsTask; badge updates are ignored while
     * it is null.
     */
    private TreeView treeView;
    private FrameLayout treeContainer;
    private View userProfile;
    private View settings;
    /**
     * Copied from the action bar look-and-feel color before any event override, so the drawer
     * keeps the base color.
     */
    private int drawerBgColor;

    protected boolean diffUpdateRun = false;
    /**
     * Lifetime helper borrowed by getHelper; it is released and cleared in onDestroy.
     */
    private SQLiteDataHelper helper;

    /**
     * Layout resource for the screen; onCreate builds the frame only when this is greater than
     * zero.
     */
    public abstract int getContentViewId();

    /**
     * When true, the toolbar overlays the content and fades in on scroll, and the layout must
     * contain a NotifyingScrollView with id R.id.scroll, otherwise onPostCreate throws.
     */
    public abstract boolean isHidingActionBar();

    /**
     * Height in pixels of the header that the action bar fades over; -1 turns the fade off.
     */
    public abstract int getTopImageHeightForAbAnimation();

    public abstract boolean isSomeDetailsActivity();

    /**
     * When true, onCreate installs ViewUtils' keyboard hider on the root content view.
     */
    protected boolean hideKeyboard() {
        return true;
    }

    public boolean isCrossNavigationProhibited() {
        return false;
    }

    /**
     * Both single-argument setContentView overrides throw, so subclasses cannot bypass the frame
     * built in onCreate; onCreate itself installs the frame with the two-argument overload.
     */
    @Override
    public void setContentView(int layoutResID) {
        throw new RuntimeException("You must not use this method for activities derived from BaseDispatchTouchActivity. Provide pointer to a content via getContentViewId() instead.");
    }

    @Override
    public void setContentView(View view) {
        throw new RuntimeException("You must not use this method for activities derived from BaseDispatchTouchActivity. Provide pointer to a content via getContentViewId() instead.");
    }

    /**
     * Order matters here: the content view and toolbar must exist before getSupportActionBar is
     * used, and the language must be chosen before later resource lookups. With prefs empty, a
     * device language of "de" and available languages {en, fr}, the config's default language is
     * used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held for the activity's life (as the ORMLite base did), so open cursors outlive each borrow.
        getHelper();
        // A second borrow for this method only, released in the finally block, separate from the
        // lifetime borrow taken just above.
        SQLiteDataHelper db = getHelperInternal(this);
        try {
            // Coloring the status bar needs API 21 and the flag that lets the window draw behind
            // system bars.
            if (Build.VERSION.SDK_INT >= 21) {
                final Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(LFUtils.getStatusBarColor(db));
            }

            // just a help variable to not execute complex flow manipulation with the parts of checking if application is applicable for cross navigation
            useNavDrawer = AbUtils.checkCrossNavigationApplicable(this);

            // receiver for the navigation items badges and the navigation menu updates
            mResetBadgeReceiver = new HamburgerBadgeResetReceiver();
            final int res = getContentViewId();
            final LayoutInflater inflater = LayoutInflater.from(this);
            // When the id is zero or negative, no frame or toolbar is installed, so later action
            // bar setup depends on the theme alone.
            if (res > 0) {
                final View content;
                if (!useNavDrawer) {
                    super.setContentView(res);
                    content = inflater.inflate(res, null, false);
                } else {
                    // With the drawer, the drawer layout becomes the content root and the subclass
                    // layout goes inside its content_frame child, filling it.
                    mDrawerLayout = (DrawerLayout) inflater.inflate(R.layout.activity_nav_drawer, null, false);
                    content = mDrawerLayout;
                    final View transparentContent = inflater.inflate(res, null, false);
                    ViewGroup content_frame = (ViewGroup) mDrawerLayout.findViewById(R.id.content_frame);
                    content_frame.
                            addView(transparentContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // use the toolbar as the action bar
                View toolbar = inflater.inflate(R.layout.my_toolbar, null, false);
                // The toolbar becomes the support action bar only when the inflated root really is
                // a Toolbar; otherwise progressBar stays null and updateProgressBarVisibility does
                // nothing.
                if (toolbar instanceof Toolbar) {
                    progressBar = (ProgressBar) toolbar.findViewById(R.id.progress);
                    setSupportActionBar((Toolbar) toolbar);
                }

                final ViewGroup container;
                // A FrameLayout stacks the toolbar after the content, so it is drawn on top of the
                // content's upper edge instead of pushing it down.
                if (isHidingActionBar()) {
                    // The extra right padding keeps the progress spinner clear of the edge while
                    // the toolbar floats over the content.
                    if (progressBar != null) {
                        progressBar.setPadding(0, 0, (int) getResources().getDimension(R.dimen.base_margin), 0);
                    }
                    FrameLayout frameLayout = new FrameLayout(this);
                    container = frameLayout;

                    frameLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    frameLayout.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                    frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                } else {
                    // A vertical LinearLayout puts the toolbar above the content; subclasses can
                    // leave the toolbar out by returning false from shouldAddActionBar.
                    LinearLayout linearLayout = new LinearLayout(this);
                    container = linearLayout;
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    if (shouldAddActionBar()) {
                        linearLayout.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    linearLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Created on the main thread in onCreate, so work posted through getHandler runs on
            // that thread.
            handler = new Handler();

            // Set default resources language
            config = db.getConfigDAO().queryForId(0);
            if (config != null) {
                // An empty or missing "app_language" preference falls back to the device locale's
                // language.
                final String prefLang = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("app_language", "");
                String lang;
                if (TextUtils.isEmpty(prefLang)) {
                    lang = Locale.getDefault().getLanguage();
                } else {
                    lang = prefLang;
                }

                // If the language isn't among the available ones, the default language from the config is used
                Global.currentLanguage = Global.availableLanguages.contains(lang) ? lang : config.getDefaultLanguage();
                // Set the currently used resources collection according to the currently selected language
                ViewUtils.setDefaultResourceLanguage(this, Global.currentLanguage);

                // Report the current language to the server
                ViewUtils.checkAndSendCurrentLanguageToServer(this, Global.currentLanguage);
            }

            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                Drawable homeDrawable = getResources().getDrawable(R.drawable.ic_ab_back);

                ab.setDisplayHomeAsUpEnabled(true);
                // The look-and-feel color is looked up by the string form of the ACTION_BAR
                // constant.
                final String key = String.valueOf(LooknFeelModel.ACTION_BAR);
                actionBarBgColor = db.getPreparedQueries().getLooknFeelColor(key, 1);
                drawerBgColor = actionBarBgColor;

                // Runs after the base color is read, so an event color, when found, overrides it
                // before updateActionBarColor paints it.
                changeActionBarColorForEvent();

                // with a hidden action bar, the icon is transparent and the back drawable is used as home indicator
                if (isHidingActionBar()) {
                    // In overlay mode the app icon is made transparent and the back arrow is used
                    // as the up indicator.
                    ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                    ab.setHomeAsUpIndicator(homeDrawable);
                }

                updateActionBarColor(ab);

                // hook the drawer toggle to the action bar when the navigation drawer is used
                if (mDrawerLayout != null) {
                    // The toggle is created only when the drawer layout was inflated; its zero
                    // description ids mean no accessibility strings are given.
                    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0);
                    mDrawerToggle.setDrawerIndicatorEnabled(true);

                    if (isHidingActionBar()) {
                        mDrawerToggle.setHomeAsUpIndicator(homeDrawable);
                    }
                    // The toggle listens to the drawer so its indicator follows drawer slides and
                    // open or close events.
                    mDrawerLayout.setDrawerListener(mDrawerToggle);
                    ab.setHomeButtonEnabled(true);
                }
            }

            if (hideKeyboard()) {
                ViewUtils.setUpKeyBoardHider(findViewById(android.R.id.content), this);
            }

            // Image utilities are initialised on every activity creation, after the view setup.
            ImageUtils.init(this);
            AsyncImageLoader.init(this);
        } finally {
            // Pairs with getHelperInternal above, so the helper reference count returns to the
            // lifetime borrow alone.
            if(db != null){
                releaseHelperInternal();
            }
        }
    }

    /**
     * Releases the lifetime helper borrow taken by getHelper in onCreate, and clears the field so
     * a second release cannot happen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            releaseHelperInternal();
            helper = null;
        }

        // only in case we have receiver assigned and registered - we have to unreg it
        if (useNavDrawer && mResetBadgeReceiver != null && mResetBadgeReceiverRegistered) {
            // Unregistering a receiver that was never registered throws, which is why the
            // registered flag is checked first.
            unregisterReceiver(mResetBadgeReceiver);
        }
    }

    protected boolean shouldAddActionBar() {
        return true;
    }

    /**
     * Finds the look-and-feel table key whose entry has this class's simple name as its second
     * element; returns -1 when no entry matches.
     */
    private int getActionType() {
        String sActivityName = this.getClass().getSimpleName();
        for (Map.Entry<Integer, String[]> v : LooknFeelModel.TABLE.entrySet()) {
            if (v.getValue()[1].equals(sActivityName)) {
                return v.getKey();
            }
        }
        return -1;
    }

    /**
     * The info item is shown only when the first content page whose code equals this activity's
     * action type is visible; that page's id and title are then kept for onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuItem infoPage = menu.findItem(R.id.action_info);
        if (infoPage != null) {
            SQLiteDataHelper db = getHelperInternal(this);
            try {
                // When getActionType returns -1, the query looks for pages with code -1.
                List<ContentPageModel> pages = db.getContentPagesDAO().queryForEq("code", getActionType());
                if (pages.size() > 0 && pages.get(0).isVisible()) {
                    infoContentPageId = pages.get(0).getId();
                    infoContentPageTitle = pages.get(0).getTitle();
                    infoPage.setVisible(true);
                } else {
                    infoContentPageId = -1;
                    infoContentPageTitle = null;
                    infoPage.setVisible(false);
                }
            } finally {
                if(db != null){
                    releaseHelperInternal();
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after onCreate has installed the frame, so findViewById can reach the scroll view and
     * the drawer views here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (isHidingActionBar()) {
            final View candidate = findViewById(R.id.scroll);
            // The overlay fade depends on scroll callbacks, so any other container is rejected at
            // startup.
            if (candidate == null || !(candidate instanceof NotifyingScrollView)) {
                throw new IllegalStateException("For this activity content must be inside NotifyingScrollView container with the id= R.id.scroll");
            } else {
                NotifyingScrollView scrollView = (NotifyingScrollView) candidate;
                scrollView.setOverScrollEnabled(false);
                scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                        if (getTopImageHeightForAbAnimation() != -1) {
                            // Fade range is the header height minus the action bar height, floored
                            // at zero.
                            final int max = Math.max(getTopImageHeightForAbAnimation() - getSupportActionBar().getHeight(), 0);
                            // Clamps the scroll offset into [0, max] and scales it to [0, 1]. For
                            // example, a header of 600, a bar of 150 and t = 225 give max = 450,
                            // value = 0.5 and alpha = 127; t of 450 or more gives 255.
                            float value = max == 0 ? 0 : (float) Math.min(Math.max(t, 0), max) / max;
                            int alpha = (int) (value * 255);
                            mActionBarBackgroundDrawable.setAlpha(alpha);
                        }
                    }
                });
            }
        }

        // The drawer views come from activity_nav_drawer, so they exist only when onCreate
        // inflated that layout.
        if (useNavDrawer) {
            drawer = (LinearLayout) findViewById(R.id.left_drawer);
            treeContainer = (FrameLayout) findViewById(R.id.tree);
            userProfile = findViewById(R.id.user_profile);
            userProfile.setOnClickListener(onClickListener);
            settings = findViewById(R.id.settings);
            settings.setOnClickListener(onClickListener);

            drawer.setBackgroundColor(drawerBgColor);
            // With a visible toolbar above the drawer, the drawer's top padding is set to zero.
            if (!isHidingActionBar()) {
                // adapt the drawer padding in case the top action bar appears over it
                drawer.setPadding(drawer.getPaddingLeft(), 0, drawer.getPaddingRight(), drawer.getPaddingBottom());
            }

            // load the cross navigation items
            mSelCrossNavTask = new SelectCrossNavItemsTask(this, treeContainer, drawer, userProfile, settings) {
                // On completion, the new tree is kept for badge updates and the field is cleared
                // so later cancels skip a finished task.
                @Override
                protected void onPostExecute(TreeView result) {
                    super.onPostExecute(result);
                    treeView = result;
                    mSelCrossNavTask = null;
                }
            };
            mSelCrossNavTask.safeExecute();

            // A single receiver serves both badge resets and full menu reloads; the actions are
            // built the same way the receiver later matches them.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ActivityUnits.buildCustomIntentAction(this, ACTION_UPDATE_BADGES));
            intentFilter.addAction(ActivityUnits.buildCustomIntentAction(this, ACTION_UPDATE_HAMBURGER_MENU));

            registerReceiver(mResetBadgeReceiver, intentFilter);
            mResetBadgeReceiverRegistered = true;
        }

        // Syncs the hamburger indicator with the drawer state restored by onRestoreInstanceState.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to each attached fragment, so fragments that started activities
        // through the activity still get their results.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null) { // just in case
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Passes the title through ViewUtils.getTitle with a borrowed helper before showing it;
     * setTitleWithoutChanges shows the string as given.
     */
    public void setTitle(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            SQLiteDataHelper db = getHelperInternal(this);
            try {
                ab.setTitle(ViewUtils.getTitle(title, db));
            } finally {
                if(db != null){
                    releaseHelperInternal();
                }
            }
        }
    }

    public void setTitleWithoutChanges(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * A new diff-update receiver is registered on every start and dropped in onStop, so updates
     * are only reported while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mDiffUpdateResultReceiver = new DiffUpdateResultReceiver();
        registerReceiver(mDiffUpdateResultReceiver, new IntentFilter(ActivityUnits.buildCustomIntentAction(this, ACTION_DIFF_UPDATE)));
        // Runs on every start, so returning to any activity can trigger the periodic update.
        checkUpdate();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mDiffUpdateResultReceiver != null) {
            unregisterReceiver(mDiffUpdateResultReceiver);
            mDiffUpdateResultReceiver = null;
        }
    }

    /**
     * Clears event and push links, makes sure the local self user exists, then when online sends
     * pending poll votes and attaches the user to an in-beacon device once. Afterwards it starts a
     * diff update if a config exists, no update is running and the last one was over three minutes
     * ago.
     */
    private void checkUpdate() {
        SQLiteDataHelper db = getHelperInternal(this);
        try {
            db.getPreparedQueries().deleteAllConnectionBetweenEventsAndPush(this);

            // -1 means no self user is available; vote upload and device attaching are skipped in
            // that case.
            int selfID = NetworkingUtils.ensureSelfUserExist(db);

            if (Network.isNetworkAvailable(this)) {
                if (selfID != -1) {
                    //upload votes to the server, that had not been sent in the previous time
                    db.getPreparedQueries().sendNotSendPollsToServer(this, selfID);

                    // The preference flag makes the attach task run until one attempt succeeds; a
                    // false result leaves the flag unset so the next start tries again.
                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("user_attach_in_beacon_device", false)) {
                        new AttachInBeaconDeviceToUserTask(this, selfID) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                if (result) {
                                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("user_attach_in_beacon_device", true).commit();
                                }
                            }
                        }.execute();
                    }
                }

            }
        } finally {
            if(db != null){
                releaseHelperInternal();
            }
        }

        // isUpdateRun and lastUpdateTime are static on DiffUpdateTask, so the throttle is shared
        // by every activity instance.
        if (config != null && !DiffUpdateTask.isUpdateRun) {
            long currentTime = System.currentTimeMillis();
            // 3 * 60 * 1000 = 180000 ms; an update finished 2 minutes ago is skipped, one finished
            // 4 minutes ago is run again.
            if ((currentTime - DiffUpdateTask.lastUpdateTime) > 3 * 60 * 1000L) {
                Log.d(this.getClass().getSimpleName(), "Time to update");
                DiffUpdateTask diffUpdateTask = new DiffUpdateTask(this, DiffUpdateTask.Mode.DIFF_UPDATE, "", null, false, false) {

                    @Override
                    protected void onPostExecute(UpdateResult result) {
                        super.onPostExecute(result);
                        // isDestroyed exists only after JELLY_BEAN, so older versions check
                        // isFinishing alone before the user-related data loading starts.
                        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || !isDestroyed()) && !isFinishing()) {
                            ConnectUserRelatedDataLoader.getInstance().startLoading(BaseActivity.this);
                        }
                    }
                };
                diffUpdateTask.execute();
            } else {
                Log.d(this.getClass().getSimpleName(), "Too early for update");
            }
        } else {
            Log.d(this.getClass().getSimpleName(), "Diff update is running or config === null");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the home button opens the drawer while its
        // indicator is enabled, and falls through to back navigation otherwise.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_info:
                // Uses the page id and title stored by onCreateOptionsMenu.
                ActivityUnits.showContentPageById(this, infoContentPageId, infoContentPageTitle, true, null);
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // reset the diff update flag
        diffUpdateRun = false;

        // Back first closes an open drawer; only when it is closed does it cancel a pending drawer
        // load and leave the screen.
        if (mDrawerLayout != null && drawer != null && mDrawerLayout.isDrawerVisible(drawer)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (mSelCrossNavTask != null) {
                mSelCrossNavTask.cancel(true);
                mSelCrossNavTask = null;
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncing again on resume keeps the indicator right after the drawer changed while paused.
        isActive = true;
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }

    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag already reads false while the pause runs.
        isActive = false;
        super.onPause();
    }


    /**
     * Resolves the resource string and goes through setTitle(String), so ids get the same
     * database-backed lookup.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void setSubTitle(String subTitle) {
        ActionBar ab = getSupportActionBar();
        // Subtitles need HONEYCOMB or later; on older versions the call is ignored.
        if (ab != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ab.setSubtitle(subTitle);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public ConfigModel getConfig() {
        return config;
    }

    public int getActionBarBgColor() {
        return actionBarBgColor;
    }

    public void updateProgressBarVisibility(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every borrow through this method must be matched by one releaseHelperInternal call, because
     * the helper manager counts references.
     */
    public SQLiteDataHelper getHelperInternal(Context context) {
        return OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
    }

    public void releaseHelperInternal() {
            OpenHelperManager.releaseHelper();
    }

    /**
     * The helper kept for the life of the activity: taken in onCreate, released in onDestroy.
     */
    public SQLiteDataHelper getHelper() {
        if (helper == null) {
            helper = getHelperInternal(this);
        }
        return helper;
    }

    /**
     * Called by the diff-update receiver; subclasses can override it to react differently to a
     * finished update.
     */
    protected void onPerformDiffUpdatedResult() {
        setResultUpdated();
    }

    public void setResultUpdated() {
        // Each call replaces the stored intent, so only the last of setResultUpdated and
        // setResultRemoved is returned to the caller.
        mResultIntent = new Intent().putExtra(ARG_RESULT_UPDATE, true);
        setResult(RESULT_CODE_UPDATED, mResultIntent);
    }

    public void setResultRemoved() {
        mResultIntent = new Intent().putExtra(ARG_RESULT_REMOVED, true);
        setResult(RESULT_CODE_REMOVED, mResultIntent);
    }

    public Intent getResultIntent() {
        return mResultIntent;
    }

    /**
     * These checks only look for the presence of the extra, not its boolean value.
     */
    public boolean isResultUpdated(Intent data) {
        return data != null && data.hasExtra(ARG_RESULT_UPDATE);
    }

    public boolean isResultRemoved(Intent data) {
        return data != null && data.hasExtra(ARG_RESULT_REMOVED);
    }

    public void openNavigationDrawer() {
        // Opens only a left drawer that is not already open; screens without a drawer ignore the
        // call.
        if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * This method updates the badges of the given content types in the navigation drawer menu
     */
    public void updateBadgesInNavigationMenu(int... contentTypes) {
        // Walks every tree node once per requested content type; a node whose content string
        // equals the type and whose view exists gets a badge count. Content types {3}, a node with
        // content "3" and a count of 5 show "5"; a count of 0 hides the badge. No types or no tree
        // do nothing.
        if (treeView != null) {
            SQLiteDataHelper db = getHelperInternal(this);
            try {
                // reload all the badges according to the actual data in application
                for (int contType : contentTypes) {
                    List<TreeNode> treeNodes = treeView.getAllNodes(treeView.getRoot());
                    for (TreeNode myNode : treeNodes) {
                        TreeItemHolder.TreeItem item = (TreeItemHolder.TreeItem) myNode.getValue();
                        if (!TextUtils.isEmpty(item.content) && item.content.equals(String.valueOf(contType))
                                && myNode.getViewHolder() != null) {
                            View nodeView = myNode.getViewHolder().getView();
                            final TextView numBadge = (TextView) nodeView.findViewById(R.id.number_badge);
                            final int count = LFUtils.getBadgeCount(contType, db);
                            if (count != 0) {
                                numBadge.setText(String.valueOf(count));
                                numBadge.setVisibility(View.VISIBLE);
                            } else {
                                numBadge.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } finally {
                if (db != null) {
                    releaseHelperInternal();
                }
            }
        }
    }

    private void updateActionBarColor(ActionBar ab) {
        // A new drawable is made on each call, so the current actionBarBgColor is applied.
        mActionBarBackgroundDrawable = new ColorDrawable(actionBarBgColor);

        // In overlay mode the bar starts fully transparent and the scroll listener raises the
        // alpha.
        if (isHidingActionBar()) {
            mActionBarBackgroundDrawable.setAlpha(0);
            // Assign ab callback so the action bar redraws on alpha changes on devices before JellyBean MR1
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mActionBarBackgroundDrawable.setCallback(new AbUtils.AbDrawableCallback(ab));
            }
        }
        // Setting the drawable last makes the bar show the alpha state chosen above.
        ab.setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    /**
     * Fallback event id, used by changeActionBarColorForEvent only when the intent carries no
     * non-zero ARG_EVENT_ID.
     */
    private int eventIdForDetails = 0;

    /*
            Sets the event id used for the action bar color when the intent carries no event id.
     */
    public void updateEventId(int eventId) {
        // Recomputes the event color and rebuilds the bar drawable, so the change shows at once.
        eventIdForDetails = eventId;
        changeActionBarColorForEvent();

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            updateActionBarColor(ab);
        }
    }

    private void changeActionBarColorForEvent() {
        final SQLiteDataHelper db = getHelperInternal(this);
        try {
            // for all activities that are interacting with a single event the action bar takes the event color
            int eventId = getIntent().getIntExtra(ARG_EVENT_ID, 0);
            // The intent extra takes precedence; the stored id is used only when the extra is
            // missing or zero.
            if (eventId == 0 && eventIdForDetails != 0) {
                eventId = eventIdForDetails;
            }

            if (eventId != 0) {
                EventModel event = db.getEventsDAO().queryForId(eventId);
                if (event != null) {
                    // Public events carry their own color; otherwise the color of the first
                    // content page linked to the event is used, and with no such page the color is
                    // left unchanged.
                    if (event.isPublic()) {
                        actionBarBgColor = Color.parseColor(event.getActionBarColor());
                    } else {
                        List<ContentPageModel> data = db.getContentPagesDAO().queryForEq("eventId", eventId);
                        if (data.size() != 0) {
                            actionBarBgColor = Color.parseColor((data.get(0)).getActionBarColor());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an unparseable color string, is printed and the previous
            // color is kept.
            e.printStackTrace();
        } finally {
            if (db != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Receives the diff update broadcast and reports the updated result
     */
    private class DiffUpdateResultReceiver extends BroadcastReceiver {
        /**
         * Reports the update only when the action matches the built diff-update action;
         * registration is limited to that same action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ActivityUnits.buildCustomIntentAction(BaseActivity.this, ACTION_DIFF_UPDATE))) {
                onPerformDiffUpdatedResult();
            }
        }
    }

    /**
     * Receives the badge reset and navigation menu update broadcasts
     */
    public class HamburgerBadgeResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Strips "<package name>." from the action and switches on the rest, so only actions
            // built with that prefix reach either case.
            if (useNavDrawer && !TextUtils.isEmpty(action)) {
                String res = action.replace(String.format("%s.", context.getPackageName()), "");
                switch (res) {
                    case ACTION_UPDATE_BADGES:
                        // Badges are updated only for the int array under "contentTypes"; a
                        // broadcast without it is ignored.
                        if (intent.getExtras().containsKey("contentTypes")) {
                            int[] contTypes = intent.getExtras().getIntArray("contentTypes");
                            updateBadgesInNavigationMenu(contTypes);
                        }
                        break;
                    case ACTION_UPDATE_HAMBURGER_MENU:
                        // reload cross navigation
                        if (mSelCrossNavTask != null) {
                            // A pending load is cancelled without interrupting and replaced, so
                            // only the newest load sets treeView.
                            mSelCrossNavTask.cancel(false);
                            mSelCrossNavTask = null;
                        }

                        mSelCrossNavTask = new SelectCrossNavItemsTask(BaseActivity.this, treeContainer, drawer, userProfile, settings) {
                            @Override
                            protected void onPostExecute(TreeView result) {
                                super.onPostExecute(result);
                                treeView = result;
                                mSelCrossNavTask = null;
                            }
                        };
                        mSelCrossNavTask.safeExecute();

                        break;

                    default:
                        break;
                }

            }
        }
    }

    /**
     * Each click reads the config row again and maps the settings and profile views to fixed
     * action types, with the title looked up for the same number; the drawer closes first.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SQLiteDataHelper db = getHelperInternal(BaseActivity.this);
            try {
                ConfigModel config = db.getConfigDAO().queryForId(0);
                switch (v.getId()) {
                    case R.id.settings:
                        // when doing some profile or settings activity jumps - close the drawer
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawers();
                        }

                        ActivityUnits.goToModuleByActionType(50, BaseActivity.this, config, LFUtils.getTitle(50, db));
                        break;
                    case R.id.user_profile:
                        // when doing some profile or settings activity jumps - close the drawer
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawers();
                        }

                        ActivityUnits.goToModuleByActionType(64, BaseActivity.this, config, LFUtils.getTitle(64, db));
                        break;
                }
            } finally {
                if (db != null) {
                    releaseHelperInternal();
                }
            }
        }

    };
}
