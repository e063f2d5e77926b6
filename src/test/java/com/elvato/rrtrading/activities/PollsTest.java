/*
 * Drives the poll module from the home screen and checks each vote against the requests recorded
 * by UserSteps. Each test gets a new MainActivity from setUp and opens module 39. With a single
 * open poll that gives PollActivity. Once a second poll is added on the server, it gives
 * PollsActivity, which steps through the polls one after another. choose clicks an answer's radio
 * button by its label, and myVotes narrows the recorded vote requests to this device by the
 * User-Token header.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.utils.NetworkingUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The poll module from its home button. Votes come from a device that has not voted yet (its user
 * token is new with each test), so the seeded poll stays open for every test.
 */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppHost.home();
    }

    @Test
    public void theOnlyPollOpensAtOnceAndTheChosenAnswerIsSentAndThanked() throws Exception {
        Activity poll = AppHost.openModule(main, 39);
        assertEquals(PollActivity.class, poll.getClass());
        AppHost.settle(500);
        assertEquals("Best machine", AppHost.text(poll, R.id.poll_title));

        choose(poll, "Smart filter");
        poll.findViewById(R.id.poll_vote).performClick();
        AppHost.settle(500);
        // The request body must carry the answerId of the chosen row, not its label, so the check
        // ties the clicked radio button to the id that is sent.
        assertEquals(1812, myVotes().getJSONObject(0).getJSONObject("body").getInt("answerId"));
        assertEquals("Thank you", AppHost.text(poll, R.id.poll_title));
        // A sent vote hides the answer list, the reverse of the VISIBLE check in
        // aVoteWithoutAChoiceIsNotSent.
        assertEquals(View.GONE, poll.findViewById(R.id.poll_answers).getVisibility());
    }

    @Test
    public void aVoteWithoutAChoiceIsNotSent() throws Exception {
        Activity poll = AppHost.openModule(main, 39);
        AppHost.settle(500);
        poll.findViewById(R.id.poll_vote).performClick();
        AppHost.settle(500);
        // With nothing chosen, the vote click sends no request from this device and leaves the
        // answers on screen.
        assertEquals(0, myVotes().length());
        assertEquals(View.VISIBLE, poll.findViewById(R.id.poll_answers).getVisibility());
    }

    @Test
    public void severalPollsAreAnsweredOneAfterAnotherThenThanked() throws Exception {
        String day = "MM/dd/yyyy 00:00:00";
        // The pattern's 00:00:00 is literal text, so the window runs from midnight yesterday to
        // midnight two days on (one day is 86400000 ms), and poll 1802 is open whatever the time
        // of day.
        String yesterday = new SimpleDateFormat(day, Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        String later = new SimpleDateFormat(day, Locale.US).format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        // The second poll is given order 2 and one answer of its own. Both are added before
        // loadContent so that the device receives them.
        StandInServers.content("POST", "/_admin/update", "{\"section\": \"polls\", \"item\": {\"id\": 1802, \"order\": 2, \"startUtc\": \""
                + yesterday + "\", \"endUtc\": \"" + later + "\", \"loc\": {\"title\": \"Best talk\"}}}");
        StandInServers.content("POST", "/_admin/update", "{\"section\": \"pollAnswers\", \"item\": {\"id\": 1821, \"pollId\": 1802, "
                + "\"order\": 1, \"loc\": {\"answer\": \"Opening keynote\"}}}");
        // The finally removes the answer before its poll, so the server's content is restored even
        // when an assertion fails.
        try {
            AppHost.loadContent();
            Activity polls = AppHost.openModule(main, 39);
            // Two open polls make the module open PollsActivity rather than PollActivity.
            assertEquals(PollsActivity.class, polls.getClass());
            AppHost.settle(500);
            assertEquals("Best machine", AppHost.text(polls, R.id.poll_title));

            choose(polls, "Electric tractor");
            polls.findViewById(R.id.poll_vote).performClick();
            AppHost.settle(1000);
            assertEquals("Best talk", AppHost.text(polls, R.id.poll_title));
            choose(polls, "Opening keynote");
            polls.findViewById(R.id.poll_vote).performClick();
            AppHost.settle(1000);

            // PollsActivity's closing title has an exclamation mark, unlike PollActivity's "Thank
            // you".
            assertEquals("Thank you!", AppHost.text(polls, R.id.poll_title));
            JSONArray votes = myVotes();
            // The votes are checked in send order. Each one posts to /polls/<pollId>/vote/0, so
            // index 0 is the first poll and index 1 is the added poll 1802.
            assertEquals("/polls/1801/vote/0", votes.getJSONObject(0).getString("path"));
            assertEquals(1811, votes.getJSONObject(0).getJSONObject("body").getInt("answerId"));
            assertEquals("/polls/1802/vote/0", votes.getJSONObject(1).getString("path"));
            assertEquals(1821, votes.getJSONObject(1).getJSONObject("body").getInt("answerId"));
        } finally {
            StandInServers.content("POST", "/_admin/delete", "{\"section\": \"pollAnswers\", \"id\": 1821}");
            StandInServers.content("POST", "/_admin/delete", "{\"section\": \"polls\", \"id\": 1802}");
        }
    }

    /** The votes this device sent (an anonymous vote names the device's user token). */
    private static JSONArray myVotes() throws Exception {
        // Requests whose User-Token header differs from this device's token are left out, so votes
        // from other devices don't count.
        String token = NetworkingUtils.getUserToken(RuntimeEnvironment.getApplication());
        JSONArray all = UserSteps.requests("/vote/");
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (token.equals(all.getJSONObject(i).getJSONObject("headers").optString("User-Token"))) {
                mine.add(all.getJSONObject(i));
            }
        }
        // Keeps the order in which the requests were recorded, which the index checks in
        // severalPollsAreAnsweredOneAfterAnotherThenThanked depend on.
        return new JSONArray(mine);
    }

    private static void choose(Activity poll, String answer) {
        ListView answers = (ListView) poll.findViewById(R.id.poll_answers);
        for (int i = 0; i < answers.getCount(); i++) {
            // A null convertView makes the adapter build a new row for position i instead of
            // reading an on-screen child, so rows outside the visible area are found as well.
            RadioButton row = (RadioButton) answers.getAdapter().getView(i, null, answers).findViewById(R.id.answer);
            if (answer.equals(row.getText().toString())) {
                row.performClick();
                return;
            }
        }
        // No row has that label, so the test fails here instead of voting with nothing chosen.
        throw new AssertionError("No answer " + answer);
    }
}
