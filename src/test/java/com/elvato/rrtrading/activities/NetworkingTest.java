/*
 * Runs Connect's jobs from the home screen against the content server: registering, editing the
 * profile, listing users, attendees by tag, invitations, password changes and the QR code. setUp
 * prepares the device, loads content, builds MainActivity and discards every activity intent
 * queued on first start. Tests that log in create a user with UserSteps.newUser and log in through
 * UserSteps.logInToConnect. Checks then read the views together with the server's stored state or
 * its recorded requests. fill, error, saveAndWait and idle are the form and looper helpers the
 * tests share.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.UserSteps;
import com.elvato.rrtrading.core.ConnectUserRelatedDataLoader;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ShowQRDialogFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connect's jobs (register, profile, users, invitations, password, QR code) from the home screen,
 * against the content stand-in. Tests that log in use a user of their own, so the seeded ones stay
 * as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        AppHost.loadContent();
        // setup() takes the activity through create, start and resume and makes it visible.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first start's tutorial is left unopened.
        AppHost.settle(300);
        // Drains every queued started-activity intent, so later nextActivity calls see only what
        // the tests start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    @Test
    public void registerRefusesAnIncompleteFormThenLogsTheNewUserIn() throws Exception {
        NetworkingActivity connect = (NetworkingActivity) AppHost.openModule(main, 12);
        // The last tab is clicked and the looper idled so that the register button is on screen
        // before it is tapped.
        UserSteps.lastTab(connect).performClick();
        idle();
        connect.findViewById(R.id.register).performClick();
        Intent formIntent = AppHost.nextActivity(5000);
        NetworkingRegisterActivity form = AppHost.start(formIntent);

        // An empty form is refused on the device: the first name field carries the required-field
        // error.
        form.findViewById(R.id.btnRegisterOk).performClick();
        assertEquals(form.getString(R.string.send_email_field_required), error(form, R.id.first_name));

        // A unique address for the second save; the first save uses an address already registered,
        // which the server refuses in an alert while the form stays open.
        String email = "nina" + System.nanoTime() + "@example.com";
        fill(form, R.id.first_name, "Nina", R.id.last_name, "Test", R.id.email, "anna@example.com",
                R.id.password, UserSteps.PASSWORD, R.id.password_confirm, UserSteps.PASSWORD);
        saveAndWait(form, 3000);
        assertEquals("E-mail address already registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(form.isFinishing());

        // Only the email changes; the other fields keep what fill typed.
        fill(form, R.id.email, email);
        saveAndWait(form, 10000);
        // A successful save leaves RESULT_OK; the recorded register request holds the email, the
        // first and last names joined by a space as name, and status 201.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject sent = UserSteps.lastRequest("POST", "/users/register");
        assertEquals(email, sent.getJSONObject("body").getString("email"));
        assertEquals("Nina Test", sent.getJSONObject("body").getString("name"));
        assertEquals(201, sent.getInt("status"));
        // The user id the app now holds for itself must resolve on the server to the new email.
        assertEquals(email, new JSONObject(StandInServers.content("GET", "/users/" + UserSteps.selfUserId(), null)).getString("email"));

        // The login dialog takes the result and Connect opens again, on the new user's profile.
        shadowOf(connect).receiveResult(formIntent, Activity.RESULT_OK, null);
        // The restarted Connect intent carries SHOW_PROFILE.
        assertTrue(AppHost.nextActivity(10000).hasExtra(NetworkingActivity.SHOW_PROFILE));
    }

    @Test
    public void anEditedProfileIsStoredOnTheServer() throws Exception {
        JSONObject user = UserSteps.newUser("Olga");
        NetworkingActivity connect = UserSteps.logInToConnect(main, user);
        UserSteps.lastTab(connect).performClick();
        AppHost.settle(1000);
        connect.findViewById(R.id.button_edit_acc).performClick();
        Intent formIntent = AppHost.nextActivity(5000);
        NetworkingRegisterActivity form = AppHost.start(formIntent);

        // The form opens filled from the stored profile, and the last name can be edited.
        assertEquals("Test Ltd", ((EditText) form.findViewById(R.id.company)).getText().toString());
        assertTrue(form.findViewById(R.id.last_name).isEnabled());
        // Only position and last name change, so the company must come through the save unchanged.
        fill(form, R.id.position, "Buyer", R.id.last_name, "Olsen");
        saveAndWait(form, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The server stores the last name under the key last-name.
        JSONObject stored = new JSONObject(StandInServers.content("GET", "/users/" + user.getInt("id"), null));
        assertEquals("Test Ltd", stored.getString("company"));
        assertEquals("Buyer", stored.getString("position"));
        assertEquals("Olsen", stored.getString("last-name"));

        // The profile reloads the user from the server and shows the new name.
        shadowOf(connect).receiveResult(formIntent, Activity.RESULT_OK, null);
        // The profile reloads the user from the server, so 2000 ms are given before its title is
        // read.
        AppHost.settle(2000);
        assertEquals("Olga Olsen", ((TextView) connect.getCurrentTab().getFr().getView().findViewById(R.id.title)).getText().toString());
        // The local user row must hold the new position as well; the helper is released in
        // finally.
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            assertEquals("Buyer", db.getMMUserDAO().queryForId(user.getInt("id")).getPosition());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void connectListsTheUsersAndATapOpensTheProfile() throws Exception {
        NetworkingActivity connect = (NetworkingActivity) AppHost.openModule(main, 12);
        ((ViewGroup) connect.findViewById(R.id.tabs_container)).getChildAt(1).performClick();
        // Runs the posted work so that the users tab's list is filled.
        idle();
        ListView list = (ListView) connect.getCurrentTab().getFr().getView().findViewById(R.id.list_view);
        List<String> names = UserSteps.rowTexts(list, R.id.title);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Jansen, Ben", "Smit, Carla", "Vries, de Anna")));

        int row = names.indexOf("Smit, Carla");
        // Clicking that row must open the profile of user 3, passed under ARG_USER_ID.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent profile = AppHost.nextActivity(5000);
        assertEquals(NetworkingProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra(NetworkingProfileActivity.ARG_USER_ID, -1));
    }

    @Test
    public void theProfileOfAUserNotYetStoredOpens() throws Exception {
        // As a message's "view profile" opens its author, whose user row the app has not fetched.
        NetworkingProfileActivity profile = AppHost.start(new Intent(main, NetworkingProfileActivity.class)
                .putExtra(NetworkingProfileActivity.ARG_USER_ID, 9999));
        AppHost.settle(300);
        assertFalse(profile.isFinishing());
    }

    @Test
    public void attendeesListTheUsersWithTheChosenTag() throws Exception {
        Activity attendees = AppHost.openModule(main, 62);
        AppHost.settle(500);
        ListView tags = (ListView) attendees.findViewById(R.id.search_by_tags_list);
        ListView list = (ListView) attendees.findViewById(R.id.list_view);
        // No tag is chosen yet, so the list starts empty.
        assertEquals(0, UserSteps.rowTexts(list, R.id.title).size());

        // Each tag row is built from the adapter to read its label, and the row labelled Parts is
        // clicked.
        for (int i = 0; i < tags.getCount(); i++) {
            View tag = tags.getAdapter().getView(i, null, tags);
            if ("Parts".equals(((TextView) tag.findViewById(R.id.textViewTags)).getText().toString())) {
                tags.performItemClick(tags.getChildAt(i), i, tags.getItemIdAtPosition(i));
            }
        }
        idle();
        List<String> names = UserSteps.rowTexts(list, R.id.title);
        assertTrue(names.toString(), names.contains("Jansen, Ben") && names.contains("Smit, Carla"));
        // The filter keeps users who have the tag and leaves out one who lacks it.
        assertFalse(names.toString(), names.contains("Vries, de Anna"));
    }

    @Test
    public void aReceivedInvitationIsListedAfterTheLoginAndAcceptedOnTheServer() throws Exception {
        JSONObject author = UserSteps.newUser("Piet");
        JSONObject invitee = UserSteps.newUser("Rosa");
        // The meeting is set on the next day, 86400000 ms ahead, written as MM/dd/yyyy in the US
        // locale, from 10:00 to 10:30.
        String day = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        // The server answers with an array of created invitations; element 0 gives both the
        // invitation id and the meeting id used later.
        JSONArray made = new JSONArray(StandInServers.content("POST", "/invitations/" + author.getInt("id"), new JSONObject()
                .put("title", "Demo").put("from", day + " 10:00:00").put("till", day + " 10:30:00")
                .put("invitedIds", new JSONArray().put(invitee.getInt("id"))).toString()));
        UserSteps.logInToConnect(main, invitee);
        // Waits in 100 ms steps, at most 100 times, while the loader of user-related data is busy,
        // so the invitation is stored before the module opens.
        for (int i = 0; i < 100 && ConnectUserRelatedDataLoader.getInstance().isBusy(); i++) {
            AppHost.settle(100);
        }

        Activity messages = AppHost.openModule(main, 63);
        AppHost.settle(500);
        // fragment2's list holds the received invitations; exactly one is expected.
        ListView list = (ListView) messages.findViewById(R.id.fragment2).findViewById(R.id.list_view);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The tap opens a dialog, and its yes button accepts the invitation.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The accepted invitation leaves the list; waits up to 10 s for the list to empty.
        for (int i = 0; i < 100 && list.getCount() > 0; i++) {
            AppHost.settle(100);
        }

        assertEquals(0, list.getCount());
        JSONObject review = UserSteps.lastRequest("POST", "/invitation-review/" + made.getJSONObject(0).getInt("id"));
        assertEquals(200, review.getInt("status"));
        // The review request was answered 200 and sent state 1.
        assertEquals(1, review.getJSONObject("body").getInt("state"));

        // The meeting's details, opened from the program as its schedule does, read it accepted.
        ProgramActivity program = (ProgramActivity) AppHost.openModule(main, 1);
        AppHost.settle(500);
        // The meeting id goes straight to onScheduleItemClicked, as a tap in the schedule would
        // pass it.
        program.onScheduleItemClicked(made.getJSONObject(0).getJSONObject("meeting").getInt("meetingId"));
        Activity details = AppHost.next();
        // find searches the details' view tree for the invitation_accepted text.
        assertNotNull(AppHost.find(details.getWindow().getDecorView(), details.getString(R.string.invitation_accepted)));
    }

    @Test
    public void aRefusedPasswordChangeSaysWhichRuleAndSendsNothing() throws Exception {
        JSONObject user = UserSteps.newUser("Sam");
        NetworkingActivity connect = UserSteps.logInToConnect(main, user);
        UserSteps.lastTab(connect).performClick();
        AppHost.settle(1000);
        connect.findViewById(R.id.change_password).performClick();
        Activity screen = AppHost.start(AppHost.nextActivity(5000));

        // Three refusals, each reported on its own field: a wrong old password, a new password
        // that breaks the rules (here the same one all in lower case), and a confirmation that
        // does not match.
        fill(screen, R.id.old_password, "Wrong123", R.id.new_password, "Better123", R.id.confirm_password, "Better123");
        screen.findViewById(R.id.save_password).performClick();
        assertEquals(screen.getString(R.string.change_password_wrong_old), error(screen, R.id.old_password));
        fill(screen, R.id.old_password, UserSteps.PASSWORD, R.id.new_password, "better123", R.id.confirm_password, "better123");
        screen.findViewById(R.id.save_password).performClick();
        assertEquals(screen.getString(R.string.change_password_rules), error(screen, R.id.new_password));
        fill(screen, R.id.new_password, "Better123", R.id.confirm_password, "Better124");
        screen.findViewById(R.id.save_password).performClick();
        assertEquals(screen.getString(R.string.change_password_mismatch), error(screen, R.id.confirm_password));

        // After 300 ms the server has recorded no request to the password path, so all three
        // checks stopped on the device.
        AppHost.settle(300);
        assertEquals(0, new JSONArray(StandInServers.content("GET", "/_requests?path=/users/" + user.getInt("id") + "/password", null)).length());
    }

    @Test
    public void aPasswordChangeTheServerRefusesKeepsTheScreenAndTheKnownPassword() throws Exception {
        JSONObject user = UserSteps.newUser("Tess");
        NetworkingActivity connect = UserSteps.logInToConnect(main, user);
        // Meanwhile the password is changed on another device.
        StandInServers.content("PUT", "/users/" + user.getInt("id"), new JSONObject().put("password", "Other123").toString());
        UserSteps.lastTab(connect).performClick();
        AppHost.settle(1000);
        connect.findViewById(R.id.change_password).performClick();
        Activity screen = AppHost.start(AppHost.nextActivity(5000));

        // The old password the app knows no longer holds on the server, which answers 400.
        fill(screen, R.id.old_password, UserSteps.PASSWORD, R.id.new_password, "Better123", R.id.confirm_password, "Better123");
        screen.findViewById(R.id.save_password).performClick();
        assertEquals(400, UserSteps.lastRequest("PUT", "/users/" + user.getInt("id") + "/password").getInt("status"));
        AppHost.settle(300);

        // The screen stays open, and config row 0 still holds the password the user logged in
        // with.
        assertFalse("the screen closed", screen.isFinishing());
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            assertEquals(UserSteps.PASSWORD, db.getConfigDAO().queryForId(0).getMbUserPassword());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void myQrCodeShowsTheUsersCodeAndATapEnlargesIt() throws Exception {
        UserSteps.logInToConnect(main, UserSteps.newUser("Quinn"));
        Activity qr = AppHost.openModule(main, 59);
        ImageView code = (ImageView) qr.findViewById(R.id.settings_qr_code);
        // The code image is drawn later; up to 100 steps of 100 ms are given for its drawable to
        // appear.
        for (int i = 0; i < 100 && code.getDrawable() == null; i++) {
            AppHost.settle(100);
        }
        assertNotNull(code.getDrawable());

        qr.findViewById(R.id.settings_qr_container).performClick();
        AppHost.settle(500);
        // The tap shows ShowQRDialogFragment under the QR_CODE_DIALOG tag with its own image.
        View full = ((ShowQRDialogFragment) ((QRCodeActivity) qr).getSupportFragmentManager().findFragmentByTag("QR_CODE_DIALOG")).getView();
        assertNotNull(((ImageView) full.findViewById(R.id.image)).getDrawable());
    }

    /** Types pairs of field id and text. */
    private static void fill(Activity screen, Object... fieldsAndTexts) {
        // Arguments alternate an Integer field id and its String text; fill(form, R.id.email,
        // email) sets one field, and an odd count fails on the last id.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        }
    }

    /**
     * Returns the field's error as a String, or null when it has none.
     */
    private static String error(Activity screen, int field) {
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Taps save, then settles in 100 ms steps until the form finishes or millis pass; a form kept
     * open by an error uses the whole wait, and callers check the outcome themselves.
     */
    private static void saveAndWait(Activity form, long millis) throws Exception {
        form.findViewById(R.id.btnRegisterOk).performClick();
        for (long end = System.currentTimeMillis() + millis; !form.isFinishing() && System.currentTimeMillis() < end; ) {
            AppHost.settle(100);
        }
    }

    /**
     * Runs the tasks already queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
