/*
 * Exercises the timeline module from the home screen: posting, cheering, reacting, deleting, the
 * tab labels, recovery from an unreadable post date and the photo preview of a new post. postOf
 * makes posts directly through StandInServers.content. AppHost.loadContent then updates the app so
 * it knows the new users, and openTimeline opens the module and taps its update button. The
 * helpers posts, position and row find a post in the list on page 0 by comparing list item ids
 * with post ids. setUp stores the home activity in main, which openTimeline and the login steps
 * reuse.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timeline from its home button: post, cheer, react, delete. Each test posts, cheers and
 * reacts as users of its own, on posts of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * Home screen opened in setUp; every test opens the timeline from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppHost.home();
    }

    @Test
    public void aNewPostIsSentWithItsTagAfterTheLoginAndListed() throws Exception {
        JSONObject user = UserSteps.newUser("Lena");
        Activity timeline = openTimeline();
        // nanoTime makes the text unique, so the listing check can only match this post.
        String text = "Our stand is open " + System.nanoTime();
        // Fills the message field, picks from the tags view and taps send, logging in as the user
        // along the way.
        UserSteps.postAfterLogin(timeline, user, R.id.message_edit_text, text, R.id.tags, R.id.send);

        // The latest recorded POST to /timeline, read together with its JSON body.
        JSONObject sent = UserSteps.lastRequest("POST", "/timeline").getJSONObject("body");
        assertEquals(text, sent.getString("message"));
        assertEquals(user.getInt("id"), sent.getInt("userId"));
        // The picked tag must be sent as a one-element array holding 2.
        assertEquals("[2]", sent.getJSONArray("tags").toString());
        // Reopening the timeline reloads its posts, and the new text must be among the rows'
        // message views.
        assertTrue(UserSteps.rowTexts(posts(openTimeline()), R.id.message).contains(text));
    }

    @Test
    public void aCheerAfterTheLoginIsSentAndShown() throws Exception {
        int post = postOf(UserSteps.newUser("Karl"), "Cheer for us " + System.nanoTime());
        JSONObject user = UserSteps.newUser("Nora");
        // The app learns of the new users with its next content update.
        AppHost.loadContent();
        Activity timeline = openTimeline();
        // row fails the test if the post is not listed; otherwise it builds a fresh row view for
        // the post.
        View row = row(timeline, post);
        row.findViewById(R.id.cheers).performClick();
        AppHost.settle(300);
        // The cheer was tapped while logged out; the login that follows must send it.
        UserSteps.logIn(timeline, user);

        JSONObject sent = UserSteps.lastRequest("POST", "/timeline/" + post + "/cheers").getJSONObject("body");
        assertEquals(user.getInt("id"), sent.getInt("userId"));
        assertTrue(sent.getBoolean("set"));
        // A new row view is built, so it shows the state after the cheer and not the one captured
        // before.
        row = row(timeline, post);
        // A cheered row shows uncheers and hides cheers.
        assertEquals(View.VISIBLE, row.findViewById(R.id.uncheers).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.cheers).getVisibility());
    }

    @Test
    public void aCheerAfterTheLoginOnAPostTheUserHadCheeredStaysCheered() throws Exception {
        int post = postOf(UserSteps.newUser("Sven"), "Come and see " + System.nanoTime());
        JSONObject user = UserSteps.newUser("Tara");
        // Tara cheered the post before, on another device.
        StandInServers.content("POST", "/timeline/" + post + "/cheers", new JSONObject()
                .put("userId", user.getInt("id")).put("set", true).toString());
        AppHost.loadContent();
        Activity timeline = openTimeline();
        row(timeline, post).findViewById(R.id.cheers).performClick();
        AppHost.settle(300);
        UserSteps.logIn(timeline, user);
        // The app's cheer follows the stand-in's own one.
        for (int i = 0; i < 100 && UserSteps.requests("/timeline/" + post + "/cheers").length() < 2; i++) {
            // Polls for up to 100 rounds until the cheers path has at least two recorded requests:
            // the one seeded above and the app's own.
            AppHost.settle(100);
        }
        // One more settle lets the app handle the answer to its cheer before the row is rebuilt.
        AppHost.settle(300);

        View row = row(timeline, post);
        assertEquals(View.VISIBLE, row.findViewById(R.id.uncheers).getVisibility());
        // Cheering again after the login must leave the post cheered and not switch the cheer off.
        assertEquals(View.GONE, row.findViewById(R.id.cheers).getVisibility());
    }

    @Test
    public void aReactionWrittenOnThePostIsSentAndListedUnderIt() throws Exception {
        int post = postOf(UserSteps.newUser("Olaf"), "Any questions? " + System.nanoTime());
        JSONObject user = UserSteps.newUser("Pia");
        // The app learns of the new users with its next content update.
        AppHost.loadContent();
        Activity timeline = openTimeline();
        // Reaction was tapped while logged out, so the login comes first; the post's details
        // screen opens after it.
        row(timeline, post).findViewById(R.id.reaction).performClick();
        AppHost.settle(300);
        UserSteps.logIn(timeline, user);
        Intent detailsIntent = AppHost.nextActivity(10000);
        // The details intent carries the post id under the key id.
        assertEquals(post, detailsIntent.getIntExtra("id", -1));
        Activity details = AppHost.start(detailsIntent);
        AppHost.settle(500);

        ((EditText) details.findViewById(R.id.reaction_edit_text)).setText("When do you open?");
        details.findViewById(R.id.send).performClick();

        JSONObject sent = UserSteps.lastRequest("POST", "/timeline/" + post + "/reactions").getJSONObject("body");
        assertEquals(user.getInt("id"), sent.getInt("userId"));
        assertEquals("When do you open?", sent.getString("message"));
        // The sent reaction must show in the message view of the reactions container right after
        // sending.
        TextView shown = (TextView) details.findViewById(R.id.reactions_container).findViewById(R.id.message);
        assertEquals("When do you open?", shown.getText().toString());
    }

    @Test
    public void anOwnPostIsDeletedFromItsMenu() throws Exception {
        JSONObject user = UserSteps.newUser("Rik");
        int post = postOf(user, "Sold out " + System.nanoTime());
        // The author logs in before opening the timeline, so the menu is opened on the author's
        // own post.
        UserSteps.logInToConnect(main, user);
        Activity timeline = openTimeline();
        row(timeline, post).findViewById(R.id.message_menu).performClick();
        // The popup opened by the menu button is taken as the latest one ShadowPopupMenu recorded.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.action_menu_option_3).isVisible());
        // Option 3 is chosen by calling the popup's item click listener through its shadow.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_menu_option_3));

        // The delete must be answered with 204, the HTTP status for success with no content.
        assertEquals(204, UserSteps.lastRequest("DELETE", "/timeline/" + post).getInt("status"));
        // After the delete the post must no longer be found in the list.
        assertEquals(-1, position(timeline, post));
    }

    @Test
    public void anOpenPostStaysOpenAfterAContentUpdate() throws Exception {
        int post = postOf(UserSteps.newUser("Sven"), "Meet us at hall 2 " + System.nanoTime());
        AppHost.loadContent();
        Activity timeline = openTimeline();
        row(timeline, post);
        // The details screen is started directly with the post id instead of from a row tap.
        Activity details = AppHost.start(new Intent(timeline, TimeLineMessageDetailsActivity.class).putExtra("id", post));
        AppHost.settle(500);

        // A content update that brings a new user tells the open screens to reload.
        UserSteps.newUser("Tara");
        AppHost.loadContent();
        AppHost.settle(500);
        // The reload set off by the content update must not close the open details screen.
        assertFalse(details.isFinishing());
    }

    /** A logged-in user's timeline shows its tabs, each named after its page. */
    @Test
    public void theTabsOfALoggedInUsersTimelineReadAllCheersMyPostsAndFilter() throws Exception {
        // Tabs are checked for a logged-in user, so the login happens before the timeline opens.
        UserSteps.logInToConnect(main, UserSteps.newUser("Ines"));
        Activity timeline = openTimeline();

        ViewGroup strip = (ViewGroup) timeline.findViewById(R.id.titles);
        assertEquals(View.VISIBLE, strip.getVisibility());
        List<String> labels = new ArrayList<>();
        // The strip's first child holds one TextView per tab, and their texts are collected in
        // child order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("All", "Cheers", "My posts", "Filter"), labels);
    }

    /** Posts that came along with one the app could not read are listed once that one is corrected. */
    @Test
    public void postsThatCameWithAnUnreadableOneAreListedOnceItIsCorrected() throws Exception {
        JSONObject author = UserSteps.newUser("Ida");
        // The same author makes both posts in this order; the first one then gets a date the app
        // cannot read.
        int unreadable = postOf(author, "Opening hours follow " + System.nanoTime());
        int post = postOf(author, "Free coffee at stand 4 " + System.nanoTime());
        try {
            // With this date on the first post, the update must also leave out the second post, so
            // its position is -1.
            setPostedAt(unreadable, "2026-05-01T10:00:00Z");
            AppHost.loadContent();
            assertEquals(-1, position(openTimeline(), post));

            // Once the date is changed to a form the app reads, a fresh load must list both posts.
            setPostedAt(unreadable, "05/01/2026 10:00:00");
            Activity timeline = openTimeline();
            // Polls for up to 100 rounds until the corrected post shows up in the list.
            for (int i = 0; i < 100 && position(timeline, unreadable) < 0; i++) {
                AppHost.settle(100);
            }
            // row fails the test unless the post is listed, so these two calls check both posts.
            row(timeline, unreadable);
            row(timeline, post);
        } finally {
            // Both posts are deleted through /_admin/delete in finally, so a failed assertion does
            // not leave them listed for other tests.
            for (int id : new int[]{unreadable, post}) {
                StandInServers.content("POST", "/_admin/delete", new JSONObject().put("section", "timeline").put("id", id).toString());
            }
        }
    }

    /** A photo taken while the new-post screen was rebuilt shows in its preview. */
    @Test
    public void aPhotoTakenWhileTheNewPostScreenIsRebuiltIsPreviewed() throws Exception {
        JSONObject user = UserSteps.newUser("Mia");
        Activity timeline = openTimeline();
        // New message was tapped while logged out; after the login the form's intent is built with
        // Robolectric.buildActivity, so the test controls its lifecycle and can recreate it.
        timeline.findViewById(R.id.new_message).performClick();
        AppHost.settle(300);
        UserSteps.logIn(timeline, user);
        ActivityController<TimeLineNewMessageActivity> form =
                Robolectric.buildActivity(TimeLineNewMessageActivity.class, AppHost.nextActivity(10000)).setup();
        // The camera feature and mounted external storage are set before the image choice that
        // starts the capture.
        shadowOf(timeline.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        form.get().findViewById(R.id.select_image).performClick();
        // Row 1 of the image choice dialog starts the camera, as the capture action asserted next
        // shows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The form is recreated between starting the capture and receiving its result; the output
        // Uri is read from the intent sent before the recreation.
        form.recreate();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 JPEG is written to the output path, so there is an image file to preview.
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes to the recreated activity, which must then show the image view.
        shadowOf(form.get()).receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(View.VISIBLE, form.get().findViewById(R.id.message_image).getVisibility());
    }

    /** Sets the date the stand-in gives a post. */
    private static void setPostedAt(int post, String date) throws Exception {
        // The item sent with the update holds only the id and postedAtUtc.
        StandInServers.content("POST", "/_admin/update", new JSONObject().put("section", "timeline")
                .put("item", new JSONObject().put("id", post).put("postedAtUtc", date)).toString());
    }

    /** A post the user made on the stand-in; its id. */
    private static int postOf(JSONObject user, String text) throws Exception {
        return new JSONObject(StandInServers.content("POST", "/timeline", new JSONObject()
                .put("userId", user.getInt("id")).put("message", text).toString())).getInt("id");
    }

    /** Opens the timeline from home and loads its posts, as its update button does. */
    private Activity openTimeline() throws Exception {
        Activity timeline = AppHost.openModule(main, 66);
        AppHost.settle(300);
        // Posts load only after the update button is tapped. The loop polls for up to 100 rounds
        // until the list has rows, and it returns even if none came.
        timeline.findViewById(R.id.update).performClick();
        for (int i = 0; i < 100 && posts(timeline).getCount() == 0; i++) {
            AppHost.settle(100);
        }
        return timeline;
    }

    /**
     * The posts list is the android.R.id.list view inside the fragment on page 0 of the pages
     * pager.
     */
    private static ListView posts(Activity timeline) {
        FragmentPageAdapter pages = (FragmentPageAdapter) ((ViewPager) timeline.findViewById(R.id.pages)).getAdapter();
        return (ListView) pages.getItem(0).getView().findViewById(android.R.id.list);
    }

    /**
     * Scans the list from the top, comparing each item id, which holds the post id, with the
     * wanted post. Returns the first match or -1.
     */
    private static int position(Activity timeline, int post) {
        ListView list = posts(timeline);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == post) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks the adapter for a new view at the post's position with no view to reuse, so the row
     * reflects the current data even when it is off screen.
     */
    private static View row(Activity timeline, int post) {
        int i = position(timeline, post);
        assertTrue("post " + post + " listed", i >= 0);
        ListView list = posts(timeline);
        return list.getAdapter().getView(i, null, list);
    }
}
