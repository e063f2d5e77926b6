/*
 * Rates a program item from its details screen and checks both the server and the local programs
 * table. setUp prepares the device, loads content and marks the tutorial as shown. Each test opens
 * module 1 as ProgramActivity, taps a schedule by id, starts the next launched activity as
 * ProgramDetailsActivity, picks the seventh rating option and confirms. A rating the server
 * accepts must appear in its state and be stored as 7. For a session the server no longer has, the
 * request ends in 404 and the stored rating stays 0.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Rating a program item from its details screen, opened from the program grid. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRatingTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        AppHost.loadContent();
        SettingsController.getInstance(RuntimeEnvironment.getApplication()).setTutorialShown(true);
    }

    @Test
    public void aChosenRatingReachesTheServerAndIsKept() throws Exception {
        ProgramActivity program = (ProgramActivity) AppHost.openModule(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        // The schedule id goes straight to the activity's click callback instead of through the
        // grid's views.
        program.onScheduleItemClicked(101);
        ProgramDetailsActivity details = AppHost.start(AppHost.nextActivity(10000));
        AppHost.settle(500);

        details.findViewById(R.id.rating).performClick();
        AppHost.settle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.rating_container)).getChildAt(6).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1500);

        // Taking the last entry of the server's ratings list ignores any ratings recorded before
        // this one.
        JSONArray ratings = new JSONObject(StandInServers.content("GET", "/_state", null)).getJSONArray("ratings");
        JSONObject sent = ratings.getJSONObject(ratings.length() - 1);
        assertEquals(101, sent.getInt("id"));
        assertEquals(7, sent.getInt("rate"));
        // Each getHelper is paired with a releaseHelper in finally, so the helper's use count
        // stays balanced even when the assertion throws.
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            assertEquals(7, db.getProgramsDAO().queryForId(101).getRating());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void aRatingTheServerRefusesIsNotKept() throws Exception {
        // A session taken off the server after the device loaded the program.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        JSONObject session = StandInServers.contentItem("schedules", 101).put("id", 901)
                .put("start-time", today + " 11:00:00").put("end-time", today + " 12:00:00");
        session.remove("pdfs");
        StandInServers.content("POST", "/_admin/update", new JSONObject().put("section", "schedules").put("item", session).toString());
        try {
            // Content is loaded while session 901 exists, then the finally deletes it on the
            // server. The device keeps a session the server no longer knows.
            AppHost.loadContent();
        } finally {
            StandInServers.content("POST", "/_admin/delete", new JSONObject().put("section", "schedules").put("id", 901).toString());
        }
        ProgramActivity program = (ProgramActivity) AppHost.openModule(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        program.onScheduleItemClicked(901);
        ProgramDetailsActivity details = AppHost.start(AppHost.nextActivity(10000));
        AppHost.settle(500);

        // The count taken before the click makes index sent the first rating request this test
        // causes.
        int sent = UserSteps.requests("/ratings").length();
        details.findViewById(R.id.rating).performClick();
        AppHost.settle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.rating_container)).getChildAt(6).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checks every 100 ms, for at most 100 rounds, until a new /ratings request is recorded,
        // then settles 300 ms more before reading it.
        for (int i = 0; i < 100 && UserSteps.requests("/ratings").length() == sent; i++) {
            AppHost.settle(100);
        }
        AppHost.settle(300);
        // The server answered the rating for the deleted session with status 404.
        assertEquals(404, UserSteps.requests("/ratings").getJSONObject(sent).getInt("status"));

        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            // The refused rating is not written: row 901 keeps 0 rather than 7.
            assertEquals(0, db.getProgramsDAO().queryForId(901).getRating());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
