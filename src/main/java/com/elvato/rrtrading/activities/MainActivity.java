/*
 * Builds and runs the app's home screen from look-and-feel data in the local database: a paged
 * grid of home buttons, a tags button, a top banner and a sponsor feed. onCreate binds the views,
 * then initUI reads every setting through a helper it releases in a finally block, and the same
 * initUI runs again whenever a returning activity reports updated or removed data, with the
 * current pager page saved first and restored afterwards. The sponsor feed loads 400 ms later on
 * the activity handler, and the buttons, banner, indicator and tags only become visible once that
 * feed is ready. Badge counts flow through updateBadge, which asks the visible button page to
 * refresh; a page that cannot is remembered in a pending flag and retried on the next page change.
 * A background task decides whether to prompt the user to turn on location and whether to start
 * the tracking service.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.rest.RestClient;
import com.syrovex.doubler.rest.request.SetLanguageRequest;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.MainButtonsAdapter;
import com.elvato.rrtrading.adapters.cyclicadapter.CyclicViewPagerHandler;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.core.UpdateNetworkingController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.MainButtonsFragment;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.service.LocationTrackingService;
import com.elvato.rrtrading.tasks.AskLocationProvidersTask;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.LocalizationUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.AnimatedSponsorFeed;
import com.elvato.rrtrading.widgets.SponsorFeed;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the callback that MainButtonsFragment calls to open the navigation drawer.
 */
public class MainActivity extends BaseActivity implements MainButtonsFragment.OpenNavigationDrawerInterface {

    /**
     * Request code for the system location settings screen; onActivityResult matches it to finish
     * the location prompt flow.
     */
    private static final int REQUEST_LOCATION_SYSTEM_SETTINGS = 102;

    private ViewPager buttonContainer;
    private CirclePageIndicator indicator;
    private Button tags;
    /**
     * Created and registered in registerReceivers and unregistered in onDestroy, each one only if
     * it is non-null.
     */
    private BroadcastReceiver notificationsBroadcast, invitationBroadcast, userMatchReceiver;

    private ViewGroup mainLayout;
    private ImageView topBannerView, oneSponsor;
    private AnimatedSponsorFeed animatedSponsorFeed;
    private SponsorFeed sponsorFeed;

    /**
     * Each badge flag is set true by updateBadge when the visible button page could not show that
     * badge, so pagerListener retries it on the next page change.
     * needStartLocationServiceAfterTornOnLocation keeps result[1] of the location task until the
     * settings screen returns.
     */
    private boolean connectBadgeUpdate = false, pendingUserMatchUpdate = false, messagesBadgeUpdate = false,
            publicMessagesBadgeUpdate = false, indicatorVisible = false, tagsVisible = false,
            needStartLocationServiceAfterTornOnLocation;
    /**
     * currentButtonsPosition is -1 when there is no page to restore; otherwise it holds the pager
     * page saved just before initUI rebuilds the adapter.
     */
    private int buttonType = 0, topSponsorFeedPadding = 0, baseMargin = 0, sponsorFeedDisplayedItems, currentButtonsPosition = -1;
    private String tagsTitle;
    private List<SponsorModel> sponsors;
    private Drawable sponsorFeedBackground;
    /**
     * Kept so onBackPressed can cancel a running task; onPostExecute sets it back to null.
     */
    private AsyncTaskCompat<Void, Void, boolean[]> mAskLocationProvidersTask;
    /**
     * Built and shown only while this field is null, so at most one location prompt appears per
     * activity instance.
     */
    private AlertDialog askLocationProvidersDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Writes the flag into the preferences file named after the package only when
        // SettingsController says the user is not yet logged in to the app.
        if(!SettingsController.getInstance().isLoggedInToApp()){
            sharedPreferences.edit().putBoolean("loggedInToApp", true).apply();
        }
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        topBannerView = (ImageView) findViewById(R.id.top_banner);
        tags = (Button) findViewById(R.id.main_tags);
        tags.setOnClickListener(onClickListener);
        // Clears any text transformation, such as a theme's all-caps, so the tags title shows
        // exactly as stored.
        tags.setTransformationMethod(null);
        tags.setTypeface(Typeface.DEFAULT);
        animatedSponsorFeed = (AnimatedSponsorFeed) findViewById(R.id.animated_sponsor_feed);
        sponsorFeed = (SponsorFeed) findViewById(R.id.sponsor_feed);
        oneSponsor = (ImageView) findViewById(R.id.logos_only_one);
        // Read before initUI, which uses baseMargin for banner padding and sponsor feed margins.
        baseMargin = (int) getResources().getDimension(R.dimen.base_margin);
        // Order matters: initUI needs the views bound above, and updateBadge, called by the
        // receivers, does nothing until initUI has created buttonContainer.
        initUI();
        registerReceivers();
        setLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, including each return from the background.
        sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(getApplicationContext(), "ACTION_APPLICATION_WAS_STARTED")));
        // The tutorial opens at most once: if rows exist for the current language it opens the
        // module for action type 67 and sets the flag. With no rows the flag stays false, so the
        // check repeats on every start.
        if (!SettingsController.getInstance(this).isTutorialShown()) {
            SQLiteDataHelper dataHelper = getHelperInternal(this);
            Cursor cursor = null;
            try {
                cursor = dataHelper.getPreparedQueries().tutorialContentListItems(Global.currentLanguage, "Contentlist._id");
                if (cursor.moveToFirst()) {
                    ActivityUnits.goToModuleByActionType(67, this, dataHelper.getConfigDAO().queryForId(0), LFUtils.getTitle(
                            67, dataHelper));
                    SettingsController.getInstance(this).setTutorialShown(true);
                }
            } finally {
                // Both cleanups run even when the query or navigation throws, so the cursor and
                // the helper reference never leak.
                if (cursor != null) cursor.close();
                if (dataHelper != null) releaseHelperInternal();
            }
        }
    }

    /**
     * Runs AskLocationProvidersTask and acts on its two-element result: result[0] decides whether
     * to prompt for location, and result[1] decides whether the tracking service should start. It
     * is called at the start of every initUI, so a data-driven rebuild runs it again.
     */
    private void askLocationProvidersEnabling() {
        mAskLocationProvidersTask = new AskLocationProvidersTask(this) {
            @Override
            protected void onPostExecute(boolean[] result) {
                // Dropping the reference stops onBackPressed from cancelling a task that has
                // already finished.
                MainActivity.this.mAskLocationProvidersTask = null;
                if (result[0]) {
                    // The key defaults to true and only the No button sets it false, so the prompt
                    // keeps appearing until the user declines it once.
                    if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean(
                            "user_denied_ask_turn_on_location", true)) {
                        // Saved here because the service can only start once the settings screen
                        // returns, in onActivityResult.
                        needStartLocationServiceAfterTornOnLocation = result[1];
                        if (askLocationProvidersDialog == null) {
                            askLocationProvidersDialog = new AlertDialog.Builder(MainActivity.this).setTitle(R.string.dialog_use_location_title)
                                    .setMessage(R.string.dialog_use_location_message).setCancelable(true).setNegativeButton(R.string.button_no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Declining is stored for good; the neutral Not now
                                                    // button has no listener, so it only dismisses and
                                                    // leaves the prompt eligible to show again later.
                                                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(
                                                            "user_denied_ask_turn_on_location", false).apply();
                                                }
                                            }).setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Launch settings, allowing user to make a change
                                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                                    REQUEST_LOCATION_SYSTEM_SETTINGS);
                                        }
                                    }).setNeutralButton(R.string.dialog_not_now, null).create();
                            askLocationProvidersDialog.show();
                        }
                    }
                } else {
                    // No prompt was needed, so the service starts at once when result[1] asks for
                    // it.
                    if (result[1]) LocationTrackingService.startIt(MainActivity.this, 1);
                }
                // When no prompt is needed, a dialog still showing from an earlier run is closed.
                if (!result[0] && askLocationProvidersDialog != null && askLocationProvidersDialog.isShowing()) {
                    askLocationProvidersDialog.dismiss();
                }
            }
        };
        mAskLocationProvidersTask.safeExecute();
    }

    /**
     * Sends the device locale string, for example "en_US" from Locale.toString(), together with
     * the stored auth token. The response is ignored and a failure is only logged, so the screen
     * never waits on this call.
     */
    private void setLanguage() {
        Call<SetLanguageRequest> callGetNotes = RestClient.getInstance()
                .setLanguage(DataSourceController.getAuthToken(), Locale.getDefault().toString());
        callGetNotes.enqueue(new Callback<SetLanguageRequest>() {
            @Override
            public void onResponse(Call<SetLanguageRequest> call, Response<SetLanguageRequest> response) {

            }

            @Override
            public void onFailure(Call<SetLanguageRequest> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Reads each home-screen setting from the database and applies it to the views. Any exception
     * is caught and logged, so whatever steps come after the failure stay unapplied while the rest
     * of the activity keeps running.
     */
    private void initUI() {
        askLocationProvidersEnabling();
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        Cursor cursor = null;
        try {
            buttonType = LFUtils.getHomeButtonType(dataHelper);
            final int countPerPage = LFUtils.getHomeButtonsCountOnPage(dataHelper);
            sponsorFeedDisplayedItems = LFUtils.getSponsorFeedDisplayedItems(dataHelper);
            // Only sponsors marked for home are loaded, ordered by their order column, then
            // filtered by LocalizationUtils. Collections.sort is stable, so sponsors that
            // FEED_SEQUENCE_COMPARATOR ranks equal keep their order from the query.
            sponsors = dataHelper.getSponsorsDAO().queryBuilder().orderBy("order", true).where().eq("onHome",
                    true).query();
            LocalizationUtils.filter(sponsors);
            Collections.sort(sponsors, SponsorModel.FEED_SEQUENCE_COMPARATOR);
            final String screenId = String.valueOf(LooknFeelModel.HOME_SCREEN);
            Drawable pageBackground = LFUtils.getDrawableForImage(this, dataHelper.getPreparedQueries().getLooknFeelImage(screenId, LooknFeelImage.TYPE_BG_IMAGE, LFUtils.getScreenDpi(this)));
            sponsorFeedBackground = LFUtils.getDrawableForColor(dataHelper, screenId);
            LFUtils.setBgDrawable(mainLayout, pageBackground);

            final String id = String.valueOf(LooknFeelModel.BUTTON_TAGS);
            LooknFeelModel tagsModel = dataHelper.getLooknFeelDAO().queryForId(LooknFeelModel.BUTTON_TAGS);
            LFUtils.setBgDrawable(tags, LFUtils.getMaskedSelector(dataHelper.getPreparedQueries().getLooknFeelColor(id, 1)));
            tags.setTextColor(LFUtils.getFontColor(dataHelper, id));
            int tagsPadding = LFUtils.getPixelsFromDp(this, 8);
            // Left padding is 8 dp converted to pixels and right padding is half of that, with no
            // vertical padding.
            int tagsPaddingHalf = tagsPadding / 2;
            tags.setPadding(tagsPadding, 0, tagsPaddingHalf, 0);
            // The tags button shows only when the all-tags query is true for the current language
            // and the button type is not 1.
            tagsVisible = dataHelper.getPreparedQueries().allTagsIsVisible(Global.currentLanguage) && buttonType != 1;
            // Without a model row, the button text and tagsTitle are left as they were, and
            // tagsTitle is the value later sent with the click analytics.
            if (tagsModel != null) {
                tagsTitle = tagsModel.getTitle();
                tags.setText(tagsTitle);
            }
            int[] contentTypes;
            // Despite its name, contentTypes is filled with the _id column, one entry per row,
            // indexed by the cursor position.
            cursor = dataHelper.getPreparedQueries().getHomeButtonsIds(Global.currentLanguage, "_id", "actionType");
            contentTypes = new int[cursor.getCount()];
            // With no home button rows, the pager and indicator are not set up at all:
            // buttonContainer stays null on a first run and topSponsorFeedPadding keeps its
            // previous value, which starts at 0.
            if (cursor.moveToFirst()) {
                do {
                    contentTypes[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("_id"));
                } while (cursor.moveToNext());

                buttonContainer = (ViewPager) findViewById(R.id.buttons_container);
                //create button container
                int countOfHorizontalButtons = LFUtils.getHomeCountOfButtonsRow(dataHelper);
                // The result is a height in pixels, not a count: the number of rows times one
                // button's height. For example, 2 rows of 100 px give a 200 px pager. Button type
                // 0 uses the type-one height and every other type uses the type-two height.
                int countOfVerticalButtons = countOfHorizontalButtons * (int) getResources().getDimension(
                        buttonType == 0 ? R.dimen.home_button_height_type_one : R.dimen.home_button_height_type_two);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, countOfVerticalButtons);
                int margin = buttonType == 0 ? 0 : (int) getResources().getDimension(R.dimen.base_margin_quarter);
                layoutParams.setMargins(margin, 0, margin, 0);

                // A new adapter is created on every rebuild, which is why the page to restore is
                // saved beforehand in currentButtonsPosition.
                buttonContainer.setAdapter(new MainButtonsAdapter(getSupportFragmentManager(), contentTypes, buttonType, countPerPage));
                buttonContainer.addOnPageChangeListener(new CyclicViewPagerHandler(buttonContainer));

                buttonContainer.setLayoutParams(layoutParams);
                // Restores the page saved by onPerformDiffUpdatedResult and clears it. If the
                // saved page is beyond the new adapter count, the value stays set and is tried
                // again on the next rebuild.
                if (currentButtonsPosition != -1) {
                    if (currentButtonsPosition <= buttonContainer.getAdapter().getCount()) {
                        buttonContainer.setCurrentItem(currentButtonsPosition);
                        currentButtonsPosition = -1;
                    }
                }

                indicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
                // The indicator shows only when the buttons overflow one page: for example, 7
                // buttons with 6 per page show it, while 6 buttons do not.
                indicatorVisible = contentTypes.length > (countPerPage);
                // The sponsor feed sits half a margin below the pager when the indicator takes up
                // space, and a full margin below it otherwise.
                topSponsorFeedPadding = indicatorVisible ? (int) getResources().getDimension(R.dimen.base_margin_half) : baseMargin;
                if (indicatorVisible) {
                    indicator.setViewPager(buttonContainer);
                    indicator.setCyclicPager(true);
                    // The cursor is rewound because the loop above left it past the last row. The
                    // indicator colour is the look-and-feel colour of the first button's action
                    // type.
                    cursor.moveToFirst();
                    int contentType = cursor.getInt(cursor.getColumnIndex("actionType"));
                    indicator.setFillColor(dataHelper.getPreparedQueries().getLooknFeelColor(LooknFeelModel.TABLE.get(contentType)[0], 1));
                    // The indicator forwards page changes to pagerListener, which retries any
                    // pending badge updates.
                    indicator.setOnPageChangeListener(pagerListener);
                }
            }

            int countOfLogo = LFUtils.getSponsorFeedDisplayedItems(dataHelper);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.home_sponsor_height));
            // Side and bottom margins apply only for button type 1 with more than one logo; for
            // example, type 1 with 3 logos gets baseMargin, and type 1 with a single logo gets 0.
            int margin = buttonType == 1 && countOfLogo != 1 ? baseMargin : 0;
            layoutParams.setMargins(margin, topSponsorFeedPadding, margin, margin);
            // Both feeds share the same LayoutParams object, so both get the same height and
            // margins.
            animatedSponsorFeed.setLayoutParams(layoutParams);
            sponsorFeed.setLayoutParams(layoutParams);
            animatedSponsorFeed.setCountOfDisplayedLogos(countOfLogo);
            sponsorFeed.setCountOfDisplayedLogos(countOfLogo);
            // With animation on, the animated feed becomes visible immediately unless single-logo
            // mode is set. Either loader runs 400 ms later on the activity handler; it uses only
            // fields, so it does not need the helper that the finally block releases.
            if(LFUtils.isSponsorFeedTurnOnAnimation(dataHelper)) {
                animatedSponsorFeed.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                animatedSponsorFeed.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                animatedSponsorFeed.setFlipInterval(LFUtils.getSponsorFeedAnimationInterval(dataHelper));
                if(sponsorFeedDisplayedItems != 1) {
                    animatedSponsorFeed.setVisibility(View.VISIBLE);
                    sponsorFeed.setVisibility(View.GONE);
                    oneSponsor.setVisibility(View.GONE);
                }
                getHandler().postDelayed(animatedSponsorFeedLoader, 400);
            } else {
                getHandler().postDelayed(sponsorFeedLoader, 400);
            }

            Drawable banner = LFUtils.getDrawableForImage(this,
                    dataHelper.getPreparedQueries().getLooknFeelImage(screenId, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this)));
            // For button types other than 1 the banner is padded on all sides, with bottom padding
            // only when the tags button will show beneath it.
            if (buttonType != 1){
                topBannerView.setPadding(baseMargin, baseMargin, baseMargin, tagsVisible ? baseMargin : 0);
            }
            topBannerView.setImageDrawable(banner);
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Checks isClosed so a cursor that has already been closed is not closed a second
            // time.
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (dataHelper != null) releaseHelperInternal();
        }
    }

    /**
     * On each page selection, re-runs updateBadge for every badge still marked pending;
     * updateBadge then resets each flag based on whether the new page handled it.
     */
    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // These codes are the four content types that updateBadge knows how to map to a reset
            // broadcast.
            if (connectBadgeUpdate) updateBadge(12);
            if (messagesBadgeUpdate) updateBadge(63);
            if (publicMessagesBadgeUpdate) updateBadge(61);
            if (pendingUserMatchUpdate) updateBadge(55);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_tags:
                    // Logs the tags title to analytics before opening the tag search; that
                    // screen's result returns to onActivityResult, which may rebuild the UI.
                    ActivityUnits.sendGoogleAnalytics(MainActivity.this, tagsTitle);
                    startActivityForResult(new Intent(MainActivity.this, SearchByTagsActivity.class), 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Notification broadcasts refresh badges 63 and 61, invitations refresh 63, and user matches
     * refresh 55. Each action string is built by ActivityUnits.buildCustomIntentAction.
     */
    private void registerReceivers() {
        notificationsBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBadge(63);
                updateBadge(61);
            }
        };
        invitationBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBadge(63);
            }
        };

        userMatchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBadge(55);
            }
        };

        registerReceiver(notificationsBroadcast, new IntentFilter(ActivityUnits.buildCustomIntentAction(this, "notifications_broadcast")));
        registerReceiver(invitationBroadcast, new IntentFilter(ActivityUnits.buildCustomIntentAction(this, "INVITATION_NOTIFICATION")));
        registerReceiver(userMatchReceiver, new IntentFilter(ActivityUnits.buildCustomIntentAction(this, "MATCHED_USERS_NOTIFICATION")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCATION_SYSTEM_SETTINGS:
                // Starts tracking after the settings screen returns, as result[1] of the location
                // task asked, whether or not the user actually turned location on.
                if (needStartLocationServiceAfterTornOnLocation) {
                    LocationTrackingService.startIt(this, 1);
                }
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER)) {
                    // getPreferences is this activity's own preferences file, separate from the
                    // package-named file used elsewhere in this class; commit writes it
                    // synchronously.
                    getPreferences(MODE_PRIVATE).edit().putBoolean("user_turned_location_on", true).commit();
                }
                break;
            default:break;
        }
        // Checked for every request code, including the tag search's code 0, so any returning
        // screen that reports updated or removed data triggers a full rebuild.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // Saves the current page before initUI replaces the adapter, so initUI can restore it
        // afterwards.
        if(buttonContainer != null) currentButtonsPosition = buttonContainer.getCurrentItem();
        initUI();
        updateBadges();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before registerReceivers has run.
        if (notificationsBroadcast != null) unregisterReceiver(notificationsBroadcast);
        if (invitationBroadcast != null) unregisterReceiver(invitationBroadcast);
        if (userMatchReceiver != null) unregisterReceiver(userMatchReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes all four badges each time the screen resumes, since counts may have changed
        // while it was hidden.
        updateBadges();
    }

    @Override
    public void onBackPressed() {
        // Cancels a running location task so its onPostExecute cannot show a dialog after the user
        // leaves.
        if (mAskLocationProvidersTask != null) {
            mAskLocationProvidersTask.cancel(true);
        }
        // While an update is in progress, the first back press only cancels that update; the
        // activity closes on a later press.
        if (UpdateNetworkingController.getInstance().isInProgress()) {
            UpdateNetworkingController.getInstance().cancel();
        } else {
            super.onBackPressed();
        }
    }

    private void updateBadges() {
        updateBadge(12);
        updateBadge(63);
        updateBadge(61);
        updateBadge(55);
    }

    /**
     * Called once the sponsor feed is ready, either from a loader, the single-logo layout listener
     * or the image-loaded callback, so the home content appears together with the feed. The
     * indicator and tags follow the flags set in initUI.
     */
    private void setItemsVisibility() {
        if(buttonContainer != null) buttonContainer.setVisibility(View.VISIBLE);
        if(topBannerView != null) topBannerView.setVisibility(View.VISIBLE);
        else findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        if(indicator != null) indicator.setVisibility(indicatorVisible ? View.VISIBLE : View.GONE);
        if(tags != null) tags.setVisibility(tagsVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void open() {
        // Called from MainButtonsFragment through OpenNavigationDrawerInterface.
        openNavigationDrawer();
    }

    @Override
    public int getContentViewId() {
        return R.layout.main_main;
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
    protected boolean shouldAddActionBar() {
        return false;
    }

    /**
     * Looks up the visible button page by the tag format FragmentPagerAdapter gives its pages. If
     * that page handles contentType, the pending flag is cleared; otherwise it is set, so the next
     * page change retries. For example, a message badge with no button on the current page sets
     * messagesBadgeUpdate, and swiping to another page calls this method again with 63.
     */
    private void updateBadge(int contentType) {
        if (buttonContainer != null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment currentFragment = fm.findFragmentByTag(String.format("android:switcher:%d:%d", R.id.buttons_container, buttonContainer.getCurrentItem()));
            boolean isOtherFragment = true;
            if (currentFragment != null) {
                // The cast assumes every page in this pager is a MainButtonsFragment.
                MainButtonsFragment buttonsFragment = (MainButtonsFragment) currentFragment;
                if (buttonsFragment.updateBadge(contentType)) isOtherFragment = false;
            }
            // The reset broadcast goes out on every call, whether or not a page showed the badge.
            // An unknown content type still sends it, just without a contentTypes extra.
            Intent intent = new Intent(ActivityUnits.buildCustomIntentAction(this, "reset_badges.receiver.action"));
            switch (contentType) {
                case 12:
                    connectBadgeUpdate = isOtherFragment;
                    intent.putExtra("contentTypes", LooknFeelModel.CONNECT_MODULES);
                    break;
                case 63:
                    messagesBadgeUpdate = isOtherFragment;
                    intent.putExtra("contentTypes", LooknFeelModel.INVITATION_MODULES);
                    break;
                case 61:
                    publicMessagesBadgeUpdate = isOtherFragment;
                    // Public messages use the same CONNECT_MODULES group as content type 12.
                    intent.putExtra("contentTypes", LooknFeelModel.CONNECT_MODULES);
                    break;
                case 55:
                    pendingUserMatchUpdate = isOtherFragment;
                    intent.putExtra("contentTypes", LooknFeelModel.SUGGEST_AND_SWIPE_MODULES);
                    break;
                default:break;
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Single-logo mode, which shows only the first sponsor. With no sponsors, it reveals the home
     * content and hides the logo slot. Otherwise it loads the first logo at its natural height,
     * then uses that measured height to size the animated feed, and in animated mode hands the
     * whole sponsor list to that feed.
     */
    private void loadOneSponsorWithFeedBack(final boolean isAnimatedSponsorFeed) {
        if (sponsors.isEmpty()) {
            setItemsVisibility();
            oneSponsor.setVisibility(View.GONE);
            return;
        } else {
            // The tag holds the first sponsor's website, and the click listener opens that same
            // sponsor.
            oneSponsor.setTag(sponsors.get(0).getWebsite());
            oneSponsor.setOnClickListener(oneSponsorFeedClicked);
            oneSponsor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int logoHeight = oneSponsor.getHeight();
                    // Layout passes that report a height of 0 are ignored and the listener stays
                    // attached until the loaded image gives the logo a real height.
                    if(logoHeight > 0) {
                        if (isAnimatedSponsorFeed) oneSponsor.setVisibility(View.GONE);
                        setItemsVisibility();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, logoHeight);
                        int margin = buttonType == 1 ? baseMargin : 0;
                        layoutParams.setMargins(margin, topSponsorFeedPadding, margin, margin);
                        animatedSponsorFeed.setLayoutParams(layoutParams);
                        animatedSponsorFeed.requestLayout();
                        if (isAnimatedSponsorFeed) {
                            // The animated feed is loaded with the measured logo height and shown
                            // only if it ends up with at least one child view.
                            animatedSponsorFeed.loadImages(sponsors, logoHeight, false);
                            animatedSponsorFeed.setVisibility(animatedSponsorFeed.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                            sponsorFeed.setVisibility(View.GONE);
                            oneSponsor.setVisibility(View.GONE);
                        }
                        // removeOnGlobalLayoutListener exists only from API 16; older versions use
                        // the deprecated name. Removing the listener keeps the resize from running
                        // on every later layout.
                        if (Build.VERSION.SDK_INT >= 16) {
                            oneSponsor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            oneSponsor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
            int margin = buttonType == 1 ? baseMargin : 0;
            // Uses WRAP_CONTENT height so the logo's height comes from its image, which the layout
            // listener above then measures.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, topSponsorFeedPadding, margin, margin);
            oneSponsor.setLayoutParams(layoutParams);
            // In animated mode the image loads without a callback; in static mode the logo is made
            // visible and oneLogoDefaultSponsorFeed reveals the home content once loading
            // completes.
            if (isAnimatedSponsorFeed) AsyncImageLoader.displayImage(oneSponsor, sponsors.get(0).getImage());
            else {
                oneSponsor.setVisibility(View.VISIBLE);
                AsyncImageLoader.displayImage(oneSponsor, sponsors.get(0).getImage(), oneLogoDefaultSponsorFeed);
            }
        }
    }

    /**
     * Only a completed load reveals the home content; the started, failed and cancelled callbacks
     * do nothing.
     */
    private ImageLoadingListener oneLogoDefaultSponsorFeed = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            setItemsVisibility();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Static feed loader, posted from initUI when animation is off. A single displayed item
     * switches to single-logo mode; otherwise the feed is shown only if its first child row, a
     * LinearLayout, received at least one logo.
     */
    private Runnable sponsorFeedLoader = new Runnable() {
        @Override
        public void run() {
            LFUtils.setBgDrawable(sponsorFeed, sponsorFeedBackground);
            if (sponsorFeedDisplayedItems == 1) loadOneSponsorWithFeedBack(false);
            else {
                setItemsVisibility();
                sponsorFeed.loadImages(sponsors);
                sponsorFeed.setVisibility(((LinearLayout) sponsorFeed.getChildAt(0)).getChildCount() > 0 ? View.VISIBLE : View.GONE);
                animatedSponsorFeed.setVisibility(View.GONE);
                oneSponsor.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Animated feed loader, posted from initUI when animation is on. A single displayed item
     * switches to single-logo mode; otherwise the animated feed loads with a height of -1 and is
     * shown only if it has at least one child view.
     */
    private Runnable animatedSponsorFeedLoader = new Runnable() {
        @Override
        public void run() {
            LFUtils.setBgDrawable(animatedSponsorFeed, sponsorFeedBackground);
            if (sponsorFeedDisplayedItems == 1) loadOneSponsorWithFeedBack(true);
            else {
                setItemsVisibility();
                animatedSponsorFeed.loadImages(sponsors, -1, true);
                animatedSponsorFeed.setVisibility(animatedSponsorFeed.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                sponsorFeed.setVisibility(View.GONE);
                oneSponsor.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener oneSponsorFeedClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Always opens the first sponsor, the same one shown in the single-logo view.
            ViewUtils.sponsorFeedClicked(MainActivity.this, sponsors.get(0));
        }
    };
}
