/*
 * Tests the events module from the home screen: downloading a public event from its preview,
 * opening a private event by code, and removing a downloaded event. Tests check the stored event
 * and its content pages through event and pagesOfEvent, which get and release the database helper
 * on each call. pushLinks returns the requests recorded on /devices/account, newest first. The
 * removal test first downloads the event by running DiffUpdateTask itself, then opens the details
 * screen with the extras the events list would pass.
 */
package com.elvato.rrtrading.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.activities.EventDetailsActivity;
import com.elvato.rrtrading.activities.EventPreviewActivity;
import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The events module: downloading a public event, logging in to a private one by its code, removing
 * a downloaded one. Each device is new; on the server they only add and drop the (empty) device
 * id's push link to the event, which no other test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppHost.home();
    }

    /**
     * Returns the stored event, or null when no row has that id; the helper is released before the
     * value is returned.
     */
    private static EventModel event(int id) {
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            return db.getEventsDAO().queryForId(id);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Counts the content page rows whose eventId column equals the id, so 0 means none of the
     * event's content is stored.
     */
    private static long pagesOfEvent(int id) {
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            return db.getContentPagesDAO().queryForEq("eventId", id).size();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** The event's push link requests the content stand-in received, the last one first. */
    private static JSONArray pushLinks() throws Exception {
        JSONArray all = new JSONArray(StandInServers.content("GET", "/_requests?path=/devices/account", null));
        JSONArray latestFirst = new JSONArray();
        // Copies the array from its end, so index 0 of the result holds the last recorded request.
        for (int i = all.length() - 1; i >= 0; i--) {
            latestFirst.put(all.get(i));
        }
        return latestFirst;
    }

    @Test
    public void aPublicEventIsDownloadedFromItsPreview() throws Exception {
        Activity events = AppHost.openModule(home, 27);
        AppHost.tap(events, "Parts Expo");
        Activity preview = AppHost.next();
        assertEquals(EventPreviewActivity.class, preview.getClass());
        // Before the download the event has no content pages.
        assertEquals(0, pagesOfEvent(7001));

        preview.findViewById(R.id.download_event).performClick();
        Activity details = AppHost.next();
        assertEquals(EventDetailsActivity.class, details.getClass());
        assertEquals("Parts Expo", AppHost.text(details, R.id.title));
        // The event's own module buttons came with it (its content list).
        assertNotNull(AppHost.find(details.getWindow().getDecorView(), "Expo"));
        // The download must mark the event as downloaded and store its single content page.
        assertTrue(event(7001).isDownload());
        assertEquals(1, pagesOfEvent(7001));
        // The newest push link request must be a POST carrying the event's code in its
        // Account-Code header.
        JSONObject link = pushLinks().getJSONObject(0);
        assertEquals("POST", link.getString("method"));
        assertEquals("EXPO843", link.getJSONObject("headers").getString("Account-Code"));
    }

    @Test
    public void aPrivateEventOpensByItsCode() throws Exception {
        Activity events = AppHost.openModule(home, 27);
        // The log-in button opens a dialog, and the code field and its button are found in the
        // latest dialog.
        events.findViewById(R.id.log_in).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.code)).setText("VIP843");
        login.findViewById(R.id.log_in).performClick();
        Activity details = AppHost.next();
        assertEquals(EventDetailsActivity.class, details.getClass());
        // The details intent must carry the private event's id under event_id.
        assertEquals(7002, details.getIntent().getIntExtra("event_id", 0));
        assertEquals("VIP dinner", AppHost.text(details, R.id.title));
        EventModel event = event(7002);
        assertTrue(event.isDownload());
        // The private event is stored as downloaded but not public.
        assertFalse(event.isPublic());
    }

    @Test
    public void removingADownloadedEventDropsItsContentAndItsPushLink() throws Exception {
        // Downloaded earlier, as its preview's download button does.
        AppHost.run(new DiffUpdateTask(home, DiffUpdateTask.Mode.PUBLIC_EVENT, "EXPO843", null, false, false));
        // As the events list opens a downloaded event.
        Activity details = AppHost.start(new Intent(home, EventDetailsActivity.class).putExtra("title", "Events").putExtra("event_id", 7001));
        // Lets the details screen load before its delete button is tapped.
        AppHost.settle(300);

        details.findViewById(R.id.delete_event).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation is accepted and work has settled, the screen must be finishing.
        // The download flag must be cleared, the pages removed, and a DELETE with the same code
        // must be the newest push link request.
        AppHost.settle(1000);
        assertTrue(details.isFinishing());
        assertFalse(event(7001).isDownload());
        assertEquals(0, pagesOfEvent(7001));
        JSONObject link = pushLinks().getJSONObject(0);
        assertEquals("DELETE", link.getString("method"));
        assertEquals("EXPO843", link.getJSONObject("headers").getString("Account-Code"));
    }
}
