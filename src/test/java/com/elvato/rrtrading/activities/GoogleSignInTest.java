/*
 * Drives two Google flows through the app under Robolectric, using the two shadows that the
 * class's @Config installs. The first test downloads an event and taps its date row. It then
 * answers the account chooser and checks that the chosen account is saved and that the Event
 * handed to the Calendar insert carries the item's title and times. The GoogleCalendar shadow
 * keeps that Event in a static field and then throws, so the error toast is checked as well. The
 * second test feeds a token back from the OAuth screen and checks the social-login request the
 * content server recorded, the stored user's code and the screen opened next.
 */
package com.elvato.rrtrading.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Google's part (Play services on the device, the account chooser, the OAuth pages, the Calendar
 * service) is the host's: a test gives the chooser's or the provider's result, and the Calendar
 * insert ends where it would leave for Google.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoogleSignInTest.PlayServices.class, GoogleSignInTest.GoogleCalendar.class})
public class GoogleSignInTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        AppHost.loadContent();
    }

    @Test
    public void theEventsDateRowInsertsItIntoTheChosenAccountsCalendar() throws Exception {
        // The event is downloaded, as its preview's download button does.
        AppHost.run(new DiffUpdateTask(RuntimeEnvironment.getApplication(), DiffUpdateTask.Mode.PUBLIC_EVENT, "EXPO843", null, false, false));
        // Adds a com.google account to the shadow AccountManager; its name is the one the chooser
        // result returns below and the one expected later in the preferences.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("anna@example.com", "com.google"));
        // Event 7001 is the id that item() looks up at the end to compare against the Event the
        // insert received.
        EventDetailsActivity details = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class)
                .putExtra("event_id", 7001));
        // Gives the details screen 500 ms to fill its views before the date row is clicked.
        AppHost.settle(500);
        details.findViewById(R.id.date).performClick();
        // The click on the date row starts the calendar screen, and this line builds it from the
        // started intent, allowing up to 5000 ms.
        CreateEventInGoogleCalendarActivity calendar = AppHost.start(AppHost.nextActivity(5000));

        // The calendar screen first opens the account chooser for a result; the request code is
        // checked, and the chooser's answer is delivered as RESULT_OK with the account name under
        // AccountManager.KEY_ACCOUNT_NAME.
        ShadowActivity.IntentForResult chooser = shadowOf(calendar).getNextStartedActivityForResult();
        assertEquals(CreateEventInGoogleCalendarActivity.REQUEST_ACCOUNT_PICKER, chooser.requestCode);
        shadowOf(calendar).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "anna@example.com"));
        // Settles in 100 ms steps until the screen is finishing or 10 s have passed; the
        // assertions after the loop run in either case.
        for (long end = System.currentTimeMillis() + 10000; !calendar.isFinishing() && System.currentTimeMillis() < end; ) {
            AppHost.settle(100);
        }

        // The chosen name is kept in the activity's private preferences under the key accountName.
        assertEquals("anna@example.com", calendar.getPreferences(Context.MODE_PRIVATE).getString("accountName", null));
        ContentPageModel item = item(7001);
        // GoogleCalendar.inserted is static and only the shadow's insert sets it, so these reads
        // see the Event passed by this test's insert call.
        assertEquals(item.getTitle(), GoogleCalendar.inserted.getSummary());
        // Times are compared in epoch milliseconds: each Date of the item against the value of the
        // EventDateTime's DateTime.
        assertEquals(item.getStartTime().getTime(), GoogleCalendar.inserted.getStart().getDateTime().getValue());
        assertEquals(item.getEndTime().getTime(), GoogleCalendar.inserted.getEnd().getDateTime().getValue());
        // The shadow's IOException message reaches the toast after the unknown_error text, a colon
        // and a line break.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_error) + ":\nGoogle Calendar is not reachable from this host",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGoogleTokenLogsTheUserInThroughTheContentServer() throws Exception {
        // Opens module 66 from a freshly started MainActivity and keeps the activity it returns.
        Activity timeline = AppHost.openModule(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)), 66);
        // The tutorial that the home may have started first is not followed.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The new_message click is given 300 ms to settle before the google button is tapped.
        timeline.findViewById(R.id.new_message).performClick();
        AppHost.settle(300);
        timeline.findViewById(R.id.google).performClick();

        // The google button starts WebViewOauthActivity; its intent is taken, allowing up to 1000
        // ms.
        Intent oauth = AppHost.nextActivity(1000);
        assertEquals(WebViewOauthActivity.class.getName(), oauth.getComponent().getClassName());
        // The OAuth screen's result is fed back as RESULT_OK with the token extra; the screen that
        // the app starts after the login is then waited for, up to 10 s.
        shadowOf(timeline).receiveResult(oauth, Activity.RESULT_OK, new Intent().putExtra("token", "google-token-17"));
        Intent next = AppHost.nextActivity(10000);

        // The server records requests by path; the last one to /users/social is the one this test
        // caused, and its body must carry type 4 and the token given above.
        JSONArray sent = new JSONArray(StandInServers.content("GET", "/_requests?path=/users/social", null));
        JSONObject body = sent.getJSONObject(sent.length() - 1).getJSONObject("body");
        assertEquals(4, body.getInt("type"));
        assertEquals("google-token-17", body.getString("token"));
        // The user row with id 0 must hold the same code as the server keeps for that user's id.
        UserModel self = self();
        JSONObject kept = new JSONObject(StandInServers.content("GET", "/users/" + self.getUserID(), null));
        assertEquals(kept.getString("code"), self.getUserCode());
        assertEquals(TimeLineNewMessageActivity.class.getName(), next.getComponent().getClassName());
    }

    // Reads the first content page whose eventId column matches; get(0) fails with an exception
    // when no row matches. The helper is released in finally, so every getHelper is paired with a
    // releaseHelper even when the query throws.
    private static ContentPageModel item(int eventId) {
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            return db.getContentPagesDAO().queryForEq("eventId", eventId).get(0);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    // Same helper pairing as item(); returns the user stored under id 0, which may be null if
    // there is no such row.
    private static UserModel self() {
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            return db.getUsersDAO().queryForId(0);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** Play services are on the device; the library's own check of the app (its manifest) still runs. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @RealObject
        private GoogleApiAvailability real;

        /**
         * The real method still runs through the reflector, but its return value is dropped and
         * SUCCESS is returned, so the app always sees Play services as available.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            reflector(Library.class, real).isGooglePlayServicesAvailable(context);
            return ConnectionResult.SUCCESS;
        }

        @ForType(GoogleApiAvailability.class)
        interface Library {
            @Direct
            int isGooglePlayServicesAvailable(Context context);
        }
    }

    /** Google's Calendar service: the event is kept, and the call goes no further than this host. */
    @Implements(Calendar.Events.class)
    public static class GoogleCalendar {
        /**
         * Static, so it holds the last Event inserted during the JVM run; nothing in the shown
         * code resets it between tests.
         */
        static Event inserted;

        /**
         * Records the Event and then throws, so no Insert object is ever returned; the calendarId
         * argument is ignored.
         */
        @Implementation
        protected Calendar.Events.Insert insert(String calendarId, Event content) throws IOException {
            inserted = content;
            throw new IOException("Google Calendar is not reachable from this host");
        }
    }
}
