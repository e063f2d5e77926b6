/*
 * Drives the app from the home screen through three media modules and checks what each one shows.
 * Each test opens a module through AppHost, moves through its screens by tapping visible text, and
 * asserts on the views it reaches. The Twitter feed test also reads the request log of
 * StandInServers, to prove that opening the feed made the app fetch tweets.
 */
package com.elvato.rrtrading.media;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.activities.VideoGalleryDetailsActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The image gallery, the video gallery and the Twitter feed, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Home screen built anew by setUp before every test; each test opens its module from it.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        home = AppHost.home();
    }

    @Test
    public void anAlbumPagesThroughItsImages() throws Exception {
        Activity gallery = AppHost.openModule(home, 18);
        AppHost.tap(gallery, "Fair 2025");
        // Lets time pass through AppHost.settle before the pager is read, so the checks see the
        // album as it is after opening; the page count of 3 and the subtitle both come from the
        // album tapped.
        AppHost.settle(1000);
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Fair 2025", ((AppCompatActivity) gallery).getSupportActionBar().getSubtitle().toString());
        // getChildAt(0) is the first page view the pager holds; a null drawable would mean no
        // image was ever set on it.
        ImageView first = pager.getChildAt(0).findViewById(R.id.gallery_item_image);
        assertNotNull("the first image is shown", first.getDrawable());
    }

    @Test
    public void aVideoOfAnAlbumPlaysItsYouTubeVideo() throws Exception {
        Activity albums = AppHost.openModule(home, 57);
        AppHost.tap(albums, "Highlights");
        // Each tap starts a new screen and AppHost.next yields it: albums lead to the album's
        // items, and an item leads to the video's details.
        Activity items = AppHost.next();
        AppHost.tap(items, "Day one");
        Activity video = AppHost.next();
        assertEquals(VideoGalleryDetailsActivity.class, video.getClass());
        assertNotNull(AppHost.find(video.findViewById(R.id.youtube_view), "\u25B6 stub-video-1"));
    }

    @Test
    public void theTwitterFeedShowsTheTweetsOfItsSource() throws Exception {
        // Counts the /tweets requests StandInServers has logged so far; the count must grow, which
        // proves that opening the feed asked the server.
        int before = new JSONArray(StandInServers.content("GET", "/_requests?path=/tweets", null)).length();
        Activity feed = AppHost.openModule(home, 8);
        AppHost.settle(500);
        assertTrue(new JSONArray(StandInServers.content("GET", "/_requests?path=/tweets", null)).length() > before);
        ListView tweets = feed.findViewById(R.id.tweets_list_view);
        // Exactly one row, the single tweet of the source; the hashtag is then also looked for
        // anywhere in the window.
        assertEquals(1, tweets.getCount());
        assertNotNull(AppHost.find(tweets, "Ready for #RRT843"));
        assertNotNull(AppHost.find(feed.getWindow().getDecorView(), "#RRT843"));
    }
}
