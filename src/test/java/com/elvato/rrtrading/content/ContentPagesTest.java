/*
 * Opens content modules from the home screen and checks what each one shows: the information
 * screen, a content page, a content list whose row opens page 601, the address a web container
 * loads, and which FAQ section is open. html reads the HTML last loaded into a screen's
 * description WebView through its Robolectric shadow. The FAQ test reads section open flags from
 * the database and releases the helper in finally.
 */
package com.elvato.rrtrading.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.ContentPageActivity;
import com.elvato.rrtrading.activities.InfoActivity;
import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.activities.WebViewActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Information, content pages, content lists, web containers and the FAQ, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppHost.home();
    }

    /** The HTML the page's text view was given (after its link style). */
    private static String html(Activity screen) {
        // Only the latest load is returned, so a later load into the same view would replace what
        // the tests check.
        return shadowOf((WebView) screen.findViewById(R.id.full_description_web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void informationOpensItsOnlyPageWithTextAddressAndPhone() throws Exception {
        Activity info = AppHost.openModule(home, 7);
        AppHost.settle(300);
        // Module 7 must open InfoActivity itself and not some other screen class.
        assertEquals(InfoActivity.class, info.getClass());
        assertEquals("About the fair", AppHost.title(info));
        // endsWith allows for markup placed before the page's own text.
        assertTrue(html(info).endsWith("<p>Two days of machines and parts.</p>"));
        View root = info.getWindow().getDecorView();
        // The address must show as one text anywhere under the decor view.
        assertNotNull(AppHost.find(root, "Dock 1 - 1000 AA - Amsterdam, NL"));
        assertEquals("+31201234567", ((TextView) info.findViewById(R.id.telephone)).getText().toString());
    }

    @Test
    public void aContentPageButtonOpensThePageOfItsActionType() throws Exception {
        Activity page = AppHost.openModule(home, 20);
        AppHost.settle(300);
        assertEquals(ContentPageActivity.class, page.getClass());
        assertEquals("Practical", AppHost.title(page));
        // The content page's HTML must end with its own text, after any leading markup.
        assertTrue(html(page).endsWith("<p>Open 9-17.</p>"));
        assertNotNull(AppHost.find(page.getWindow().getDecorView(), "Amsterdam"));
    }

    @Test
    public void aContentListsPageRowOpensThatPage() throws Exception {
        Activity list = AppHost.openModule(home, 28);
        AppHost.settle(300);
        assertEquals("Content", AppHost.title(list));
        assertNotNull(AppHost.find(list.getWindow().getDecorView(), "Website"));
        // Tapping the About row must start a screen for page 601, passed under the key id.
        AppHost.tap(list, "About");
        Intent intent = AppHost.nextActivity(5000);
        assertEquals(601, intent.getIntExtra("id", -1));
        Activity page = AppHost.start(intent);
        AppHost.settle(300);
        // Page 601 must show the same text as the information page above.
        assertTrue(html(page).endsWith("<p>Two days of machines and parts.</p>"));
    }

    @Test
    public void aWebContainerLoadsItsConfiguredAddress() throws Exception {
        Activity web = AppHost.openModule(home, 22);
        AppHost.settle(300);
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals("Web 1", AppHost.title(web));
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The loaded address must start with the base from the rrtrading.content.base system
        // property followed by /web/1?u=; the rest of the query is not checked.
        assertTrue(url, url.startsWith(System.getProperty("rrtrading.content.base") + "/web/1?u="));
    }

    @Test
    public void theFaqListsItsQuestionsAndATappedQuestionIsTheOnlyOneOpen() throws Exception {
        Activity faq = AppHost.openModule(home, 36);
        View root = faq.getWindow().getDecorView();
        // The first answer can be found in the views before any tap.
        assertNotNull(AppHost.find(root, "Tickets are free."));
        AppHost.tap(faq, "Parking");
        AppHost.settle(300);
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            // After Parking is tapped, section 2 must be stored as open and section 1 as closed,
            // so only the tapped question is open.
            assertFalse(db.getSectionsDAO().queryForId(1).isOpen());
            assertTrue(db.getSectionsDAO().queryForId(2).isOpen());
        } finally {
            OpenHelperManager.releaseHelper();
        }
        // The open answer's view is enabled and the closed one's is disabled, matching the stored
        // flags.
        assertTrue(AppHost.find(root, "Parking at gate 2.").isEnabled());
        assertFalse(AppHost.find(root, "Tickets are free.").isEnabled());
    }
}
