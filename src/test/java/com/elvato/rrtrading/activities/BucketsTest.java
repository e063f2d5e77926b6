/*
 * Drives the goal list reached after login through creating, editing and deleting a goal, each
 * with a fresh user from UserSteps. Each test checks the request StandInServers recorded and the
 * titles the list shows afterwards. The list is opened with UserSteps.openAfterLogin on action
 * type 65, from the MainActivity that setUp gets from AppHost.home. A goal form is started by hand
 * from the intent AppHost.nextActivity returns. save then clicks create, waits for the form to
 * finish and passes its result back to the list. Seeded goals come from goalOf, which posts
 * straight to StandInServers before the list opens.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.adapters.FragmentPageAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bucket list behind the event login: a goal created, edited, deleted, each by a user of its own. */
@RunWith(RobolectricTestRunner.class)
public class BucketsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test gets the MainActivity from its own AppHost.home call.
        main = AppHost.home();
    }

    @Test
    public void aNewGoalIsSentAndListed() throws Exception {
        JSONObject user = UserSteps.newUser("Tess");
        Activity buckets = UserSteps.openAfterLogin(main, 65, user);
        // A new user has no goals yet, so the list starts empty.
        assertEquals(Collections.emptyList(), titles(buckets));

        buckets.findViewById(R.id.add_new_goal).performClick();
        // The form is started here from the intent AppHost.nextActivity returns, so that the same
        // intent can later be passed to receiveResult in save.
        Intent formIntent = AppHost.nextActivity(5000);
        Activity form = AppHost.start(formIntent);
        ((EditText) form.findViewById(R.id.title)).setText("Meet ten dealers");
        ((ViewGroup) form.findViewById(R.id.priority_container)).getChildAt(2).performClick();
        // The due date the event asks for: tomorrow, picked in the date dialog.
        form.findViewById(R.id.select_due_date).performClick();
        // The latest dialog is taken to be the date picker opened by the click above; the cast
        // fails if it is any other dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based, and updateDate expects the same, so the fields pass
        // through unchanged.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        save(buckets, formIntent, form);

        // The body of the last POST to /bucket/<user id>/goals is what the form sent.
        JSONObject sent = UserSteps.lastRequest("POST", "/bucket/" + user.getInt("id") + "/goals").getJSONObject("body");
        assertEquals("Meet ten dealers", sent.getString("title"));
        // The third priority child (index 2) is sent as priority 3, so priorities count from 1.
        assertEquals(3, sent.getInt("priority"));
        SimpleDateFormat utcDay = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        utcDay.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The picked day is formatted in UTC as MM/dd/yyyy, which is exactly 10 characters, and
        // compared with the first 10 characters of dueDate.
        assertEquals(utcDay.format(tomorrow.getTime()), sent.getString("dueDate").substring(0, 10));
        assertEquals(Arrays.asList("Meet ten dealers"), titles(buckets));
    }

    @Test
    public void aGoalTappedInTheListIsEditedOnTheServer() throws Exception {
        JSONObject user = UserSteps.newUser("Ugo");
        // The goal exists on the server before login, so the list loads it when it opens.
        JSONObject goal = goalOf(user, "Visit hall 2");
        Activity buckets = UserSteps.openAfterLogin(main, 65, user);
        ListView list = list(buckets);
        // The row view for position 0 is built through the adapter and passed with its item id, as
        // a real tap would deliver them.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        Intent formIntent = AppHost.nextActivity(5000);
        Activity form = AppHost.start(formIntent);
        EditText title = (EditText) form.findViewById(R.id.title);
        // The form opens filled in from the tapped goal.
        assertEquals("Visit hall 2", title.getText().toString());
        title.setText("Visit halls 2 and 3");
        save(buckets, formIntent, form);

        JSONObject sent = UserSteps.lastRequest("POST", "/bucket/" + user.getInt("id") + "/goals");
        // An edit posts to the same goals path as a create; the Goal-Id header carries the goal's
        // id, and the recorded response status is 200.
        assertEquals(goal.getString("id"), sent.getJSONObject("headers").getString("Goal-Id"));
        assertEquals(200, sent.getInt("status"));
        assertEquals(Arrays.asList("Visit halls 2 and 3"), titles(buckets));
    }

    @Test
    public void aGoalRemovedFromTheListIsDeletedOnTheServer() throws Exception {
        JSONObject user = UserSteps.newUser("Vera");
        JSONObject goal = goalOf(user, "Buy a pump");
        Activity buckets = UserSteps.openAfterLogin(main, 65, user);
        ListView list = list(buckets);
        // The row's delete control has the goal's numeric id as its view id, so it is found by
        // that number.
        list.getAdapter().getView(0, null, list).findViewById(goal.getInt("id")).performClick();
        // The click asks for confirmation first, and the request is checked only after the
        // positive button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JSONObject sent = UserSteps.lastRequest("POST", "/bucket/" + user.getInt("id") + "/delete");
        assertEquals(goal.getString("id"), sent.getJSONObject("headers").getString("Goal-Id"));
        // Deletion goes to /bucket/<user id>/delete with the goal's id in Goal-Id and is recorded
        // with status 204.
        assertEquals(204, sent.getInt("status"));
        assertEquals(Collections.emptyList(), titles(buckets));
    }

    /** A goal the user set on the stand-in (priority 2, 20 % done, due tomorrow). */
    private static JSONObject goalOf(JSONObject user, String title) throws Exception {
        // 86400000 ms is one day, so this is tomorrow's date; the 17:00 in the pattern is literal
        // text, giving a due time of 17:00.
        String due = new SimpleDateFormat("MM/dd/yyyy 17:00", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        // The server's reply is parsed as the goal, so its id can be matched later against
        // Goal-Id.
        return new JSONObject(StandInServers.content("POST", "/bucket/" + user.getInt("id") + "/goals",
                new JSONObject().put("title", title).put("priority", 2).put("status", 20).put("dueDate", due).toString()));
    }

    /** Saves the goal form and hands its result back to the list, as Android does when it closes. */
    private static void save(Activity buckets, Intent formIntent, Activity form) throws Exception {
        form.findViewById(R.id.create).performClick();
        // At most 100 rounds of settle(100) are tried, stopping as soon as the form is finishing.
        for (int i = 0; i < 100 && !form.isFinishing(); i++) {
            AppHost.settle(100);
        }
        // Robolectric does not pass a finished activity's result back by itself, so the form's
        // result code and intent are handed to the list here.
        shadowOf(buckets).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppHost.settle(300);
    }

    /** The list of goals under way. */
    private static ListView list(Activity buckets) {
        // The goals under way are on the first page of the pager.
        FragmentPageAdapter pages = (FragmentPageAdapter) ((ViewPager) buckets.findViewById(R.id.pager)).getAdapter();
        return (ListView) pages.getItem(0).getView().findViewById(R.id.list_view);
    }

    private static List<String> titles(Activity buckets) {
        // Titles are read from each row's title view, in list order.
        return UserSteps.rowTexts(list(buckets), R.id.title);
    }
}
