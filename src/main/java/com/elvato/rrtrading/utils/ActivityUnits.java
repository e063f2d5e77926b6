/*
 * Opens the app's screens and external apps. The central path starts at goToModuleByActionType: it
 * saves the context, config and title in static fields and, for every action type except 52 and
 * 53, runs a CheckExtLoginForModulesTask. That task's callback calls goToModule, whose switch
 * either opens a fixed activity, calls a helper that first queries the local ORMLite database, or
 * builds an activity class name from LooknFeelModel.TABLE. The private helpers and
 * showParticipantsLogInDialog read those static fields, so goToModuleByActionType must have run
 * first. Each database helper taken from OpenHelperManager is released in a finally block.
 */
package com.elvato.rrtrading.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.artifex.mupdfdemo.PdfViewerActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.BucketsActivity;
import com.elvato.rrtrading.activities.ContentListActivity;
import com.elvato.rrtrading.activities.ContentPageActivity;
import com.elvato.rrtrading.activities.CreateEventInGoogleCalendarActivity;
import com.elvato.rrtrading.activities.FloorMapActivity;
import com.elvato.rrtrading.activities.InfoActivity;
import com.elvato.rrtrading.activities.InvoicesActivity;
import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.activities.MakeCallActivity;
import com.elvato.rrtrading.activities.MapActivity;
import com.elvato.rrtrading.activities.OrderStatusActivity;
import com.elvato.rrtrading.activities.PollActivity;
import com.elvato.rrtrading.activities.PollsActivity;
import com.elvato.rrtrading.activities.SelectDevicePreviewActivity;
import com.elvato.rrtrading.activities.SuggestAndSwipeActivity;
import com.elvato.rrtrading.activities.TimeLineActivity;
import com.elvato.rrtrading.activities.TouristInfoActivity;
import com.elvato.rrtrading.activities.WebViewActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.core.UpdateNetworkingController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.PollModel;
import com.elvato.rrtrading.mvp.view.SettingsActivity;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.CheckExtLoginForModulesTask;
import com.elvato.rrtrading.tasks.FetchFavoriteSchedulesTask;
import com.elvato.rrtrading.tasks.GetBucketListTask;
import com.elvato.rrtrading.widgets.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class ActivityUnits {
    /**
     * Extra keys for the map screen; goToMap stores the coordinates and title under these names.
     */
    public static String LATITUDE = "latitude";
    public static String LONGITUDE = "longitude";
    public static String TITLE = "title";

    public static void goToMap(Context context, Double latitude, Double longitude, String title) {
        startActivity(context, new Intent(context, MapActivity.class)
                .putExtra(LATITUDE, latitude)
                .putExtra(LONGITUDE, longitude)
                .putExtra(TITLE, title));
    }

    /**
     * Shows a toast instead of starting MakeCallActivity when the number is null or empty. The
     * number is passed in the "phone" extra.
     */
    public static void makeCall(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, context.getString(R.string.error_empty_phone), Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(new Intent(context, MakeCallActivity.class).putExtra("phone", phoneNumber));
        }
    }

    /**
     * Locale.US makes %f write a decimal point, so 52.5f and 4.25f become
     * "daddr=52.500000,4.250000". The intent is first bound to the Google Maps package. If no
     * installed activity resolves it, the package is cleared so any app that handles the URL can
     * open it.
     */
    public static void goToMapRoute(Context context, float latitude, float longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format(Locale.US, "https://maps.google.com/maps?f=d&daddr=%f,%f", latitude, longitude)));
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent.setPackage(null);
        ((BaseActivity) context).startActivityForResult(intent, 0);
    }

    /**
     * Hands the file's absolute path to PdfViewerActivity as the intent data, together with viewer
     * options passed as extras. The context must be a BaseActivity because the viewer is started
     * for a result.
     */
    public static void openPdfFile(Context context, File file, String title) {
        Intent intent = new Intent(context, PdfViewerActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(file.getAbsolutePath()));
        intent.putExtra("linkHighLight", true);
        intent.putExtra("idleEnabled", false);
        intent.putExtra("horizontalScrolling", true);
        intent.putExtra("title", title);
        ((BaseActivity) context).startActivityForResult(intent, 0);
    }

    public static void goToWebSite(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(context, intent);
    }

    /**
     * Builds a mailto URI with an empty subject and body. Uri.encode escapes characters in the
     * address that would otherwise break the query string.
     */
    public static void writeEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse(String.format("mailto:%s?subject=%s &body=%s",
                        Uri.encode(email),
                        Uri.encode(""),
                        Uri.encode(""))));
        startActivity(context, intent);
    }

    /**
     * Every launch that goes through here is started for a result, so the context must be a
     * BaseActivity. If no activity can handle the intent, the user sees a toast and the stack
     * trace is printed instead of the app crashing.
     */
    private static void startActivity(Context context, Intent intent) {
        try {
            ((BaseActivity) context).startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.error_activity_not_found), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Prefixes the code with the app's package name; for example, package "a.b" and code "X" give
     * "a.b.X".
     */
    public static String buildCustomIntentAction(Context context, String actionCode) {
        return String.format("%s.%s", context.getPackageName(), actionCode);
    }

    /**
     * Same as the five-argument overload, with no extra bundle.
     */
    public static boolean goToModuleByActionType(int actionType, Context context, ConfigModel configModel, String title) {
        return goToModuleByActionType(actionType, context, configModel, title, null);
    }

    /**
     * Shared navigation state written by goToModuleByActionType and read by goToModule and its
     * helpers, including async callbacks that run later. title never holds null because null
     * becomes "". The title parameter passed alongside it may still be null and is used for
     * analytics.
     */
    private static String title;
    private static Context context;
    private static ConfigModel configModel;
    /**
     * Set while a CheckExtLoginForModulesTask is running and cleared by each of that task's four
     * callbacks; it blocks a second navigation during the check.
     */
    private static boolean isInProgress;

    /**
     * Returns false and does nothing while a previous login check is running; otherwise returns
     * true. Types 52 and 53 skip the check and reach goToModule at once, with user id -1. For
     * every other type the check decides whether onGoToModule runs with the resolved user id. The
     * static fields are overwritten before the check starts, so a later call replaces the context
     * and title that pending callbacks will read.
     */
    public static boolean goToModuleByActionType(final int actionType, final Context context, final ConfigModel configModel, String title, final Bundle bundle) {
        if (isInProgress) {
            return false;
        }
        ActivityUnits.context = context;
        ActivityUnits.configModel = configModel;
        ActivityUnits.title = title != null ? title : "";
        if (actionType == 52 || actionType == 53) {
            goToModule(-1, actionType, title, bundle);
            return true;
        } else {
            isInProgress = true;
            new CheckExtLoginForModulesTask(context, configModel) {
                @Override
                protected void onGoToModule(final int userId, final int actionType, String title) {
                    ActivityUnits.isInProgress = false;
                    goToModule(userId, actionType, title, bundle);
                }

                @Override
                protected void onLoginDialogShown() {
                    ActivityUnits.isInProgress = false;
                }

                @Override
                protected void onUserCancelLogin() {
                    ActivityUnits.isInProgress = false;
                }

                @Override
                protected void onCheckError() {
                    ActivityUnits.isInProgress = false;
                }
            }.safeExecute(actionType);
            return true;
        }
    }

    /**
     * Dispatches on the action type. userId comes from the login check, or is -1 for types 52 and
     * 53. Cases not listed fall through to startActivityByActionType, which takes the target class
     * from LooknFeelModel.TABLE.
     */
    private static void goToModule(int userId, final int actionType, final String title, final Bundle bundle) {
        switch (actionType) {
            case 1: {
                // Reads the configuration row stored with id 0 to decide whether favorites must be
                // synced before the module opens.
                SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
                try {
                    ConfigModel model = databaseHelper.getConfigDAO().queryForId(0);
                    // Refresh favorite schedules first when the user is logged in externally
                    if (model.isExternalFavoritesEnabled() && !TextUtils.isEmpty(model.getExternalLoginUrl())
                            && context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                            .getBoolean("externallyLoggedIn", false)) {
                        // The dialog is dismissed in the task's onPostExecute, and the module
                        // starts only after the fetch finishes, whatever its result.
                        final CustomProgressDialog progressDialog = new CustomProgressDialog(context);
                        new FetchFavoriteSchedulesTask(context, false) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                progressDialog.dismiss();
                                ActivityUnits.startActivityByActionType(actionType, bundle, title);
                            }
                        }.execute();
                    } else {
                        startActivityByActionType(actionType, bundle, title);
                    }
                } finally {
                    if (databaseHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
                break;
            }
            case 7:
                showInfoModule(title);
                break;
            case 12:
                // Does nothing while UpdateNetworkingController already has a process running.
                // Otherwise the class name is built as "<package>.activities.<TABLE entry [1]>",
                // and the controller gets the intent to start.
                if (!UpdateNetworkingController.getInstance().isInProgress()) {
                    Intent intent = new Intent();
                    String packageName = context.getPackageName();
                    intent.setComponent(new ComponentName(packageName,
                            String.format("%s.activities.%s", packageName,
                                    LooknFeelModel.TABLE.get(12)[1])));
                    intent.putExtra("title", ActivityUnits.title);
                    intent.putExtra("analytics_title", title);
                    if (bundle != null) intent.putExtras(bundle);
                    UpdateNetworkingController.getInstance().startProcess(context, false, intent, true);
                }
                break;
            case 14:
                // Asks for the participants code unless the user has already logged in or no code
                // is configured; see showParticipantsLogInDialog.
                showParticipantsLogInDialog(actionType, false, configModel.getParticipantsCode(), title, bundle);
                break;
            case 15: {
                // Type 15 opens TouristInfoActivity with isTouristInfoA true; type 35 below opens
                // the same screen with it set to false.
                Intent intent = new Intent(context, TouristInfoActivity.class).putExtra("title", ActivityUnits.title).putExtra("isTouristInfoA", true);
                if (bundle != null) intent.putExtras(bundle);
                sendGoogleAnalytics(context, title);
                ((BaseActivity) context).startActivityForResult(intent, 0);
                break;
            }
            case 19:
                // Types 19, 20 and 21 each open the first content page stored under their own
                // action type.
                showContentPageByActionType(actionType, title);
                break;
            case 20:
                showContentPageByActionType(actionType, title);
                break;
            case 21:
                showContentPageByActionType(actionType, title);
                break;
            case 22:
                // Types 22, 23 and 24 open web containers 1, 2 and 3 from the config, with any
                // "{0}" placeholder replaced by the user id.
                goToWebSiteByUrl(configModel.getWebContainer1(), title);
                break;
            case 23:
                goToWebSiteByUrl(configModel.getWebContainer2(), title);
                break;
            case 24:
                goToWebSiteByUrl(configModel.getWebContainer3(), title);
                break;
            case 25:
                sendGoogleAnalytics(context, title);
                // An empty call number in the config produces the empty-phone toast inside
                // makeCall.
                makeCall(context, configModel.getCallNumber());
                break;
            case 28:
                // Types 28, 33 and 34 open ContentListActivity, which receives the action type to
                // filter by.
                goToContentListByActionType(actionType, title);
                break;
            case 33:
                goToContentListByActionType(actionType, title);
                break;
            case 34:
                goToContentListByActionType(actionType, title);
                break;
            case 35: {
                Intent intent = new Intent(context, TouristInfoActivity.class).putExtra("title", ActivityUnits.title).putExtra("isTouristInfoA", false);
                if (bundle != null) intent.putExtras(bundle);
                sendGoogleAnalytics(context, title);
                ((BaseActivity) context).startActivityForResult(intent, 0);
                break;
            }
            case 37:
                // Types 37 and 38 use a plain startActivity, not a launch for a result, and pass
                // no caller bundle.
                context.startActivity(new Intent(context, OrderStatusActivity.class).putExtra("title", ActivityUnits.title));
                break;
            case 38:
                context.startActivity(new Intent(context, InvoicesActivity.class).putExtra("title", ActivityUnits.title));
                break;
            case 39: {
                sendGoogleAnalytics(context, title);
                SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
                try {
                    List<PollModel> polls = databaseHelper.getPollDao().queryForAll();
                    // With no polls, a toast is shown. A single poll opens PollActivity only if it
                    // is visible. Two or more polls always open the list screen, without checking
                    // visibility.
                    if (polls.size() == 0) {
                        Toast.makeText(context, R.string.nothing_to_show, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent;
                        if (polls.size() == 1) {
                            if (polls.get(0).isVisible()) {
                                intent = new Intent(context, PollActivity.class);
                            } else {
                                intent = null;
                                Toast.makeText(context, R.string.nothing_to_show, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            intent = new Intent(context, PollsActivity.class);
                        }
                        if (intent != null) {
                            if (bundle != null) intent.putExtras(bundle);
                            ((BaseActivity) context).startActivityForResult(intent, 0);
                        }
                    }
                } finally {
                    if (databaseHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
                break;
            }
            case 47:
                // Types 47 and 48 first require a selected user group and at least one favorite
                // device; see checkUserGroup.
                checkUserGroup(actionType, title);
                break;
            case 48:
                checkUserGroup(actionType, title);
                break;
            case 50:
                // Goes through the guarded startActivity, so a missing settings activity gives a
                // toast instead of a crash.
                startActivity(context, new Intent(context, SettingsActivity.class).putExtra("title", ActivityUnits.title));
                break;
            case 51:
            // Types 51 and 60 intentionally open nothing.
            case 60:
                break;
            case 52:
                returnHome(title);
                break;
            case 53:
                // open_notifications is put first and the caller's bundle is merged after it, so a
                // caller value for that key wins. The target comes from the table entry for 53.
                Bundle newBundle = new Bundle();
                newBundle.putBoolean("open_notifications", true);
                if (bundle != null) newBundle.putAll(bundle);
                startActivityByActionType(53, newBundle, title);
                break;
            case 54:
                // Uses the route destination stored in the config; goToMapRoute falls back to any
                // maps handler if Google Maps is missing.
                goToMapRoute(context, configModel.getRouteDestLatitude(), configModel.getRouteDestLongitude());
                break;
            case 55:
                goToSuggestAndSwipe(userId, title);
                break;
            case 61:
                if (!UpdateNetworkingController.getInstance().isInProgress()) {
                    Intent intent = new Intent();
                    String packageName = context.getPackageName();
                    intent.setComponent(new ComponentName(packageName,
                            String.format("%s.activities.%s", packageName,
                                    LooknFeelModel.TABLE.get(61)[1])));
                    intent.putExtra("title", ActivityUnits.title);
                    intent.putExtra("analytics_title", title);
                    if (bundle != null) intent.putExtras(bundle);
                    UpdateNetworkingController.getInstance().startProcess(context, false, intent, true);
                }
                break;
            // Same as type 12, except that true is passed as startProcess's second argument.
            case 62:
                if (!UpdateNetworkingController.getInstance().isInProgress()) {
                    Intent intent = new Intent();
                    String packageName = context.getPackageName();
                    intent.setComponent(new ComponentName(packageName,
                            String.format("%s.activities.%s", packageName,
                                    LooknFeelModel.TABLE.get(62)[1])));
                    intent.putExtra("title", ActivityUnits.title);
                    intent.putExtra("analytics_title", title);
                    if (bundle != null) intent.putExtras(bundle);
                    UpdateNetworkingController.getInstance().startProcess(context, true, intent, true);
                }
                break;
            case 65:
                sendGoogleAnalytics(context, title);
                final int fdUserId = userId;
                // Loads the user's bucket list in the background, then opens BucketsActivity with
                // my_buckets set. The launch reads the static context and title when the task
                // finishes, so it uses whatever the latest goToModuleByActionType call stored.
                new GetBucketListTask(context, fdUserId) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        ((BaseActivity) ActivityUnits.context).startActivityForResult(new Intent(ActivityUnits.context, BucketsActivity.class)
                                .putExtra("title", ActivityUnits.title)
                                .putExtra("my_buckets", true)
                                .putExtra("user_id", fdUserId), 0);
                    }
                }.execute();
                break;
            case 66:
                sendGoogleAnalytics(context, title);
                ((BaseActivity) context).startActivityForResult(new Intent(context, TimeLineActivity.class).putExtra("title", ActivityUnits.title), 0);
                break;

            default:
                startActivityByActionType(actionType, bundle, title);
        }
    }

    /**
     * When a user group is selected, a user with no favorite devices is sent to
     * SelectDevicePreviewActivity, and targetActionType tells it to continue to this module
     * afterwards; otherwise the module opens directly. Without a selected group, SettingsActivity
     * opens, and the same continuation extras are added only when there are no favorites. Any
     * exception is printed, and no screen opens if it is thrown before a launch.
     */
    private static void checkUserGroup(final int actionType, final String title) {
        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            if (SettingsController.getInstance().isUserGroupSelected()) {
                if (databaseHelper.getPreparedQueries().getFavoriteDevices() == 0) {
                    ((BaseActivity) context).startActivityForResult(new Intent(context, SelectDevicePreviewActivity.class)
                            .putExtra("targetActionType", actionType)
                            .putExtra("goToModuleAfterAddingToFavorites", true)
                            .putExtra("title", ActivityUnits.title), 0);
                } else {
                    // The caller's bundle is not passed on here, so only the title reaches the
                    // module.
                    startActivityByActionType(actionType, null, title);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("title", ActivityUnits.title);
                Intent intent = new Intent(context, SettingsActivity.class);
                if (databaseHelper.getPreparedQueries().getFavoriteDevices() == 0) {
                    bundle.putInt("targetActionType", actionType);
                    bundle.putBoolean("goToModuleAfterAddingToFavorites", true);
                }
                intent.putExtras(bundle);
                ((BaseActivity) context).startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * userId is the one resolved by the login check and is passed as current_user_id. Failures are
     * printed and nothing opens.
     */
    private static void goToSuggestAndSwipe(int userId, String title) {
        try {
            sendGoogleAnalytics(context, title);
            Intent intent = new Intent(context, SuggestAndSwipeActivity.class);
            if (!TextUtils.isEmpty(ActivityUnits.title)) {
                intent.putExtra("title", ActivityUnits.title);
            }
            intent.putExtra("current_user_id", userId);
            ((BaseActivity) context).startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The class name is "<package>.activities.<TABLE entry [1]>", for example "p.activities.X" for
     * package "p" and entry "X". The title extra is set only when the static title is non-empty,
     * and the caller's bundle can override it. Any exception while building or starting the intent
     * is printed and swallowed, so nothing opens.
     */
    private static void startActivityByActionType(int actionType, @Nullable Bundle bundle, String title) {
        try {
            sendGoogleAnalytics(context, title);
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName,
                    String.format("%s.activities.%s", packageName,
                            LooknFeelModel.TABLE.get(actionType)[1])));
            if (!TextUtils.isEmpty(ActivityUnits.title)) {
                intent.putExtra("title", ActivityUnits.title);
            }
            if (bundle != null) {
                intent.putExtras(bundle);
                // Only type 27 honours clear_top_flag. It then adds result_update and replaces the
                // intent's flags with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance below is
                // brought back to the top.
                if (actionType == 27 && bundle.containsKey("clear_top_flag")) {
                    intent.putExtra("result_update", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
            ((BaseActivity) context).startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP closes the activities above an existing MainActivity and delivers
     * the intent to that instance rather than creating a new one.
     */
    private static void returnHome(String title) {
        sendGoogleAnalytics(context, title);
        ((BaseActivity) context).startActivityForResult(new Intent(context, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    private static void showInfoModule(String title) {
        sendGoogleAnalytics(context, title);
        ((BaseActivity) context).startActivityForResult(new Intent(context, InfoActivity.class), 0);
    }

    /**
     * The database query runs off the main thread. Only the first page stored under the action
     * type opens; an empty result, including one caused by a query error, shows a toast.
     */
    private static void showContentPageByActionType(final int queryActionType, String title) {
        new AsyncTaskCompat<Object, Void, List<ContentPageModel>>() {
            // This field shadows the outer title inside the task. It receives the analytics title
            // from params[1] in the background, and onPostExecute then reads it for analytics.
            private String title;

            @Override
            protected List<ContentPageModel> doInBackground(Object... params) {
                SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(ActivityUnits.context, SQLiteDataHelper.class);
                try {
                    // params[0] is the action type and params[1] the optional title, matching the
                    // safeExecute call below.
                    if (params.length >= 2 && params[1] != null && params[1] instanceof String) {
                        title = (String) params[1];
                    }
                    return databaseHelper.getContentPagesDAO().queryBuilder().where().eq("actionType", params[0]).query();
                } catch (Exception e) {
                    return new ArrayList<>();
                } finally {
                    if (databaseHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            }

            @Override
            protected void onPostExecute(@NonNull List<ContentPageModel> result) {
                if (result.size() > 0) {
                    sendGoogleAnalytics(ActivityUnits.context, title);
                    Intent intent = new Intent(ActivityUnits.context, ContentPageActivity.class);
                    intent.putExtra("id", result.get(0).getId());
                    // The displayed title comes from the static field; the local title is used
                    // only for analytics.
                    intent.putExtra("title", ActivityUnits.title);
                    ((BaseActivity) ActivityUnits.context).startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(ActivityUnits.context, R.string.nothing_to_show, Toast.LENGTH_SHORT).show();
                }
            }
        }.safeExecute(queryActionType, title);
    }

    /**
     * An empty URL only shows a toast. A "{0}" in the URL is replaced by the id from
     * ensureSelfUserExist, so "page?u={0}" with id 42 becomes "page?u=42". An id of -1 leaves the
     * placeholder in place. Exceptions are printed and nothing opens.
     */
    private static void goToWebSiteByUrl(String url, String title) {
        sendGoogleAnalytics(context, title);
        if (!TextUtils.isEmpty(url)) {
            try {
                SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
                try {
                    int userId = NetworkingUtils.ensureSelfUserExist(databaseHelper);
                    if (userId != -1) {
                        url = url.replace("{0}", String.valueOf(userId));
                    }
                } finally {
                    if (databaseHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }

                ((BaseActivity) context).startActivityForResult(new Intent(context, WebViewActivity.class)
                        .putExtra("url", url)
                        .putExtra("title", ActivityUnits.title), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.nothing_to_show, Toast.LENGTH_SHORT).show();
        }
    }

    private static void goToContentListByActionType(int actionType, final String title) {
        sendGoogleAnalytics(context, title);
        ((BaseActivity) context).startActivityForResult(new Intent(context, ContentListActivity.class)
                .putExtra("action_type", actionType)
                .putExtra("title", ActivityUnits.title), 0);
    }

    /**
     * Public, but it reads the static context and configModel, so goToModuleByActionType must have
     * set them. The dialog is skipped when the participantsLoggedIn preference key exists,
     * whatever its value, or when no code is configured. The message is taken from the config for
     * en, nl, fr or de, and is empty for any other language.
     */
    public static void showParticipantsLogInDialog(final int actionType, boolean wrongCode, final String participantsCode, final String analyticsScreenName, final Bundle bundle) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (sharedPreferences.contains("participantsLoggedIn") || TextUtils.isEmpty(participantsCode)) {
            startParticipantsActivity(actionType, analyticsScreenName, bundle);
        } else {
            String message = "";
            if (Global.currentLanguage.equals("en")) {
                message = configModel.getLoginMessageEN();
            } else if (Global.currentLanguage.equals("nl")) {
                message = configModel.getLoginMessageNL();
            } else if (Global.currentLanguage.equals("fr")) {
                message = configModel.getLoginMessageFR();
            } else if (Global.currentLanguage.equals("de")) {
                message = configModel.getLoginMessageDE();
            }

            final EditText input = new EditText(context);
            // On a retry the input shows the localized error; for other languages the error text
            // stays empty.
            if (wrongCode) {
                String errorMessage = "";
                if (Global.currentLanguage.equals("en")) {
                    errorMessage = configModel.getLoginErrorEN();
                } else if (Global.currentLanguage.equals("nl")) {
                    errorMessage = configModel.getLoginErrorNL();
                } else if (Global.currentLanguage.equals("fr")) {
                    errorMessage = configModel.getLoginErrorFR();
                } else if (Global.currentLanguage.equals("de")) {
                    errorMessage = configModel.getLoginErrorDE();
                }
                input.setError(errorMessage);
            }
            // Masks the typed code like a password.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // The dialog cannot be dismissed with back or an outside touch. Cancel closes it
            // without opening anything.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.login_dialog_title)
                    .setMessage(message)
                    .setNegativeButton(R.string.login_dialog_cancel, null)
                    .setView(input)
                    .setCancelable(false)
                    .setPositiveButton(R.string.login_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An exact match is stored synchronously with commit() before the
                            // module opens, so later calls skip the dialog. A mismatch reopens
                            // this dialog with the error shown, and this can repeat indefinitely.
                            if (input.getText().toString().equals(participantsCode)) {
                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                                        .putBoolean("participantsLoggedIn", true).commit();
                                startParticipantsActivity(actionType, analyticsScreenName, bundle);
                            } else {
                                showParticipantsLogInDialog(actionType, true, participantsCode, analyticsScreenName, bundle);
                            }
                        }
                    }).show();
        }
    }

    private static void startParticipantsActivity(int actionType, String analyticsScreenName, @Nullable Bundle bundle) {
        startActivityByActionType(actionType, bundle, analyticsScreenName);
    }

    /**
     * Opens the floor map for one booth, without extra bundle data.
     */
    public static void openFloorMapActivity(Context context, int boothId) {
        openFloorMapActivityWithBundle(context, boothId, null);
    }

    public static void openFloorMapActivityWithBundle(Context context, int boothId, Bundle bundle) {
        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            // Opens the floor map only when the booth's floor exists in the current language;
            // otherwise the call does nothing and shows no message.
            if (databaseHelper.getPreparedQueries().isFloorLocalizedByLocationId(boothId, Global.currentLanguage)) {
                ArrayList<Integer> booths = new ArrayList<Integer>();
                booths.add(boothId);

                Intent floorMapActivityIntent = new Intent(context, FloorMapActivity.class);
                // CLEAR_TOP reuses an existing FloorMapActivity lower in the stack. The caller's
                // bundle is added after booths and can replace it.
                floorMapActivityIntent.putExtra("booths", booths).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (bundle != null) {
                    floorMapActivityIntent.putExtras(bundle);
                }
                ((BaseActivity) context).startActivityForResult(floorMapActivityIntent, 0);
            }
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Opens the page without navigation restrictions and without extra bundle data.
     */
    public static void showContentPageById(final Context context, final int contentPageId, final String title) {
        showContentPageById(context, contentPageId, title, false, null);
    }

    /**
     * Looks the page up by its _id off the main thread and opens it with a plain startActivity. It
     * uses the captured context, not the static field, so it works without goToModuleByActionType.
     * An unknown id or a query error shows a toast.
     */
    public static void showContentPageById(final Context context, final int contentPageId, final String title, final boolean infoPages, final Bundle bundle) {
        new AsyncTaskCompat<Object, Void, List<ContentPageModel>>() {
            @Override
            protected List<ContentPageModel> doInBackground(Object... params) {
                SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
                try {
                    return databaseHelper.getContentPagesDAO().queryBuilder().where().eq("_id", params[0]).query();
                } catch (Exception e) {
                    return new ArrayList<>();
                } finally {
                    if (databaseHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            }

            @Override
            protected void onPostExecute(@NonNull List<ContentPageModel> result) {
                if (result.size() > 0) {
                    Intent planInfoPagesIntent = new Intent(context, ContentPageActivity.class);
                    if (bundle != null) {
                        // The bundle is added first so the id and title set next override any
                        // values with the same keys.
                        planInfoPagesIntent.putExtras(bundle);
                    }
                    planInfoPagesIntent.putExtra("id", result.get(0).getId());
                    planInfoPagesIntent.putExtra("title",
                            TextUtils.isEmpty(title) ? result.get(0).getTitle() : title);
                    if (infoPages) {
                        // Info pages are opened with prohibit_navigation set.
                        planInfoPagesIntent.putExtra("prohibit_navigation", true);
                    }
                    context.startActivity(planInfoPagesIntent);
                } else {
                    Toast.makeText(context, R.string.nothing_to_show, Toast.LENGTH_SHORT).show();
                }
            }
        }.safeExecute(contentPageId);
    }

    /**
     * Unlike goToWebSite and goToWebSiteByUrl, it neither adds a scheme nor replaces placeholders.
     * The bundle is added after url and title and can override them. An empty URL shows a toast.
     */
    public static void goToWebSiteFromContentList(Context context, String url, String title, Bundle bundle) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent webViewActivityIntent = new Intent(context, WebViewActivity.class)
                        .putExtra("url", url)
                        .putExtra("title", title);
                if (bundle != null) {
                    webViewActivityIntent.putExtras(bundle);
                }
                ((BaseActivity) context).startActivityForResult(webViewActivityIntent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.nothing_to_show, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the config row with id 0 and delegates to goToModuleByActionType. The helper is
     * released when that call returns, while the login check may still be running with the loaded
     * config object.
     */
    public static void goToModuleFromContentList(Context context, int actionType, String titleString, Bundle extras) {
        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            goToModuleByActionType(actionType, context, databaseHelper.getConfigDAO().queryForId(0), titleString, extras);
        } finally {
            if (databaseHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Description and location are added only when non-empty. The dates travel as Serializable
     * extras, and the time zone string is passed as given.
     */
    public static void createEventInGoogleCalendar(Context context, String name, String description, String address, Date startDate, Date endDate, String timeZone) {
        Intent createEventInGoogleCalendarIntent = new Intent(context, CreateEventInGoogleCalendarActivity.class);
        createEventInGoogleCalendarIntent.putExtra("title", name);
        if (!TextUtils.isEmpty(description)) {
            createEventInGoogleCalendarIntent.putExtra("description", description);
        }
        if (!TextUtils.isEmpty(address)) {
            createEventInGoogleCalendarIntent.putExtra("location", address);
        }
        createEventInGoogleCalendarIntent.putExtra("startDate", startDate);
        createEventInGoogleCalendarIntent.putExtra("endDate", endDate);
        createEventInGoogleCalendarIntent.putExtra("timeZone", timeZone);
        context.startActivity(createEventInGoogleCalendarIntent);
    }

    public static void sendGoogleAnalytics(Context context, String title) {
    }
}
