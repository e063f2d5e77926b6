/*
 * Follows the manuals and error code modules for a user who has not chosen a group yet. The home
 * button opens the settings, a user group is chosen there, then a device from the device list, and
 * the module's screen for that device opens. chooseGroupAndDevice covers that shared path and
 * returns the final screen. There the manual test downloads and opens a PDF, and the error test
 * checks the solution page. setUp prepares the device, loads the content and clears started
 * activities, so nextActivity sees only those a test causes.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.PdfViewerActivity;
import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.mvp.view.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Manuals and error codes for a new user: the home button opens the settings to choose a user
 * group, then a device. Groups, devices, manuals and errors are those of stubs/content/data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        AppHost.loadContent();
        // Home is started from its own intent rather than through AppHost.home, after the device
        // and content are prepared.
        home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppHost.settle(500);
        // Activities started while home launched are cleared, so a test's first nextActivity
        // returns one that the test itself started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void manualsLeadThroughUserGroupAndDeviceToTheManualsPdfInTheViewer() throws Exception {
        // Action type 47 leads to the manual details screen here.
        Activity details = chooseGroupAndDevice(47, "Mechanics", "Tractor T100");
        assertEquals(ManualDetailsActivity.class, details.getClass());
        AppHost.settle(1000);
        View pdf = details.findViewById(R.id.pdf);
        assertEquals("T100 manual", ((TextView) pdf.findViewById(R.id.text)).getText().toString());
        pdf.performClick();
        // The first tap downloads the manual (the row shows its loading state meanwhile), the second opens it.
        View loading = pdf.findViewById(R.id.loading_state_indicator);
        // The loading indicator is polled for at most 10 seconds of wall time, settling 100 at a
        // time.
        for (long end = System.currentTimeMillis() + 10000; loading.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
            AppHost.settle(100);
        }
        pdf.performClick();

        Activity viewer = AppHost.start(AppHost.nextActivity(5000));
        assertEquals(PdfViewerActivity.class, viewer.getClass());
        assertEquals("T100 manual", viewer.getTitle().toString());
        // The viewer shows a page counter of 1 / 1 for this manual.
        assertTrue(shadowOf(viewer.getWindow().getDecorView()).innerText().contains("1 / 1"));
    }

    @Test
    public void errorCodesLeadThroughUserGroupAndDeviceToTheGroupsSolution() throws Exception {
        // Action type 48 leads to the device errors screen here.
        Activity errors = chooseGroupAndDevice(48, "Mechanics", "Tractor T100");
        assertEquals(DeviceErrorsActivity.class, errors.getClass());
        tapRow(errors, "E01");

        Activity error = AppHost.start(AppHost.nextActivity(5000));
        AppHost.settle(1000);
        // The error page is loaded as HTML data, and its text holds the error and its solution.
        String page = shadowOf((android.webkit.WebView) error.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Oil pressure low"));
        assertTrue(page.contains("Check the oil pump."));
        // A solution text that is not the chosen group's must be absent.
        assertFalse(page.contains("Call service."));
    }

    /** Home button, the user group chosen in the settings it opens, then a device from the list that follows. */
    private Activity chooseGroupAndDevice(int actionType, String group, String device) throws Exception {
        Activity settings = AppHost.openModule(home, actionType);
        assertEquals(SettingsActivity.class, settings.getClass());
        settings.findViewById(R.id.choose_user_group_btn).performClick();
        ListView groups = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < groups.getCount(); i++) {
            // Groups are matched by label and clicked by position; a group that is not listed gets
            // no click, and the later steps then fail.
            if (group.equals(groups.getItemAtPosition(i))) {
                groups.performItemClick(null, i, i);
            }
        }

        Activity devices = AppHost.start(AppHost.nextActivity(5000));
        assertEquals(SelectDevicePreviewActivity.class, devices.getClass());
        AppHost.settle(500);
        tapRow(devices, device);
        // Tapping the device row starts the module's screen, which is returned after it is
        // started.
        return AppHost.start(AppHost.nextActivity(5000));
    }

    private static void tapRow(Activity screen, String title) {
        ListView list = screen.findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter, so rows scrolled out of view are checked
            // too.
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Reaching this line means no row had the title.
        throw new AssertionError(title + " is not listed");
    }
}
