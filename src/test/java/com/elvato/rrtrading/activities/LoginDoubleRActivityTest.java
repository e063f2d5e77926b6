/*
 * Logs in on LoginDoubleRActivity twice, first with a wrong password and then with the right one.
 * It checks the toast, the Session token state, and that DataSourceController holds the session's
 * access token. logIn runs one attempt end to end: after the tap it takes the WorkerService intent
 * the screen started, handles it directly as an intent service, and then idles the main looper.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Looper;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.core.Session;
import com.elvato.rrtrading.module.service.WorkerService;
import com.syrovex.doubler.data.DataSourceController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDoubleRActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
    }

    @Test
    public void loginStoresTheSessionTokenAndAWrongPasswordShowsTheServerMessage() {
        LoginDoubleRActivity activity = Robolectric.buildActivity(LoginDoubleRActivity.class).setup().get();

        // The failing attempt comes first, so a false isLiveToken shows that no token exists
        // before a successful login.
        logIn(activity, "berg", "wrong");
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(Session.isLiveToken());

        logIn(activity, "berg", "berg-4711");
        assertTrue(Session.isLiveToken());
        assertNotNull(DataSourceController.getAuthToken());
        assertEquals(Session.currentSession().getAccessToken(), DataSourceController.getAuthToken());
    }

    /** Types the fields, taps the button, and runs the WorkerService command the screen starts. */
    static void logIn(LoginDoubleRActivity activity, String login, String password) {
        AppHost.typeAndTap(activity, R.id.doubler_login_email_et, login, R.id.doubler_login_password_et, password, R.id.doubler_login_btn);
        // Takes the service intent the tap queued and checks that it is aimed at WorkerService.
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WorkerService.class.getName(), command.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the command is handled here;
        // idling the main looper afterwards runs whatever was posted to it, such as the toast.
        Robolectric.buildIntentService(WorkerService.class, command).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
