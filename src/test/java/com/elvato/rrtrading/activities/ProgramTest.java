/*
 * Exercises the program module from the home screen: the day grid, search, starring into my
 * schedule, the tag filter, and leaving while the days load. setUp opens module 1 as
 * ProgramActivity and reads schedule 103 from the content server into closing, whose id and
 * English title are the expected results. The tabs keep their hidden pages, so the helpers only
 * look at what is shown: shown returns the visible view with an id, currentPage returns the pager
 * child aligned with the scroll offset, and tabs returns the tab strip. frames and touch imitate a
 * screen's drawing and a finger.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program module: the day grid, search, favourites and the tag filter, on the content
 * stand-in's schedules. Schedule 103 (second day) is used, as DiffUpdateTaskTest changes 101 and 102.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    private ProgramActivity program;
    private JSONObject closing;

    @Before
    public void setUp() throws Exception {
        program = (ProgramActivity) AppHost.openModule(AppHost.home(), 1);
        AppHost.settle(300);
        closing = StandInServers.contentItem("schedules", 103);
    }

    @Test
    public void theGridOfTheSecondDayOpensItsProgramOnATap() throws Exception {
        // The first child of the day titles is a strip, and its child 1 is the second day's title.
        View secondDay = ((ViewGroup) ((ViewGroup) shown(R.id.schedule_days_titles)).getChildAt(0)).getChildAt(1);
        secondDay.performClick();
        // Without the frames, the pager can stop between pages, and currentPage would then find no
        // child at the scroll offset.
        frames();

        // A user scrolls down the day until a program's block is under the finger.
        View grid = currentPage().findViewById(R.id.schedule_schedule);
        // Each round taps the middle of the grid, checks for a launched activity, then drags from
        // 90% to 50% of the height, for at most 60 rounds. For example, on an 800 px grid it taps
        // at 400 and drags from 720 to 400.
        Intent opened = null;
        for (int i = 0; i < 60 && opened == null; i++) {
            touch(grid, grid.getHeight() / 2f, grid.getHeight() / 2f);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            touch(grid, grid.getHeight() * 0.9f, grid.getHeight() * 0.5f);
        }
        assertNotNull(opened);
        assertEquals(ProgramDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(closing.getInt("id"), opened.getIntExtra("id", 0));
    }

    @Test
    public void searchListsTheMatchingProgramAndItsRowOpensIt() throws Exception {
        ListView results = search();
        // A single row is expected, so the last word of 103's title must match no other program.
        assertEquals(Collections.singletonList(StandInServers.english(closing, "title")), AppHost.texts(results, R.id.sub_title));

        // performItemClick goes through the list's click listener with the row's id.
        results.performItemClick(results.getChildAt(0), 0, results.getItemIdAtPosition(0));
        Intent opened = shadowOf(program).getNextStartedActivity();
        assertEquals(ProgramDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(closing.getInt("id"), opened.getIntExtra("id", 0));
    }

    @Test
    public void aStarredProgramIsStoredAndItsDayJoinsMySchedule() throws Exception {
        // The second day's title is read from the first tab's strip before switching tabs.
        String secondDay = AppHost.texts(shown(R.id.schedule_days_titles), View.NO_ID).get(1);
        // The last tab, my schedule.
        tabs().getChildAt(tabs().getChildCount() - 1).performClick();
        AppHost.settle(300);
        // Before starring, my schedule does not list that day, so the later contains check proves
        // the star added it.
        assertFalse(AppHost.texts(shown(R.id.schedule_days_titles), View.NO_ID).contains(secondDay));
        tabs().getChildAt(0).performClick();
        AppHost.settle(300);

        ListView results = search();
        // The row's star carries the program's id.
        results.getChildAt(0).findViewById(closing.getInt("id")).performClick();
        // Collapsing the search brings back the tab view, whose strip is read next.
        shadowOf(program).getOptionsMenu().findItem(R.id.action_search).collapseActionView();
        AppHost.settle(300);
        tabs().getChildAt(tabs().getChildCount() - 1).performClick();
        AppHost.settle(300);

        // Starring 103 adds its day to my schedule and sets isFavorite on its stored row.
        assertTrue(AppHost.texts(shown(R.id.schedule_days_titles), View.NO_ID).contains(secondDay));
        SQLiteDataHelper db = OpenHelperManager.getHelper(program, SQLiteDataHelper.class);
        try {
            assertTrue(db.getProgramsDAO().queryForId(closing.getInt("id")).isFavorite());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void theTagFilterShowsOnlyTheProgramsOfTheChosenTag() throws Exception {
        JSONObject machines = StandInServers.contentItem("tags", 1);
        List<Long> tagged = new ArrayList<>();
        JSONArray schedules = StandInServers.contentData().getJSONObject("sections").getJSONArray("schedules");
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject schedule = schedules.getJSONObject(i);
            // The expected ids are the schedules without hasAccount (optBoolean gives false when
            // the key is absent) whose first tag has id 1, in content order. The filtered list
            // must show them in that same order.
            if (!schedule.optBoolean("hasAccount") && schedule.has("tags") && schedule.getJSONArray("tags").getJSONObject(0).getInt("id") == 1) {
                tagged.add(schedule.getLong("id"));
            }
        }

        // The filter tab (second); no tag is chosen yet, so it asks for one first.
        tabs().getChildAt(1).performClick();
        // With no tag chosen yet, the filter tab starts the tag list for a result instead of
        // filtering.
        ShadowActivity.IntentForResult ask = shadowOf(program).getNextStartedActivityForResult();
        TagsListActivity tags = AppHost.start(ask.intent);
        ListView list = tags.findViewById(R.id.tags_list);
        // The tags the programs use.
        assertEquals(Collections.singletonList(StandInServers.english(machines, "title")), AppHost.texts(list, R.id.textViewTags));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        tags.findViewById(R.id.tags_save).performClick();
        AppHost.settle(600);
        assertTrue(tags.isFinishing());
        // The tag screen's result code and intent are handed to the program screen as its
        // onActivityResult would receive them.
        shadowOf(program).receiveResult(ask.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        AppHost.settle(300);

        ListView filtered = (ListView) currentPage().findViewById(R.id.list_view);
        List<Long> shown = new ArrayList<>();
        // The shown ids are the adapter's item ids, so this comparison holds only while those ids
        // are the schedule ids.
        for (int i = 0; i < filtered.getCount(); i++) {
            shown.add(filtered.getItemIdAtPosition(i));
        }
        assertEquals(tagged, shown);
    }

    @Test
    public void leavingTheProgramWhileItsDaysLoadDoesNotCrash() throws Exception {
        // The paused executor queues AsyncTask background work until runAll, so the test decides
        // when the days load relative to the lifecycle.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A second ProgramActivity is built from the first one's intent, so its loading goes to
        // the paused executor.
        ActivityController<ProgramActivity> again = Robolectric.buildActivity(ProgramActivity.class, program.getIntent()).setup();
        // The days are loaded while the user goes back from the screen.
        background.runAll();
        // runAll has finished the background work, but the main-thread results are still queued,
        // so settle delivers them after destroy.
        again.pause().stop().destroy();
        AppHost.settle(300);
        assertTrue(again.get().isDestroyed());
    }

    /** Opens the search of the action bar and types a word of schedule 103's title. */
    private ListView search() throws Exception {
        MenuItem item = shadowOf(program).getOptionsMenu().findItem(R.id.action_search);
        item.expandActionView();
        AppHost.settle(300);
        String[] words = StandInServers.english(closing, "title").split(" ");
        ((SearchView) item.getActionView()).setQuery(words[words.length - 1], false);
        AppHost.settle(300);
        // Looked up among shown views, because a copy of the results list can sit in a hidden
        // page.
        return shown(R.id.exhibitors_search_list);
    }

    private ViewGroup tabs() {
        return program.findViewById(R.id.tabs_container);
    }

    /** The shown view with the id (the tabs keep their hidden pages). */
    @SuppressWarnings("unchecked")
    private <T extends View> T shown(int id) {
        // Returns the first match that is on screen, in the order of AppHost.views, and fails when
        // none is shown.
        for (View view : AppHost.views(program.getWindow().getDecorView(), id)) {
            if (view.isShown()) {
                return (T) view;
            }
        }
        throw new AssertionError("nothing shown with id " + id);
    }

    /** The page of the shown day pager that is on screen. */
    private View currentPage() {
        ViewPager pager = shown(R.id.schedule_days_pages);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen. For
            // example, with 400 px pages, day 2 sits at left 400 once scrollX reaches 400. While
            // scrolling, no page matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** Draws frames for half a second, as a screen would, so that the pager's page change animates to its end. */
    private void frames() {
        // 30 frames of 16 ms each advance the main looper by 480 ms, about half a second, drawing
        // into a 400 by 800 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            program.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /** A finger down at from and up at to, at a third of the view's width (a tap when both are the same). */
    private static void touch(View view, float from, float to) {
        float x = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Four moves 10 ms apart, each a further quarter of the way. From 720 to 400 they land at
        // 640, 560, 480 and 400. A tap (from equals to) has no moves.
        for (int i = 1; i <= 4 && from != to; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 4, 0));
        }
        // The finger lifts at t + 50, after the last move at t + 40.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, to, 0));
    }
}
