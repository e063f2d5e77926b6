/*
 * Runs the app under Robolectric from its launcher screen and walks through the screens it opens:
 * each is started, given time to load, saved as a PNG, and then the next started activity is
 * taken. The login screen is filled in with the first seeded webshop user, so the walk can go past
 * it.
 */
package com.elvato.rrtrading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvato.rrtrading.activities.LoginDoubleRActivity;
import com.elvato.rrtrading.activities.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): launches the app on its host, Robolectric, with the stand-in
 * servers, follows it from screen to screen (logging in on the login screen as a user would) and
 * saves a PNG of each screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepareDevice();
        JSONObject user = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/webshop/data.json")),
                StandardCharsets.UTF_8)).getJSONArray("users").getJSONObject(0);
        File screens = new File("target/screens");
        screens.mkdirs();
        List<String> reached = new ArrayList<>();
        Intent intent = AppHost.launcherIntent(SplashActivity.class);
        // The walk stops once no activity is started within the wait, or after 20 screens, so a
        // screen that keeps reopening cannot loop forever.
        for (int n = 1; intent != null && n <= 20; n++) {
            Activity activity = AppHost.start(intent);
            // Activities started while settling stay queued, so nextActivity still finds the one
            // this screen opens.
            AppHost.settle(1500);
            String name = activity.getClass().getSimpleName();
            reached.add(name);
            // The step number in the name keeps the files in visit order, e.g.
            // 1-SplashActivity.png.
            save(activity, new File(screens, n + "-" + name + ".png"));
            if (activity instanceof LoginDoubleRActivity) {
                AppHost.typeAndTap(activity, R.id.doubler_login_email_et, user.getString("username"),
                        R.id.doubler_login_password_et, user.getString("password"), R.id.doubler_login_btn);
            }
            intent = AppHost.nextActivity(30000);
        }
        System.out.println("Screens reached: " + reached + " (PNGs in " + screens.getAbsolutePath() + ")");
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi (2 px per dp) the class's
        // w360dp-h640dp qualifiers give up to 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
