/*
 * Turns location range changes into local notifications for stored geolocation areas. onReceive
 * keeps per-area state in private SharedPreferences and loads the area's row through the SQLite
 * helper. On entering an area, or while staying in a repeatable one where the app was not opened,
 * it passes the row's fields to postNotification; leaving the area, or an app-start broadcast
 * while inside it, calls removeNotification. postNotification wraps the fields in a
 * PostNotificationRunnable and posts it on a main-looper Handler, either at once or after the rest
 * of the repeat interval, and records it in postingRunnables so a later call for the same id can
 * cancel it. The runnable may save a database record, then shows or dispatches the notification
 * and stores its posting time, which the next postNotification call reads for throttling.
 */
package com.elvato.rrtrading.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.DialogActivity;
import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.activities.MessagesActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ActionModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.PushNotificationModel;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.NotificationsUnits;
import com.elvato.rrtrading.utils.StringToSHA1;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

public class LocationNotificationReceiver extends BroadcastReceiver{

    /**
     * Actions are matched with endsWith in onReceive, so an action string with any prefix before
     * these names is accepted.
     */
    public static final String ACTION_LOCATION_UPDATE = "ACTION_LOCATION_UPDATE";
    public static final String ACTION_APPLICATION_WAS_STARTED = "ACTION_APPLICATION_WAS_STARTED";

    /**
     * Intent extra naming the area; onReceive ignores an intent without it, since the read falls
     * back to -1.
     */
    public static final String ARG_GEO_LOCATION_ID = "geo_location_id";
    public static final String ARG_CURRENT_IN_RANGE_STATE = "curr_in_range";
    public static final String ARG_PREVIOUS_IN_RANGE_STATE = "prev_in_range";

    /**
     * Bound to the main looper, so every scheduled PostNotificationRunnable runs on the main
     * thread, whichever thread created the receiver.
     */
    private Handler mUiHandler;
    /**
     * Pending runnable per area id; a key may map to null, meaning nothing is pending, and every
     * check uses get() != null rather than containsKey.
     */
    private LinkedHashMap<Integer, Runnable> postingRunnables;

    public LocationNotificationReceiver() {
        super();
        mUiHandler = new Handler(Looper.getMainLooper());
        postingRunnables = new LinkedHashMap<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        int geoLocationId = intent.getIntExtra(ARG_GEO_LOCATION_ID, -1);
        if (geoLocationId == -1) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        // Keys carry the area id, e.g. id 7 gives "is_in_area7" and "app_started_in_area7", so
        // each area keeps its own state.
        String areaActionKey = String.format("%s%d", "is_in_area", geoLocationId);
        String areaStartedKey = String.format("%s%d", "app_started_in_area", geoLocationId);
        boolean isInArea = prefs.getBoolean(areaActionKey, false);
        boolean wasAppStartedInTheArea = prefs.getBoolean(areaStartedKey, false);

        boolean prevInRange, currInRange;
         if (intent.getAction().endsWith(ACTION_LOCATION_UPDATE)) {
            Log.i(getClass().getSimpleName(), String.format("%s, id = %s", ACTION_LOCATION_UPDATE, geoLocationId));
            // Both range extras are needed to classify the change; without them the receiver
            // returns before touching the database.
            if (!intent.hasExtra(ARG_CURRENT_IN_RANGE_STATE) || !intent.hasExtra(ARG_PREVIOUS_IN_RANGE_STATE)) {
                return;
            }
            prevInRange = intent.getBooleanExtra(ARG_PREVIOUS_IN_RANGE_STATE, false);
            currInRange = intent.getBooleanExtra(ARG_CURRENT_IN_RANGE_STATE, false);
             // Each getHelper call is matched by releaseHelper in the finally block below, keeping
             // OrmLite's helper reference count balanced.
             SQLiteDataHelper dbHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            String[] columns = {"repeatable", "repeat_interval", "title", "message", "save_to_db", "link",
                    "contentPageId", "type", "moduleActionType", "moduleItemId"};
            Cursor cursor = null;
            try {
                cursor = dbHelper.getPreparedQueries().getGeoLocations(geoLocationId, columns);
                // If no row exists for the id, nothing is posted and the stored range state stays
                // unchanged.
                if (cursor.moveToFirst()) {
                    boolean isRepeatable = (cursor.getInt(cursor.getColumnIndex("repeatable")) == 1);
                    long repeatInterval = -1;
                    if (isRepeatable) {
                        // The column holds seconds, e.g. 60 becomes 60000 ms; a non-repeatable
                        // area keeps -1, so postNotification's elapsed-time check passes unless
                        // the stored time lies ahead of the clock.
                        repeatInterval = 1000 * cursor.getInt(cursor.getColumnIndex("repeat_interval"));
                    }
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String message = cursor.getString(cursor.getColumnIndex("message"));
                    boolean saveToDB = cursor.getInt(cursor.getColumnIndex("save_to_db")) == 1;
                    String link = cursor.getString(cursor.getColumnIndex("link"));
                    int contentPageId = cursor.getInt(cursor.getColumnIndex("contentPageId"));
                    int contentActionType = cursor.getInt(cursor.getColumnIndex("moduleActionType"));
                    String contentId = cursor.getString(cursor.getColumnIndex("moduleItemId"));
                    // valueOf throws for a name not in ActionType; the catch below rethrows it
                    // after the finally block has closed the cursor and released the helper.
                    ActionModel.ActionType type = ActionModel.ActionType.valueOf(cursor.getString(cursor
                            .getColumnIndex("type")));

                    Log.d(getClass().getSimpleName(), String.format("currInArea=%s, prevInArea=%s, appStartedInArea=%s, id=%s", currInRange, prevInRange, wasAppStartedInTheArea, geoLocationId));

                    // Entering the area always goes to postNotification, which may still delay the
                    // notification until the repeat interval has passed since the last one.
                    if (!prevInRange && currInRange) {
                        // enter the area
                        postNotification(context, prefs, repeatInterval, title, message, geoLocationId,
                                saveToDB, link, contentPageId, type, contentActionType, contentId);
                    } else if (prevInRange && currInRange && repeatInterval > 0 && !wasAppStartedInTheArea) {
                        // Still inside a repeatable area: posting again is throttled by
                        // postNotification, and it is skipped once the app has been opened in this
                        // area.
                        postNotification(context, prefs, repeatInterval, title, message, geoLocationId,
                                saveToDB, link, contentPageId, type, contentActionType, contentId);
                    } else if (prevInRange && !currInRange) {
                        // exit the area - drop the scheduled or shown notification
                        removeNotification(context, geoLocationId);
                        // Leaving clears the app-started flag; the write below stores it, because
                        // an exit is always a change of range state.
                        wasAppStartedInTheArea = false;
                    }

                    // Prefs are written only on a transition, so repeated in-range updates leave
                    // both keys as they are.
                    if (prevInRange != currInRange) {
                        // save new state to preferences
                        prefs.edit()
                                .putBoolean(areaActionKey, currInRange)
                                .putBoolean(areaStartedKey, wasAppStartedInTheArea)
                                .apply();
                    }
                }
            }
            catch (Throwable e) {
                // rethrow as is, checked exceptions included
                throw LocationNotificationReceiver.<RuntimeException>sneakyThrow(e);
            }
            finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                    dbHelper = null;
                }
            }
        } else if (intent.getAction().endsWith(ACTION_APPLICATION_WAS_STARTED)) {
            // isInArea is the range state last persisted on a transition, read before this branch.
            if (isInArea) {
                // the app was started in the area - don't show the alert
                Log.i(getClass().getSimpleName(), "ACTION_APPLICATION_WAS_STARTED in the area - remove notification -" + geoLocationId);
                // This flag blocks the repeat branch of the location-update path until the area is
                // left.
                prefs.edit().putBoolean(areaStartedKey, true).apply();
                removeNotification(context, geoLocationId);
            } else {
                Log.i(getClass().getSimpleName(), "ACTION_APPLICATION_WAS_STARTED outside the area - do nothing -" + geoLocationId);
            }
        }
    }

    /**
     * Displays a smart notification.
     * The notification is posted immediately if at least <code>delayTime</code> milliseconds have passed since the
     * last one for this id, otherwise it is scheduled for the rest of that time.
     *
     * @param delayTime minimal interval between notifications in milliseconds
     */
    private void postNotification(final Context context, final SharedPreferences prefs, final long delayTime,
                                  final String title, final String message, final int id, final boolean saveToDB,
                                  final String link, final int contentPageId, final ActionModel.ActionType actionType,
                                  final int contentActionType, final String contentId) {
        // Cancelling the old runnable first ensures at most one pending notification per area id.
        if (postingRunnables.get(id) != null) {
            Log.w(getClass().getSimpleName(), "Remove previously scheduled notification");
            mUiHandler.removeCallbacks(postingRunnables.get(id));
            // just to simplify checks later on - the notification may be posted but cancelled in this case.
            postingRunnables.put(id, null);
        }
        // A missing key reads as 0, so the first notification for an area is posted at once for
        // any realistic interval.
        long lastNotificationPostedTime = prefs.getLong(String.format("%s%d", "last_time_notif_posted", id), 0);
        final long currentTime = System.currentTimeMillis();
        Runnable runnable = new PostNotificationRunnable(context, prefs, title, message, id
                , saveToDB, link, contentPageId, actionType, contentActionType, contentId);
        // Registered before posting so removeNotification or a later call can cancel it while it
        // is still queued.
        postingRunnables.put(id, runnable);
        if (currentTime - lastNotificationPostedTime >= delayTime) {
            // the notification was posted long ago - show immediately
            Log.d(getClass().getSimpleName(), "Post notification immediately ");
            mUiHandler.post(runnable);
        } else {
            // Remaining wait: with a 60000 ms interval and the last post 20000 ms ago, the
            // runnable is delayed by 40000 ms.
            long minDelayTime = delayTime - (currentTime - lastNotificationPostedTime);
            Log.d(getClass().getSimpleName(),
                    String.format("Schedule notification with the delay of %1$.2f seconds", minDelayTime / 1000f));
            mUiHandler.postDelayed(runnable, minDelayTime);
        }
    }

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable, checked ones included,
     * leaves the method without being wrapped or declared; the RuntimeException return type only
     * lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A Runnable task to show a notification.
     */
    private final class PostNotificationRunnable implements Runnable {
        /**
         * Copies of postNotification's arguments, held so the notification can be built later when
         * the handler runs this task.
         */
        private Context context;
        private SharedPreferences prefs;
        private String title;
        private String message;
        private int id;
        private boolean saveToDb;
        private String link;
        private int contentPageId;
        private ActionModel.ActionType actionType;
        private int contentActionType;
        private String contentId;

        public PostNotificationRunnable(Context context, SharedPreferences prefs, String title, String message,
                                        int id, boolean saveToDb, String link, int contentPageId, ActionModel.ActionType actionType,
                                        int contentActionType, String contentId) {
            this.context = context;
            this.prefs = prefs;
            this.title = title;
            this.message = message;
            this.id = id;
            this.saveToDb = saveToDb;
            this.link = link;
            this.contentPageId = contentPageId;
            this.actionType = actionType;
            this.contentActionType = contentActionType;
            this.contentId = contentId;

        }

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Showing the notification and storing its time run for every area; only the database
            // record depends on saveToDb.
            {
                // let's add a record into the database
                SQLiteDataHelper dbHelper = null;
                try {
                    dbHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
                    // If hashing fails, the exception is printed and the record is stored with an
                    // empty sha1.
                    String sha1 = "";
                    try {
                        sha1 = StringToSHA1.SHA1(title + ":" + message);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    PushNotificationModel pushNotification = new PushNotificationModel();
                    // The same value is the record's timestamp, the source of its int id, and the
                    // posting time stored in prefs at the end.
                    long now = currentTime + 1;
                    pushNotification.setTimeStamp(now);
                    pushNotification.setTitle(title);
                    pushNotification.setMessage(message);
                    pushNotification.setSha1(sha1);
                    // The cast keeps only the low 32 bits of the millisecond time.
                    pushNotification.setId((int) now);
                    pushNotification.setIsNew(true);

                    // For data notifications the payload is the content page id for
                    // ACTION_SHOW_CONTENT_PAGE and the link for any other data type.
                    if (NotificationsUnits.isDataNotification(actionType)) {
                        pushNotification.setBeaconData(actionType == ActionModel.ActionType.ACTION_SHOW_CONTENT_PAGE
                                ? String.valueOf(contentPageId) : link);
                        pushNotification.setBeaconActionType(actionType);
                    }

                    if (actionType == ActionModel.ActionType.ACTION_OPEN_MODULE_ITEM) {
                        pushNotification.setContentActionType(contentActionType);
                        pushNotification.setContentData(contentId);
                    }

                    if (saveToDb) {
                        dbHelper.getPushNotificationDao().createOrUpdate(pushNotification);
                    }
                    // Data notifications are handed to NotificationsUnits and skip the system
                    // notification built below; the posting time is still stored afterwards.
                    if (NotificationsUnits.isDataNotification(actionType)) {
                        // process beacon data
                        NotificationsUnits.processDataNotification(context, actionType, id,
                                link, contentPageId, title, message, true, false);
                    } else {

                        Intent clickIntent = null;

                       if (actionType == ActionModel.ActionType.ACTION_OPEN_MODULE_ITEM) {
                           clickIntent = NotificationsUnits.buildContentIntent(context, title, contentActionType, contentId);
                           // When no content intent can be built, tapping the notification opens a
                           // dialog with the stored label text, or the nothing_to_show string if
                           // that label is empty.
                           if (clickIntent == null) {
                                // show an alert to the user
                                String nothingToShowText = LabelsModel.getLabel(dbHelper
                                        , "deep_linking_notification_no_data");
                                clickIntent = new Intent(context, DialogActivity.class);
                                clickIntent.putExtra("positiveButton", context.getString(R.string.ok));
                                clickIntent.putExtra("message", TextUtils.isEmpty(nothingToShowText)
                                        ? context.getString(R.string.nothing_to_show)
                                        : nothingToShowText);
                            }                        }

                        // build notification
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_notification);

                        builder.setContentTitle(title);
                        builder.setContentText(message);
                        // Android reads the array as wait 200 ms, vibrate 300 ms, pause 200 ms.
                        builder.setVibrate(new long[]{200, 300, 200});
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(notification);
                        builder.setAutoCancel(true);

                        // Set click actions
                        if (clickIntent == null) {
                            // Fallback target: Messages when the notification was saved, so it can
                            // be seen there, otherwise the main screen.
                            if (saveToDb) {
                                // show newly created notification in Messages
                                clickIntent = new Intent(context, MessagesActivity.class);
                                clickIntent.putExtra("open_notifications", true);
                            } else {
                                clickIntent = new Intent(context, MainActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }

                        }
                        PendingIntent navigateIntent = null;
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        // Parent activities are added to the back stack only when the intent names
                        // a component.
                        if (clickIntent.getComponent() != null) {
                            stackBuilder.addParentStack(clickIntent.getComponent());
                        }
                        // The PendingIntent request code is the area id with FLAG_UPDATE_CURRENT,
                        // so each area keeps its own click extras.
                        stackBuilder.addNextIntent(clickIntent);
                        // Each area uses its own id as the request code with FLAG_UPDATE_CURRENT,
                        // so a newer notification for another area does not overwrite the extras
                        // of one still shown.
                        navigateIntent = stackBuilder.getPendingIntent(id,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(navigateIntent);

                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // Notifying under the area id lets removeNotification's cancel(id) dismiss
                        // this exact notification.
                        notificationManager.notify(id, builder.build());

                        // let listeners know about the new notification
                        if (saveToDb) {
                            // The broadcast is sent only when a record was saved.
                            context.sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(context
                                    , "notifications_broadcast")));
                        }

                    }

                    // update geolocation notification, remember last time it was posted
                    prefs.edit().putLong(String.format("%s%d", "last_time_notif_posted", id), now).apply();
                    // The task has run, so the area no longer has a pending runnable for
                    // removeNotification or postNotification to cancel.
                    postingRunnables.put(id, null);
                } finally {
                    if (dbHelper != null) {
                        OpenHelperManager.releaseHelper();
                        dbHelper = null;
                    }
                }

            }
        }
    }

    /**
     * Drops a queued runnable for the area, if any, and cancels the shown notification with the
     * same id.
     */
    private void removeNotification(final Context context, final int id) {
        if (postingRunnables.get(id) != null) {
            Log.w(getClass().getSimpleName(), "Remove previously scheduled notification");
            mUiHandler.removeCallbacks(postingRunnables.get(id));
            // just to simplify checks later on - the notification may be posted but cancelled in this case.
            postingRunnables.put(id, null);
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

}
