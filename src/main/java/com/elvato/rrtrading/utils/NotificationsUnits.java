/*
 * Turns incoming push data into something the user can open: either a system notification or an
 * activity started at once. processDataNotification maps the action type to a NotificationDialog
 * mode and builds an intent for NotificationActivity. For content pages it checks the local
 * database first and falls back to a DialogActivity message when the page is missing or hidden.
 * buildContentIntent separately resolves a numeric content type and ID to a details-screen intent,
 * or null when nothing matches. Both methods borrow the ORMLite helper and release it in a finally
 * block, so each getHelper is paired with one releaseHelper.
 */
package com.elvato.rrtrading.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.AuctionDetails;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.ContentPageActivity;
import com.elvato.rrtrading.activities.DialogActivity;
import com.elvato.rrtrading.activities.ExhibitorDetailsActivity;
import com.elvato.rrtrading.activities.NewsDetailsActivity;
import com.elvato.rrtrading.activities.NotificationActivity;
import com.elvato.rrtrading.activities.NoveltyDetailsActivity;
import com.elvato.rrtrading.activities.ProgramDetailsActivity;
import com.elvato.rrtrading.activities.WebViewActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ActionModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.widgets.NotificationDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Different notification operations.
 *
 */
public class NotificationsUnits {

    /**
     * Show data push notification.
     *
     * @param type        The action type.
     * @param notId       The notification ID.
     * @param url         URL.
     * @param contentPage The content page ID.
     * @param title       Notification title.
     * @param message     Notification message.
     */
    public static void processDataNotification(Context context, ActionModel.ActionType type, int notId, String url,
            int contentPage, String title, String message, boolean isNotificationVisible, boolean showDialog) {
        // Any action type outside the four handled cases leaves mode at -1, and the intent is
        // still built and delivered with that value.
        int mode = -1;
        switch (type) {
        case ACTION_LOAD_URL:
            mode = NotificationDialog.MODE_URL;
            break;
        case ACTION_PLAY_VIDEO:
            mode = NotificationDialog.MODE_VIDEO;
            break;
        case ACTION_SHOW_IMAGE:
            mode = NotificationDialog.MODE_IMAGE;
            break;
        case ACTION_SHOW_CONTENT_PAGE:
            mode = NotificationDialog.MODE_CONTENT_PAGE;
            break;
        default:
            break;
        }

        Intent intent = new Intent(context, NotificationActivity.class)
                .putExtra("mode", mode)
                .putExtra("url", url)
                .putExtra("contentPageId", contentPage)
                .putExtra("title", title)
                .putExtra("message", message);

        // Only content pages are validated against the database; URL, video and image modes go
        // through unchecked.
        if (mode == NotificationDialog.MODE_CONTENT_PAGE) {

            SQLiteDataHelper dbHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {
                ContentPageModel contentModel = dbHelper.getContentPagesDAO().queryForId(contentPage);
                // When the page is absent or hidden, the whole intent is replaced, so the mode,
                // url and title extras set above are dropped and only the dialog extras remain.
                if ((contentModel == null) || (!contentModel.isVisible())) {
                    String noDataString = LabelsModel.getLabel(dbHelper, "deep_linking_notification_no_data");

                    intent = new Intent(context, DialogActivity.class);

                    intent.putExtra("positiveButton", context.getString(R.string.ok));
                    // A missing or empty label in the database falls back to the bundled
                    // nothing_to_show string.
                    intent.putExtra("message", TextUtils.isEmpty(noDataString) ? context
                            .getString(R.string.nothing_to_show) : noDataString);

                }
            } finally {
                // Releasing in finally keeps OpenHelperManager's reference count balanced even
                // when the query throws.
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }

        }

        // if notifications are visible in system notification bar
        // and no activity of the app is in the foreground,
        // user will see notification - not activity;
        // otherwise immediately show activity
        if (isNotificationVisible && !BaseActivity.isActive && !showDialog) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(
                    R.drawable.ic_notification)
                    .setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message).setAutoCancel(true);

            // Using the notification ID as the request code gives each notification its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same ID is
            // reused.
            int requestID = notId;
            int defaultFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // addParentStack builds the back stack from the parent declared for the target
            // activity, so Back after a tap leads into the app rather than out of it.
            if (intent.getComponent() != null) {
                stackBuilder.addParentStack(intent.getComponent());
            }

            stackBuilder.addNextIntent(intent);

            PendingIntent notificationClickPI = stackBuilder.getPendingIntent(requestID, defaultFlag);

            builder.setContentIntent(notificationClickPI);

            // Posting with the same notId replaces any notification already shown under that ID.
            notificationManager.notify(notId, builder.build());

            // The broadcast uses an app-specific action built from "notifications_broadcast" so
            // receivers in the app can react to the new notification.
            context.sendBroadcast(new Intent(
                    ActivityUnits.buildCustomIntentAction(context, "notifications_broadcast")));

        } else {
            // The extra is the inverse of the showDialog argument: a caller passing true gets
            // show_dialog=false.
            intent.putExtra("show_dialog", !showDialog);
            // FLAG_ACTIVITY_NEW_TASK is required because the context here may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Returns true for exactly the four action types that processDataNotification maps to a dialog
     * mode.
     */
    public static boolean isDataNotification(ActionModel.ActionType action) {

        return action == ActionModel.ActionType.ACTION_LOAD_URL
                || action == ActionModel.ActionType.ACTION_PLAY_VIDEO
                || action == ActionModel.ActionType.ACTION_SHOW_IMAGE
                || action == ActionModel.ActionType.ACTION_SHOW_CONTENT_PAGE;
    }

    /**
     * Returns null when the content type is not one of the seven handled values or when the
     * referenced item cannot be found or is not visible.
     */
    public static Intent buildContentIntent(Context context, String title, int contentType, String contentID) {
        Intent result = null;

        SQLiteDataHelper dbHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        Cursor c = null;

        // The set holds just the one requested ID and is passed to the prepared queries as their
        // filter, so a non-empty cursor means the item exists.
        Set<Integer> keywordsIDs = new HashSet<Integer>();

        int id = -1;
        // type 22 carries a URL instead of a numeric ID
        if (contentType != 22) {
            // Every type except 22 needs a numeric contentID; a non-numeric value makes valueOf
            // throw NumberFormatException.
            id = Integer.valueOf(contentID);
            keywordsIDs.add(id);
        }

        try {
            // For types 5, 9, 13 and 2 existence is decided by moveToFirst on the filtered cursor;
            // types 19 and 1 query the DAO by ID and also require isVisible().
            if (contentType == 5) {
                c = dbHelper.getPreparedQueries().getNews(5, false, true,
                        Global.currentLanguage, keywordsIDs, null, "_id");

                if (c.moveToFirst()) {
                    result = new Intent(context, NewsDetailsActivity.class).putExtra("id", id);
                }

            } else if (contentType == 9) {
                c = dbHelper.getPreparedQueries().getAuctions(Global.currentLanguage, keywordsIDs, null, null, "A._id");

                if (c.moveToFirst()) {
                    result = new Intent(context, AuctionDetails.class).putExtra("id", id);
                }

            } else if (contentType == 13) {
                c = dbHelper.getPreparedQueries().getNovelties(Global.currentLanguage, false, null, keywordsIDs, null, null, "_id");

                if (c.moveToFirst()) {
                    result = new Intent(context, NoveltyDetailsActivity.class).putExtra("id", id);
                }

            } else if (contentType == 19) {
                ContentPageModel contentModel = dbHelper.getContentPagesDAO().queryForId(id);
                if ((contentModel != null) && (contentModel.isVisible())) {
                    result = new Intent(context, ContentPageActivity.class).putExtra("id", id).putExtra("title", title);
                }

            } else if (contentType == 22) {
                // For type 22, contentID is used directly as the URL and id stays -1.
                if (!TextUtils.isEmpty(contentID)) {
                    result = new Intent(context, WebViewActivity.class).putExtra("url", contentID)
                            .putExtra("title", title);
                }

            } else if (contentType == 1) {

                ProgramModel pModel = dbHelper.getProgramsDAO().queryForId(id);
                if ((pModel != null) && (pModel.isVisible())) {
                    result = new Intent(context, ProgramDetailsActivity.class).putExtra("id", id);
                }

            } else if (contentType == 2) {
                c = dbHelper.getPreparedQueries().getExhibitors(Global.currentLanguage, 0, false, false, keywordsIDs, null,
                        false, "_id");

                if (c.moveToFirst()) {
                    result = new Intent(context, ExhibitorDetailsActivity.class).putExtra("id", id);
                }
            }

        } finally {
            // The cursor is closed only if a query branch opened it; the type 19, 22 and 1
            // branches leave it null.
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }

            if (dbHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        return result;
    }
}
