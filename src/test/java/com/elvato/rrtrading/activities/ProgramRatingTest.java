package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.db.SQLiteDataHelper;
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

/** Rating a program item from its details screen, opened from the program grid. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRatingTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        AppHost.loadContent();
    }

    @Test
    public void aChosenRatingReachesTheServerAndIsKept() throws Exception {
        ProgramActivity program = (ProgramActivity) AppHost.openModule(AppHost.home(), 1);
        program.onScheduleItemClicked(101);
        ProgramDetailsActivity details = AppHost.start(AppHost.nextActivity(10000));
        AppHost.settle(500);

        details.findViewById(R.id.rating).performClick();
        AppHost.settle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.rating_container)).getChildAt(6).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1500);

        JSONArray ratings = new JSONObject(StandInServers.content("GET", "/_state", null)).getJSONArray("ratings");
        JSONObject sent = ratings.getJSONObject(ratings.length() - 1);
        assertEquals(101, sent.getInt("id"));
        assertEquals(7, sent.getInt("rate"));
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            assertEquals(7, db.getProgramsDAO().queryForId(101).getRating());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
