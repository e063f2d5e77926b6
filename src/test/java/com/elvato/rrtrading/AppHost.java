package com.elvato.rrtrading;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvato.rrtrading.activities.MainActivity;
import com.elvato.rrtrading.core.ConnectUserRelatedDataLoader;
import com.elvato.rrtrading.core.Session;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.elvato.rrtrading.tasks.GetDecorTask;
import com.elvato.rrtrading.tasks.GetPublicEventsTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: a device id, the stand-in servers, the
 * main looper's clock, the content providers the app declares, starting the activities and services the
 * app asks for.
 */
public final class AppHost {

    private AppHost() {
    }

    @SuppressWarnings("unchecked")
    public static void prepareDevice() throws IOException, InterruptedException {
        // Tasks of an earlier test that still run would give their database helper back to this
        // device's one (closing it under its screens), so they end first.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
            Thread.sleep(100);
        }
        StandInServers.start();
        // A device has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Static state outlives a test in Robolectric's sandbox; a new device has no session and no
        // database helper of an earlier test's database.
        Session.logout();
        OpenHelperManager.setHelper(null);
        // A location pass of an earlier test waits up to 90 s for a fix that no test gives it; when it
        // ends, it gives its reference back to the helper current then. The new helper takes one more
        // for each such pass, so those late releases cannot close it under this test's screens.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("onHandleServiceIteration")) {
                    OpenHelperManager.getHelper(app(), SQLiteDataHelper.class);
                    break;
                }
            }
        }
        // The image folder of this device (the splash sets it), not of an earlier test's.
        ImageUtils.init(app());
        try {
            java.lang.reflect.Field inProgress = ActivityUnits.class.getDeclaredField("isInProgress");
            inProgress.setAccessible(true);
            inProgress.setBoolean(null, false);
            // The settings (the user group, ...) of this device, not of an earlier test's.
            java.lang.reflect.Field settings = SettingsController.class.getDeclaredField("instance");
            settings.setAccessible(true);
            settings.set(null, null);
            SettingsController.getInstance(app());
            java.lang.reflect.Field loader = ConnectUserRelatedDataLoader.class.getDeclaredField("instance");
            loader.setAccessible(true);
            loader.set(null, null);
            // Android creates the manifest's content providers when the app's process starts
            // (Firebase starts there); Robolectric does not. Then the services they start run.
            for (ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
            runStartedServices();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the event content as SplashActivity does on a first start: diff update, look and feel, public events. */
    public static void loadContent() throws InterruptedException {
        run(new DiffUpdateTask(app(), DiffUpdateTask.Mode.DIFF_UPDATE, "", null, false, false));
        run(new GetDecorTask(app(), true));
        run(new GetPublicEventsTask(app()));
    }

    /**
     * A fresh device with the content loaded, on the home screen of a returning user (the tutorial
     * already seen), as the app opens it after the splash.
     */
    public static MainActivity home() throws Exception {
        return homeController().get();
    }

    /** As home(), with the controller that can rebuild the screen (as a rotation does). */
    public static ActivityController<MainActivity> homeController() throws Exception {
        prepareDevice();
        loadContent();
        SettingsController.getInstance(app()).setTutorialShown(true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The shown view whose text is the given text, searched from root; null if there is none. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown text as a user would: the innermost clickable view under it, else its list row. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("Not shown: " + text);
        }
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable()) {
                view.performClick();
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("Not tappable: " + text);
    }

    /** Runs a task of the app and waits for it to finish, its main-thread callbacks included. */
    public static void run(AsyncTask<Void, ?, ?> task) throws InterruptedException {
        task.execute();
        long end = System.currentTimeMillis() + 30000;
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    /**
     * Taps a module's home button from a screen, as MainButtonsFragment does, and opens the screen
     * the app starts for it (null when it starts none).
     */
    public static Activity openModule(Activity from, int actionType) throws Exception {
        Intent next = tapModule(from, actionType);
        return next == null ? null : start(next);
    }

    /** Taps a module's home button as openModule does; the intent the app starts (null when none). */
    public static Intent tapModule(Activity from, int actionType) throws Exception {
        SQLiteDataHelper db = OpenHelperManager.getHelper(app(), SQLiteDataHelper.class);
        try {
            ActivityUnits.goToModuleByActionType(actionType, from, db.getConfigDAO().queryForId(0), LFUtils.getTitle(actionType, db));
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return nextActivity(10000);
    }

    /** The views with the id under a view (itself included), in screen order. */
    public static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** The texts of the shown text views with the id under a view, in screen order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View view : views(root, id)) {
            if (view instanceof TextView && view.isShown()) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    /** The title of a screen's action bar. */
    public static String title(Activity screen) {
        return ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString();
    }

    /** The text of a screen's text view with the id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static Intent launcherIntent(Class<? extends Activity> activity) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), activity);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets time pass (main looper clock, background tasks, started services) until the app starts
     * another activity; null when it starts none within the timeout.
     */
    public static Intent nextActivity(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Waits for the screen the app starts next (up to 10 s), starts it and lets it settle. */
    public static Activity next() throws Exception {
        Intent intent = nextActivity(10000);
        assertNotNull("no screen opened", intent);
        Activity screen = start(intent);
        settle(300);
        return screen;
    }

    /** Lets time pass for a while; activities the app starts meanwhile stay queued. */
    public static void settle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
        }
    }

    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Types into two fields and taps a button, as a user would. */
    public static void typeAndTap(Activity activity, int field1, String text1, int field2, String text2, int button) {
        ((EditText) activity.findViewById(field1)).setText(text1);
        ((EditText) activity.findViewById(field2)).setText(text2);
        activity.findViewById(button).performClick();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
