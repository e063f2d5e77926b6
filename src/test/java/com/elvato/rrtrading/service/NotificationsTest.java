/*
 * Runs the app's notification paths under Robolectric and checks three things: the notification
 * shown, the row stored in the database, and where a tap leads. A push is delivered by starting
 * CustomFirebaseMessagingService with a MESSAGING_EVENT intent whose message extra holds the push
 * as JSON. An area is entered by starting LocationTrackingService and feeding network fixes
 * through the shadow LocationManager. Results appear only after time passes, so several steps poll
 * with AppHost.settle in loops capped at 100 rounds. One test changes a beacon action on
 * StandInServers and restores it in a finally block.
 */
package com.elvato.rrtrading.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.activities.MessagesActivity;
import com.elvato.rrtrading.activities.NewsDetailsActivity;
import com.elvato.rrtrading.activities.SuggestAndSwipeActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.PushNotificationModel;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app notifies: a push it receives, and entering an area of the content stand-in's geolocations. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Application app;
    /**
     * Shadow of the system NotificationManager; every check counts and reads the shown
     * notifications through it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        // Brings the app's content in line with StandInServers; the test that changes a beacon
        // action calls it again for the same reason.
        AppHost.loadContent();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aContentPushIsStoredNotifiedAndItsTapOpensTheItem() throws Exception {
        // The server's push of notification 1901: news item 401.
        JSONObject sent = StandInServers.contentItem("notifications", 1901);
        String title = StandInServers.english(sent, "title");
        String message = StandInServers.english(sent, "message");
        // The push is shaped like the server's: title and message at top level, and metadata as a
        // JSON string, not an object, holding type 5 plus the item's action type and value under
        // at and val.
        JSONObject push = new JSONObject().put("title", title).put("message", message).put("metadata",
                new JSONObject().put("type", 5).put("at", sent.getInt("actionType")).put("val", sent.getString("value")).toString());
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, CustomFirebaseMessagingService.class)
                .putExtra("message", push.toString()));
        // Runs the service start queued by startService above.
        AppHost.runStartedServices();

        Notification shown = awaitNotification();
        assertEquals(title, shadowOf(shown).getContentTitle().toString());
        assertEquals(message, shadowOf(shown).getContentText().toString());
        PushNotificationModel stored = stored(title);
        assertEquals(sent.getString("value"), stored.getContentData());
        assertEquals(sent.getInt("actionType"), stored.getContentActionType());

        // Sending the PendingIntent starts the activity it wraps; AppHost.nextActivity then picks
        // up that start.
        shown.contentIntent.send();
        Intent opened = AppHost.nextActivity(2000);
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        NewsDetailsActivity news = AppHost.start(opened);
        // The push's value is the news id as a string, so it is parsed to look up the item and
        // compare its English title with the first title on the screen.
        assertEquals(StandInServers.english(StandInServers.contentItem("news", Integer.parseInt(sent.getString("value"))), "title"),
                AppHost.texts(news.findViewById(R.id.scroll), R.id.title).get(0));
    }

    @Test
    public void aUserMatchPushIsNotifiedAndItsTapOpensTheMatches() throws Exception {
        JSONObject user = UserSteps.newUser("Mia");
        JSONObject match = UserSteps.newUser("Wim");
        UserSteps.openAfterLogin(AppHost.home(), 55, user).finish();
        // A type 3 push carries only the matching user's id, with no action type or value as in
        // the content push.
        JSONObject push = new JSONObject().put("title", "New match").put("message", "Wim Test likes you too").put("metadata",
                new JSONObject().put("type", 3).put("userId", match.getInt("id")).toString());
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, CustomFirebaseMessagingService.class)
                .putExtra("message", push.toString()));
        AppHost.runStartedServices();

        Notification shown = awaitNotification();
        assertEquals("Wim Test likes you too", shadowOf(shown).getContentText().toString());
        // A PendingIntent can hold several intents and the last one is the screen on top, so that
        // one is started directly instead of sending the PendingIntent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntents()[shadowOf(shown.contentIntent).getSavedIntents().length - 1];
        SuggestAndSwipeActivity swipe = AppHost.start(tap);
        assertFalse(swipe.isFinishing());
        assertEquals(1, ((ViewPager) swipe.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void enteringAnAreaNotifiesItsMessageAndStoresItForTheMessagesList() throws Exception {
        JSONObject area = StandInServers.contentItem("geolocations", 1);
        // An area points to its beacon action through action_id; the notification's title and
        // message, and the stored row, come from that action.
        JSONObject action = StandInServers.contentItem("beacon_actions", area.getInt("action_id"));
        Notification shown = enterArea(area);
        assertEquals(action.getString("actionTitle"), shadowOf(shown).getContentTitle().toString());
        assertEquals(action.getString("actionMessage"), shadowOf(shown).getContentText().toString());
        assertEquals(action.getString("actionMessage"), stored(action.getString("actionTitle")).getMessage());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntents()[shadowOf(shown.contentIntent).getSavedIntents().length - 1];
        assertEquals(MessagesActivity.class.getName(), tap.getComponent().getClassName());
        // A missing extra reads as the default false and fails this check.
        assertTrue(tap.getBooleanExtra("open_notifications", false));
    }

    @Test
    public void enteringAnAreaKeptOutOfTheListStillNotifiesAndItsTapOpensHome() throws Exception {
        JSONObject area = StandInServers.contentItem("geolocations", 1);
        JSONObject action = StandInServers.contentItem("beacon_actions", area.getInt("action_id"));
        // Hides the action from the list on StandInServers, then reloads content so the app sees
        // the change before the area is entered.
        StandInServers.content("POST", "/_admin/update", new JSONObject().put("section", "beacon_actions")
                .put("item", new JSONObject().put("id", action.getInt("id")).put("displayInList", false)).toString());
        try {
            AppHost.loadContent();
            Notification shown = enterArea(area);
            assertEquals(action.getString("actionMessage"), shadowOf(shown).getContentText().toString());
            Intent tap = shadowOf(shown.contentIntent).getSavedIntents()[shadowOf(shown.contentIntent).getSavedIntents().length - 1];
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        } finally {
            // Restores displayInList even when an assertion fails, since StandInServers keeps this
            // change for the tests that run after.
            StandInServers.content("POST", "/_admin/update", new JSONObject().put("section", "beacon_actions")
                    .put("item", new JSONObject().put("id", action.getInt("id")).put("displayInList", true)).toString());
        }
    }

    /** A later pass of the running tracking that finds the device far away takes the area's notification away. */
    @Test
    public void leavingAnAreaTakesItsNotificationAway() throws Exception {
        JSONObject area = StandInServers.contentItem("geolocations", 1);
        ShadowLocationManager locations = networkLocationOnly();
        // The home screen starts tracking; its alarm starts the next pass while the first one still waits for a fix.
        ServiceController<LocationTrackingService> tracking = Robolectric.buildService(LocationTrackingService.class).create();
        // Both starts go to the same service instance, with start ids 1 and 2, as a manual start
        // followed by the alarm's.
        start(tracking, LocationTrackingService.START_TYPE_MANUAL, 1);
        start(tracking, LocationTrackingService.START_TYPE_ALARM, 2);
        // Waits up to 100 × 50 ms until the service listens on the network provider; a fix
        // simulated before that would reach no listener.
        for (int i = 0; i < 100 && locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
            AppHost.settle(50);
        }
        locations.simulateLocation(near(area, 0));
        awaitNotification();
        // The device is now some 5 km north of the area.
        for (int i = 0; i < 100 && !notifications.getAllNotifications().isEmpty(); i++) {
            locations.simulateLocation(near(area, 0.05));
            AppHost.settle(100);
        }
        assertTrue("the area's notification is still shown", notifications.getAllNotifications().isEmpty());
    }

    /** Starts location tracking as the home screen does; the device then finds itself in the middle of the area. */
    private Notification enterArea(JSONObject area) throws Exception {
        ShadowLocationManager locations = networkLocationOnly();
        // startIt queues the start and runStartedServices runs it, the same way the home screen's
        // own start is run.
        LocationTrackingService.startIt(app, LocationTrackingService.START_TYPE_MANUAL);
        AppHost.runStartedServices();
        // The fix is repeated until a notification appears, at most 100 times, because the service
        // may not be listening yet when the first fix arrives.
        for (int i = 0; i < 100 && notifications.getAllNotifications().isEmpty(); i++) {
            locations.simulateLocation(near(area, 0));
            AppHost.settle(100);
        }
        return awaitNotification();
    }

    /** The app may locate the device, which has only network positioning on. */
    private ShadowLocationManager networkLocationOnly() {
        // Both location permissions are granted so that the service's permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // GPS is off, so only the network provider can deliver fixes, which matches the provider
        // that near() stamps on its locations.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        return locations;
    }

    /** Starts location tracking as the app does; the start reaches the running service (other started services run first). */
    private void start(ServiceController<LocationTrackingService> tracking, int startType, int startId) throws Exception {
        // Emptying the queue first makes getNextStartedService below return the start that startIt
        // just queued, not an older one.
        AppHost.runStartedServices();
        LocationTrackingService.startIt(app, startType);
        // Handing the captured intent to the controller delivers it to the one service built in
        // the test, instead of creating a new instance; startId identifies this start to the
        // service.
        tracking.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, startId);
    }

    /** A network fix of 20 m the given degrees north of the area's middle. */
    private static Location near(JSONObject area, double degreesNorth) throws Exception {
        // Only latitude moves, and one degree of latitude is about 111 km, so 0.05 puts the fix
        // roughly 5.6 km north while 0 puts it exactly on the area's middle.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(area.getDouble("latitude") + degreesNorth);
        location.setLongitude(area.getDouble("longitude"));
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Polls up to 100 times, 50 ms apart, while nothing is shown, then requires exactly one
     * notification, so a missing or duplicate notification fails the test.
     */
    private Notification awaitNotification() throws Exception {
        for (int i = 0; i < 100 && notifications.getAllNotifications().isEmpty(); i++) {
            AppHost.settle(50);
        }
        List<Notification> all = notifications.getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private PushNotificationModel stored(String title) throws Exception {
        // Each getHelper is matched by releaseHelper in finally, so the helper's reference count
        // stays balanced even when the assertion fails.
        SQLiteDataHelper db = OpenHelperManager.getHelper(app, SQLiteDataHelper.class);
        try {
            // Matches on the title column; exactly one row must exist, so a message stored twice
            // fails.
            List<PushNotificationModel> rows = db.getPushNotificationDao().queryForEq("title", title);
            assertEquals(1, rows.size());
            return rows.get(0);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
