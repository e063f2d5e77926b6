/*
 * Turns incoming push messages into system notifications and stored records. onMessageReceived
 * passes the JSON string in the "message" data field to sendNotification, which opens the database
 * helper, reads title and text, and, when metadata is present, chooses a kind by its "type"
 * number: types 0 to 4 post through processNetworkingMessageIntent, and type 5 posts through
 * processIntentWithParentStack. Pushes without metadata, and type 5 pushes, are then checked
 * against a SHA-1 of title, text and id, saved, announced by two broadcasts and, unless already
 * shown, posted as a generic notification for the messages screen. The helper taken at the start
 * is released in a finally block.
 */
package com.elvato.rrtrading.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.DialogActivity;
import com.elvato.rrtrading.activities.MessagesActivity;
import com.elvato.rrtrading.activities.NetworkingActivity;
import com.elvato.rrtrading.activities.SuggestAndSwipeActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.PushNotificationModel;
import com.elvato.rrtrading.models.mainmodels.TempPushNotificationModel;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.NotificationsUnits;
import com.elvato.rrtrading.utils.StringToSHA1;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception from parsing or the database is caught and printed here, so a malformed
        // payload ends processing without reaching the service's caller.
        try {
            // If the data map has no "message" key, get returns null and sendNotification returns
            // at once.
            sendNotification(remoteMessage.getData().get("message")); // Send notification to device.
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param message GCM message received.
     */
    private void sendNotification(String message) throws JSONException {
        // Returning here, before getHelper, means no helper is taken for an empty push, so there
        // is nothing to release.
        if (TextUtils.isEmpty(message)) return;
        // OpenHelperManager counts each getHelper, and each one needs a matching releaseHelper;
        // the finally block at the end supplies it on every path after this line.
        SQLiteDataHelper db = OpenHelperManager.getHelper(CustomFirebaseMessagingService.this, SQLiteDataHelper.class);
        try {
            // Runs before any parsing, so the links are cleared even when the payload then fails
            // to parse.
            db.getPreparedQueries().deleteAllConnectionBetweenEventsAndPush(this);
            // Invalid JSON throws JSONException, which leaves this method after the finally block
            // and is caught in onMessageReceived.
            JSONObject obj = new JSONObject(message);
            long timeStamp = System.currentTimeMillis();
            String title, msg, metaData;
            int messageId, eventId;
            boolean notificationShowed = false;
            // Pushes with metadata are only stored when they carry content (type 5)
            boolean storeNotification = true;

            // getString throws when "title" or "message" is absent, so such a push is neither
            // stored nor shown.
            title = obj.getString("title");
            msg = obj.getString("message");
            // Casting the millisecond time to int keeps only its low 32 bits, so the id can be
            // negative and differs from one millisecond to the next.
            messageId = (int) timeStamp;
            // A push without "accountId" gets event id 0, which later goes into the generic
            // notification's intent.
            eventId = obj.optInt("accountId", 0);
            metaData = obj.optString("metadata", null);

            PushNotificationModel notification = new PushNotificationModel();
            notification.setTimeStamp(timeStamp);
            notification.setTitle(title);
            notification.setMessage(msg);
            notification.setId(messageId);
            notification.setEventId(eventId);
            notification.setMetadata(metaData);

            // With metadata, storing defaults to off and only type 5 turns it back on, so types 0
            // to 4, unknown types and unreadable metadata are never saved.
            if (notification.getMetadata() != null) {
                storeNotification = false;

                // A bad metadata string or a missing "type" or id key is printed here, and
                // processing continues to the storage check with storeNotification as last set.
                try {
                    JSONObject metadata = new JSONObject(notification.getMetadata());
                    Intent intent;
                    int notificationType = metadata.getInt("type");
                    switch (notificationType) {
                        case 0:
                            // Each type adds its own base to its id so their notification ids stay
                            // apart; message 42 gives 1000042, and a later push for message 42
                            // replaces that notification.
                            messageId = 1000000 + metadata.getInt("messageId");

                            intent = new Intent(this, NetworkingActivity.class);
                            intent.putExtra("ShowMessage", true);
                            intent.putExtra("message_id", metadata.getInt("messageId"));
                            processNetworkingMessageIntent(intent, messageId, title, msg);
                            break;
                        case 1:
                            // Keyed by sender: two chat pushes from user 7 both use 2000007, so
                            // the newer one replaces the older notification.
                            messageId = 2000000 + metadata.getInt("userId");
                            intent = new Intent(this, MessagesActivity.class);
                            intent.putExtra("ShowChat", true);
                            intent.putExtra("user_id", metadata.getInt("userId"));
                            processNetworkingMessageIntent(intent, messageId, title, msg);
                            break;
                        case 2:
                            // The bare invitation id is the database key here; the notification id
                            // is set separately below.
                            messageId = metadata.getInt("invitationId");

                            InvitationModel invitationModel = new InvitationModel();
                            invitationModel.setId(messageId);
                            List<InvitationModel> invitationModelList = db.getInvitationsDao().queryBuilder().where().eq("_id", messageId).query();
                            // A new row starts as new; an existing row keeps its own new flag.
                            invitationModel.setIsNew(invitationModelList.isEmpty() || invitationModelList.get(0).isNew());
                            // The UNKNOWN state is only set when no row with this id exists yet.
                            if (invitationModelList.isEmpty())
                                invitationModel.setState(InvitationModel.State.UNKNOWN);
                            db.getInvitationsDao().createOrUpdate(invitationModel);
                            // After saving, the id moves to a per-sender value, so all invitations
                            // from one user share one notification; the intent carries no extras.
                            messageId = 3000000 + metadata.getInt("userId");
                            intent = new Intent(this, MessagesActivity.class);
                            processNetworkingMessageIntent(intent, messageId, title, msg);
                            break;
                        case 3:
                            // This band-4 id is placed in the bundle as "id" as well as used for
                            // the notification.
                            messageId = 4000000 + metadata.getInt("userId");

                            intent = new Intent(this, SuggestAndSwipeActivity.class);
                            Log.i("FetchMMUserMatches", String.format("Puss for user match. Title=%s; Message=%s", title, msg));
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", messageId);
                            bundle.putString("title", title);
                            bundle.putString("message", msg);
                            // The screen closes at once without the current user; a match opens
                            // on its Matches tab.
                            bundle.putInt(SuggestAndSwipeActivity.ARG_CURRENT_USER_ID, NetworkingUtils.ensureSelfUserExist(db));
                            bundle.putBoolean(SuggestAndSwipeActivity.ARG_START_FROM_MATCHES, true);
                            intent.putExtras(bundle);
                            processNetworkingMessageIntent(intent, messageId, title, msg);
                            break;
                        case 4:
                            messageId = 5000000 + metadata.getInt("userId");

                            // This intent names no component, so processNetworkingMessageIntent
                            // skips the parent stack for it.
                            intent = new Intent();

                            processNetworkingMessageIntent(intent, messageId, title, msg);

                            break;
                        case 5:
                            // Stored even if showing the content notification fails; the generic one is skipped
                            storeNotification = true;
                            notificationShowed = true;
                            // messageId is still the time-derived value here, so each content push
                            // gets its own notification id in the 6000000 band.
                            int contentNotificationId = 6000000 + messageId;
                            // optString gives "" and optInt gives 0 when "val" or "at" is missing;
                            // both are still saved on the record.
                            String val = metadata.optString("val");
                            int actionType = metadata.optInt("at");

                            notification.setContentData(val);
                            notification.setContentActionType(actionType);
                            intent = NotificationsUnits.buildContentIntent(this, title, actionType, val);
                            // A null intent from buildContentIntent leads to a dialog screen
                            // instead, so the user still gets a tappable notification.
                            if (intent != null) {
                                processIntentWithParentStack(intent, contentNotificationId, title, msg);
                            } else {
                                // A missing or empty label falls back to the app's own string
                                // resource.
                                String noData = LabelsModel.getLabel(db, "deep_linking_notification_no_data");
                                intent = new Intent(this, DialogActivity.class);
                                intent.putExtra("positiveButton", getString(R.string.ok));
                                intent.putExtra("message", TextUtils.isEmpty(noData) ? getString(R.string.nothing_to_show) : noData);
                                processIntentWithParentStack(intent, contentNotificationId, title, msg);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Reached only for pushes without metadata and for type 5 pushes.
            if (storeNotification) {
                RuntimeExceptionDao<TempPushNotificationModel, ?> dao = db.getRuntimeExceptionDao(TempPushNotificationModel.class);
                // If hashing throws, sha stays "" and the check below skips storing.
                String sha = "";

                boolean unique = false;
                try {
                    // The input joins title, text and id; title "Hi", text "There" and id 5 give
                    // "HiThere5". On both paths that reach here the id is time-derived, so two
                    // pushes match only when all three agree.
                    sha = StringToSHA1.SHA1(String.format("%s%s%d", title, msg, messageId));
                    List<TempPushNotificationModel> l = dao.queryBuilder().where().eq("push_sha1", sha).query();
                    // A failed query leaves unique false, which also skips storing.
                    unique = l.isEmpty();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (unique && !sha.isEmpty()) {
                    try {
                        TempPushNotificationModel tempPushNotificationModel = new TempPushNotificationModel();
                        tempPushNotificationModel.setSha1(sha);
                        // The hash is recorded before the push itself, so a repeat with the same
                        // hash is rejected even if a later step here fails.
                        dao.createOrUpdate(tempPushNotificationModel);

                        // An existing row with the same id keeps its read state; otherwise the
                        // push starts as new.
                        List<PushNotificationModel> push = db.getPushNotificationDao().queryBuilder().where().eq("_id", messageId).query();
                        if (push.isEmpty()) {
                            notification.setIsNew(true);
                        } else {
                            notification.setIsNew(push.get(0).isNew());
                        }
                        db.getPushNotificationDao().createOrUpdate(notification);

                        // Both broadcasts are sent only after the row is written, so a receiver
                        // that queries the table sees the new push.
                        sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(this, "NEW_PUSH")));

                        sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(this, "notifications_broadcast")));

                        // The intent is built even when no notification is posted below.
                        Intent intent = new Intent(this, MessagesActivity.class);
                        intent.putExtra("open_notifications", true);
                        intent.putExtra("event_id", eventId);

                        // Type 5 has already posted its own notification, so only pushes without
                        // metadata get this generic one.
                        if (!notificationShowed) {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            NotificationCompat.Builder notificationBuilder;
                            // From Android O a notification needs a channel; creating one with an
                            // existing id does not add a second channel.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CharSequence name = "Name";
                                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
                                notificationManager.createNotificationChannel(notificationChannel);

                                notificationBuilder = new NotificationCompat.Builder(this, notificationChannel.getId());
                            } else {
                                notificationBuilder = new NotificationCompat.Builder(this);
                            }
                            notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                                    .setContentTitle(title)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                                    .setContentText(msg)
                                    .setAutoCancel(true)
                                    .setVibrate(new long[]{200, 300, 200})
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                            // addParentStack builds the back stack from the parents declared for
                            // the target activity, so Back leads up through them.
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                            if (intent.getComponent() != null)
                                stackBuilder.addParentStack(intent.getComponent());
                            stackBuilder.addNextIntent(intent);

                            // Keyed by the message id, so a newer push's extras do not replace
                            // those of an older notification still shown.
                            notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(messageId, PendingIntent.FLAG_UPDATE_CURRENT));
                            // The same time-derived id serves as notification id and request code,
                            // so each stored push gets its own entry.
                            notificationManager.notify(messageId, notificationBuilder.build());
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            if (db != null)
                OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Shows a notification for types 0 to 4. The id serves as both the notification id and
     * the request code, so each id has its own PendingIntent.
     */
    private void processNetworkingMessageIntent(Intent intent, int messageId, String title, String msg) {
        // Types 0 to 4 post through here; the channel setup repeats the one in sendNotification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(this, notificationChannel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(new long[]{200, 300, 200})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (intent != null) {
            // If the target activity is already in the task, CLEAR_TOP closes those above it so
            // the existing one receives the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            if (intent.getComponent() != null)
                stackBuilder.addParentStack(intent.getComponent());
            stackBuilder.addNextIntent(intent);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this
            // request code, so the latest push for an id decides what a tap opens.
            notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(messageId, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Posting with an id already shown replaces that notification instead of adding a new one.
        notificationManager.notify(messageId, notificationBuilder.build());
    }

    /**
     * Posts type 5 content notifications; a null intent posts nothing, and the PendingIntent is
     * one-shot, unlike processNetworkingMessageIntent.
     */
    private void processIntentWithParentStack(@Nullable Intent intent, int messageId, String title, String msg) {
        if (intent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            if (intent.getComponent() != null)
                stackBuilder.addParentStack(intent.getComponent());
            // NEW_TASK is needed because the launch comes from outside an activity; SINGLE_TOP
            // reuses the target if it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            stackBuilder.addNextIntent(intent);
            // One-shot: the intent can be sent only once. Keyed by the message id, so notifications
            // still shown keep their own extras.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(messageId, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Name";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
                notificationManager.createNotificationChannel(notificationChannel);

                notificationBuilder = new NotificationCompat.Builder(this, notificationChannel.getId());
            } else {
                notificationBuilder = new NotificationCompat.Builder(this);
            }
            notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{200, 300, 200})
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // The notification id matches the PendingIntent request code, so each content push
            // keeps its own tap target.
            notificationManager.notify(messageId, notificationBuilder.build());
        }
    }
}
