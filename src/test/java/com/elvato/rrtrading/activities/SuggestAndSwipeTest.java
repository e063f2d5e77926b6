/*
 * Tests suggest and swipe as a new user made by UserSteps for each test. The first test waits for
 * the first suggestion card, likes it and commits. It then reads the body of the rate request and
 * maps the rated id back, through the local database, to the name shown on the card. The second
 * test stores a stale match locally and checks that FetchMMUserMatchesTask returns an empty list
 * when the server lists none. Each database access takes the helper from OpenHelperManager and
 * releases it in a finally block, so gets and releases stay paired.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.MMUserMatchesModel;
import com.elvato.rrtrading.tasks.FetchMMUserMatchesTask;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Suggest & swipe behind the event login, as a user of its own. */
@RunWith(RobolectricTestRunner.class)
public class SuggestAndSwipeTest {

    @Test
    public void theSuggestedUserLikedAndSentIsRatedOnTheServer() throws Exception {
        MainActivity main = AppHost.home();
        JSONObject user = UserSteps.newUser("Wim");
        // Opens module 55 through the login as the new user and returns the screen that opens
        // after it.
        Activity swipe = UserSteps.openAfterLogin(main, 55, user);
        FragmentPageAdapter pages = (FragmentPageAdapter) ((ViewPager) swipe.findViewById(R.id.pager)).getAdapter();
        // The view of the fragment on page 0 holds the suggestion card.
        View card = pages.getItem(0).getView();
        // Polls up to 100 rounds, with settle(100) between checks, until the card is visible, so
        // that the title read below is filled. If the card never shows, the loop simply ends.
        for (int i = 0; i < 100 && card.findViewById(R.id.card).getVisibility() != View.VISIBLE; i++) {
            AppHost.settle(100);
        }
        // The first suggestion, on the card.
        String suggested = ((TextView) card.findViewById(R.id.title)).getText().toString();

        card.findViewById(R.id.like).performClick();
        card.findViewById(R.id.commit).performClick();
        // The rate request body is a JSON array with one entry per rated user, so one like gives
        // one entry.
        JSONArray rated = new JSONArray(UserSteps.lastRequest("POST", "/swipe/" + user.getInt("id") + "/rate").getString("body"));
        assertEquals(1, rated.length());
        // A like must be sent as state 1.
        assertEquals(1, rated.getJSONObject(0).getInt("state"));
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            // The stored user with the rated id must carry the name shown on the card. This proves
            // the like went to the suggested user.
            assertEquals(suggested, db.getMMUserDAO().queryForId(rated.getJSONObject(0).getInt("id")).getCurrentName(true));
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void aMatchTheServerNoLongerListsIsDropped() throws Exception {
        MainActivity main = AppHost.home();
        JSONObject user = UserSteps.newUser("Xavi");
        UserSteps.openAfterLogin(main, 55, user);
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            // A match kept from an earlier sync; the server lists none for this new user.
            int other = db.getMMUserDAO().queryBuilder().where().ne("_id", user.getInt("id")).queryForFirst().getId();
            db.getMMUserMatchesDAO().create(new MMUserMatchesModel(user.getInt("id"), other, false));
            // Running the task for the user and waiting on get must give an empty list, so the
            // locally stored match does not survive the sync.
            assertEquals(Collections.emptyList(), new FetchMMUserMatchesTask(main, null).execute(user.getInt("id")).get());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
