/*
 * Opens the bucket list, a module the event keeps behind its login, through ActivityUnits with
 * action type 65, and checks the login dialog it shows on MainActivity. One test is refused with a
 * wrong password, then logs in and sees BucketsActivity open for user 1. The other sends a
 * password recovery and recreates the activity while the request runs. It then checks that the
 * server answered 204 and that the recovery dialog exists on the rebuilt activity.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A module the event keeps behind its account (bucket list, not public in the look and feel). */
@RunWith(RobolectricTestRunner.class)
public class ModuleLoginTest {

    @Test
    public void aNonPublicModuleAsksForTheEventLoginRefusesAWrongPasswordAndOpensForTheUser() throws Exception {
        MainActivity main = AppHost.home();
        openBucketList(main);
        // The login dialog is found by its LOGIN_DIALOG fragment tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG"));
        main.findViewById(R.id.login_with_account).performClick();

        // After a wrong password, 1000 ms later, the toast shows the error and
        // getNextStartedActivity returns null because no activity was started.
        AppHost.typeAndTap(main, R.id.login_username, "anna@example.com", R.id.login_password, "wrong", R.id.main_login_login);
        AppHost.settle(1000);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppHost.typeAndTap(main, R.id.login_username, "anna@example.com", R.id.login_password, "secret1", R.id.main_login_login);
        Intent module = AppHost.nextActivity(10000);
        assertEquals(BucketsActivity.class.getName(), module.getComponent().getClassName());
        // The logged-in account is user 1, passed to the module as user_id.
        assertEquals(1, module.getIntExtra("user_id", -1));
        AppHost.start(module);
    }

    @Test
    public void aPasswordRecoveryAnsweredAfterARotationLeavesTheRebuiltScreenRunning() throws Exception {
        // A controller, not only the activity, is kept so that recreate can rebuild the screen
        // below.
        ActivityController<MainActivity> home = AppHost.homeController();
        MainActivity main = home.get();
        openBucketList(main);
        main.findViewById(R.id.login_with_account).performClick();
        main.findViewById(R.id.main_lost_password).performClick();
        AppHost.settle(300);
        View form = main.getSupportFragmentManager().findFragmentByTag("LOST_PASSWORD_DIALOG").getView();
        ((EditText) form.findViewById(R.id.email)).setText("anna@example.com");

        form.findViewById(R.id.send).performClick();
        // recreate destroys and rebuilds the activity while the recovery request is under way;
        // home.get() then returns the new instance.
        home.recreate();
        AppHost.settle(1000);

        // The server answered 204 to the recovery request sent before the rotation.
        assertEquals(204, UserSteps.lastRequest("POST", "/users/recover").getInt("status"));
        assertNotNull(home.get().getSupportFragmentManager().findFragmentByTag("LOST_PASSWORD_DIALOG"));
    }

    /** Taps the bucket list's home button, which the event keeps behind its login. */
    private static void openBucketList(MainActivity main) throws Exception {
        // Config row 0 supplies the settings goToModuleByActionType takes, and the helper is
        // released in finally; the 1000 ms settle afterwards lets the login dialog appear.
        SQLiteDataHelper db = OpenHelperManager.getHelper(main, SQLiteDataHelper.class);
        try {
            ActivityUnits.goToModuleByActionType(65, main, db.getConfigDAO().queryForId(0), "");
        } finally {
            OpenHelperManager.releaseHelper();
        }
        AppHost.settle(1000);
    }
}
