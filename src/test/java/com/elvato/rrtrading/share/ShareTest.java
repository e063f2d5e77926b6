/*
 * Checks that a details screen's share button leads to ShareActivity and that sharing from there
 * goes out by e-mail or to Twitter. share() opens the details screen, taps share, and starts the
 * share screen the app asked for. The e-mail test then reads the mailto intent that follows. The
 * Twitter test drives the share dialog and the sign-in web view, then reads the last status posted
 * through the jtwitter client.
 */
package com.elvato.rrtrading.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.ContentPageActivity;
import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.activities.NewsDetailsActivity;
import com.elvato.rrtrading.activities.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import winterwell.jtwitter.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a details screen's item by e-mail and on Twitter. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppHost.home();
    }

    /** Opens a details screen and taps its share button; the share screen the app starts. */
    private static Activity share(Intent details) throws Exception {
        Activity screen = AppHost.start(details);
        // The screen's item must be in place before share is tapped, hence the settle; the intent
        // the app starts is checked, then started by hand.
        AppHost.settle(300);
        screen.findViewById(R.id.share).performClick();
        Intent intent = AppHost.nextActivity(5000);
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        return AppHost.start(intent);
    }

    @Test
    public void aContentPageIsSharedByEmailWithItsTitleTextAndPhone() throws Exception {
        // As the content list's row opens page 601.
        Activity share = share(new Intent(home, ContentPageActivity.class).putExtra("id", 601).putExtra("title", "About the fair"));
        // Starting the share screen alone leads to the mail intent, with no tap made on it.
        Intent mail = AppHost.nextActivity(1000);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = mail.getDataString();
        assertTrue(uri, uri.startsWith("mailto:?subject=About%20the%20fair"));
        // 6 is the length of "&body=", so the substring starts at the body's first character;
        // Uri.decode turns escapes such as %20 back into text.
        String body = Uri.decode(uri.substring(uri.indexOf("&body=") + 6));
        assertTrue(body, body.contains("Two days of machines and parts."));
        assertTrue(body, body.contains("+31201234567"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void aNewsItemIsTweetedWithTheEventsHashTag() throws Exception {
        Activity share = share(new Intent(home, NewsDetailsActivity.class).putExtra("id", 401));
        // The share screen shows a dialog of targets, and its Twitter entry is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_twitter).performClick();
        AppHost.settle(500);
        // The sign-in page opens in the share screen's web view; the web view starts loading it.
        ViewGroup container = share.findViewById(R.id.top_content_container);
        WebView web = (WebView) container.getChildAt(container.getChildCount() - 1);
        ShadowWebView browser = shadowOf(web);
        assertNotNull(browser.getLastLoadedUrl());
        // Robolectric's web view loads no page, so the client's onPageStarted is called by hand
        // with the loaded URL, as a real page start would call it.
        browser.getWebViewClient().onPageStarted(web, browser.getLastLoadedUrl(), null);
        AppHost.settle(1000);
        assertTrue(share.isFinishing());
        String tweet = lastStatus().text;
        assertTrue(tweet, tweet.startsWith("Fair opens tomorrow"));
        assertTrue(tweet, tweet.endsWith("#RRT843"));
    }

    /** The newest status on the Twitter stand-in's timeline. */
    private static Twitter.Status lastStatus() {
        // Walks status ids upward from 1 until one has no text and keeps the last one that had
        // text; the result is null if id 1 already has none.
        Twitter twitter = new Twitter("reader", null);
        Twitter.Status last = null;
        for (long id = 1; twitter.getStatus(id).text != null; id++) {
            last = twitter.getStatus(id);
        }
        return last;
    }
}
