package com.elvato.rrtrading;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.rrtrading.activities.NetworkingActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user of the event does in tests: registers on the content stand-in as a user only the
 * calling test knows (so the seeded ones stay as they are), logs in as a user fills the event login
 * in, reads a list; and what the stand-in recorded of it.
 */
public final class UserSteps {

    public static final String PASSWORD = "Secret12";

    private UserSteps() {
    }

    /** Registers a user on the content stand-in: "First Test" of Test Ltd, with a unique e-mail. */
    public static JSONObject newUser(String firstName) throws Exception {
        return new JSONObject(StandInServers.content("POST", "/users/register", new JSONObject()
                .put("name", firstName + " Test").put("first-name", firstName).put("last-name", "Test").put("company", "Test Ltd")
                .put("email", firstName.toLowerCase(Locale.ROOT) + System.nanoTime() + "@example.com")
                .put("password", PASSWORD).toString()));
    }

    /** Logs the user in through the event login dialog a screen shows (with its account page, where it has one). */
    public static void logIn(Activity screen, JSONObject user) throws Exception {
        View withAccount = screen.findViewById(R.id.login_with_account);
        if (withAccount != null) {
            withAccount.performClick();
        }
        AppHost.typeAndTap(screen, R.id.login_username, user.getString("email"), R.id.login_password, PASSWORD, R.id.main_login_login);
    }

    /**
     * Logs the user in from Connect's profile tab (or from the home screen, when Connect asks
     * first) and opens the Connect screen that follows.
     */
    public static NetworkingActivity logInToConnect(Activity home, JSONObject user) throws Exception {
        Activity connect = AppHost.openModule(home, 12);
        if (connect != null) {
            lastTab(connect).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        logIn(connect == null ? home : connect, user);
        NetworkingActivity next = AppHost.start(AppHost.nextActivity(20000));
        assertEquals(user.getInt("id"), selfUserId());
        // Its tabs come once the messages are fetched.
        for (int i = 0; i < 100 && lastTab(next) == null; i++) {
            AppHost.settle(100);
        }
        return next;
    }

    /** Connect's last tab, the profile. */
    public static View lastTab(Activity connect) {
        ViewGroup tabs = (ViewGroup) connect.findViewById(R.id.tabs_container);
        return tabs.getChildAt(tabs.getChildCount() - 1);
    }

    /**
     * Taps the home button of a module the event keeps behind its account, logs the user in as the
     * app then asks, and opens the screen that follows.
     */
    public static Activity openAfterLogin(Activity home, int actionType, JSONObject user) throws Exception {
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            ActivityUnits.goToModuleByActionType(actionType, home, db.getConfigDAO().queryForId(0), "");
        } finally {
            OpenHelperManager.releaseHelper();
        }
        AppHost.settle(300);
        logIn(home, user);
        return AppHost.start(AppHost.nextActivity(10000));
    }

    /**
     * Taps a screen's new-message button, logs the user in as the app then asks, and in the form that
     * opens writes the text, picks its second tag, Parts, and sends it, waiting for the form to close.
     */
    public static void postAfterLogin(Activity screen, JSONObject user, int textField, String text, int tagList, int sendButton) throws Exception {
        screen.findViewById(R.id.new_message).performClick();
        AppHost.settle(300);
        logIn(screen, user);
        Activity form = AppHost.start(AppHost.nextActivity(10000));

        ((EditText) form.findViewById(textField)).setText(text);
        ListView tags = (ListView) form.findViewById(tagList);
        View parts = tags.getAdapter().getView(1, null, tags);
        assertEquals("Parts", ((TextView) parts.findViewById(R.id.textViewTags)).getText().toString());
        tags.performItemClick(parts, 1, 1);
        form.findViewById(sendButton).performClick();
        for (int i = 0; i < 100 && !form.isFinishing(); i++) {
            AppHost.settle(100);
        }
    }

    /** The user the app is logged in as, -1 for none. */
    public static int selfUserId() {
        SQLiteDataHelper db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteDataHelper.class);
        try {
            return NetworkingUtils.ensureSelfUserExist(db);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** The texts a list shows in its rows' view of the given id, top to bottom. */
    public static List<String> rowTexts(ListView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** The content stand-in's record of the requests whose path contains the given text, oldest first. */
    public static JSONArray requests(String path) throws Exception {
        return new JSONArray(StandInServers.content("GET", "/_requests?path=" + path, null));
    }

    /** The last request with this method and path that the content stand-in recorded, waiting up to 10 s for one. */
    public static JSONObject lastRequest(String method, String path) throws Exception {
        for (int wait = 0; wait < 100; wait++) {
            JSONArray requests = requests(path);
            for (int i = requests.length() - 1; i >= 0; i--) {
                JSONObject request = requests.getJSONObject(i);
                if (method.equals(request.getString("method")) && path.equals(request.getString("path"))) {
                    AppHost.settle(300);
                    return request;
                }
            }
            AppHost.settle(100);
        }
        throw new AssertionError("No " + method + " " + path);
    }
}
