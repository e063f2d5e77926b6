/*
 * Walks the first start of the app on a device prepared by AppHost.prepareDevice. The splash
 * screen must lead to the dealer login. An empty password must be refused with a toast and no
 * started service, and valid credentials must reach MainActivity. The test then adds up the module
 * buttons over the pager's pages and checks the total against the modules listed under lookAndFeel
 * in stubs/content/data.json.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.MainButtonsAdapter;
import com.elvato.rrtrading.fragments.MainButtonsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
    }

    @Test
    public void theAppStartsThroughTheDealerLoginToTheHomeButtons() throws Exception {
        AppHost.start(AppHost.launcherIntent(SplashActivity.class));
        Intent next = AppHost.nextActivity(60000);
        assertEquals(LoginDoubleRActivity.class.getName(), next.getComponent().getClassName());
        LoginDoubleRActivity login = AppHost.start(next);
        // Runs the services started so far, so that this work is done before the login form is
        // used.
        AppHost.runStartedServices();

        AppHost.typeAndTap(login, R.id.doubler_login_email_et, "berg", R.id.doubler_login_password_et, "", R.id.doubler_login_btn);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_password_empty), ShadowToast.getTextOfLatestToast());
        // With the password empty, no service may be started; a non-null next service would mean
        // the login went ahead anyway.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        AppHost.typeAndTap(login, R.id.doubler_login_email_et, "berg", R.id.doubler_login_password_et, "berg-4711", R.id.doubler_login_btn);
        next = AppHost.nextActivity(30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = AppHost.start(next);

        ViewPager pager = (ViewPager) main.findViewById(R.id.buttons_container);
        MainButtonsAdapter adapter = (MainButtonsAdapter) pager.getAdapter();
        // With more than one page, index 0 and the last index are left out: for 5 pages, pages is
        // 3 and the loop reads pages 1 to 3. With no pages the loop does not run.
        int pages = adapter.getCount() > 1 ? adapter.getCount() - 2 : adapter.getCount();
        int buttons = 0;
        for (int page = 1; page <= pages; page++) {
            // Each page fragment carries its button model ids in its arguments under MODEL_IDS,
            // and their count is that page's button count.
            buttons += adapter.getItem(page).getArguments().getIntArray(MainButtonsFragment.MODEL_IDS).length;
        }
        String data = new String(Files.readAllBytes(Paths.get("stubs/content/data.json")), StandardCharsets.UTF_8);
        // The buttons over all counted pages must equal the number of configured modules, one
        // button per module.
        assertEquals(new JSONObject(data).getJSONObject("lookAndFeel").getJSONArray("modules").length(), buttons);
    }
}
