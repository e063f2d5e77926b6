package com.elvato.rrtrading.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.SelectArg;
import com.elvato.rrtrading.core.SharedPreferencesKeys;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.tasks.RegisterUserNotifications;
import com.elvato.rrtrading.tasks.SendLanguageToServerTask;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ViewUtils {

    /**
     * A new password needs at least one match of each (NetworkingChangePasswordActivity).
     */
    public static final Pattern CAPITAL_LETTERS_PATTERN = Pattern.compile("[A-Z]");
    public static final Pattern SMALL_LETTERS_PATTERN = Pattern.compile("[a-z]");
    public static final Pattern DIGITS_PATTERN = Pattern.compile("[0-9]");

    /**
     * Registers the device for the event's notifications (RegisterUserNotifications) once it has a
     * push registration id; CustomFirebaseInstanceIDService stores the id when Firebase issues it.
     */
    public static void registerDevice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(preferences.getString(SharedPreferencesKeys.KEY_GCM_REG_ID, ""))) {
            new RegisterUserNotifications(context).execute();
        }
    }

    /**
     * Tells the server the device's language when it differs from the last one sent. The language
     * is kept as sent only after the server accepted it, so a failed call is repeated next time.
     * Needs the push registration id, which the server knows the device by.
     */
    public static void checkAndSendCurrentLanguageToServer(Context context, final String language) {
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(language)
                || TextUtils.isEmpty(preferences.getString(SharedPreferencesKeys.KEY_GCM_REG_ID, ""))
                || language.equals(preferences.getString(SharedPreferencesKeys.KEY_LAST_LANGUAGE_SENT_TO_SERVER, null))) {
            return;
        }
        new SendLanguageToServerTask(context, language) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    preferences.edit().putString(SharedPreferencesKeys.KEY_LAST_LANGUAGE_SENT_TO_SERVER, language).apply();
                }
            }
        }.execute();
    }

    /**
     * Switches the context's resources (the app's own strings) to the language.
     */
    public static void setDefaultResourceLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = new Locale(language);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A screen title: the label text when the title is the key of a label, the title itself
     * otherwise.
     */
    public static CharSequence getTitle(String title, SQLiteDataHelper helper) {
        if (TextUtils.isEmpty(title)) {
            return title;
        }
        try {
            // The title is bound as an argument: titles may hold quotes.
            List<LabelsModel> labels = helper.getLabelsDao().queryBuilder()
                    .where().eq(LabelsModel.KEY_COLUMN, new SelectArg(title)).query();
            if (!labels.isEmpty() && !TextUtils.isEmpty(labels.get(0).getTitle())) {
                return labels.get(0).getTitle();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Keeps the digits and the plus sign of a phone number.
     */
    public static String clearNumber(String number) {
        return number.replaceAll("[^0-9+]", "");
    }

    /**
     * Makes the web addresses in the view's (plain) text clickable.
     */
    public static void setWebUrlPattern(TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The details page header gets the decor's header background image (row 108), when there is
     * one.
     */
    public static void setDetailsHeaderImage(Context context, View header) {
        if (header == null) {
            return;
        }
        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            int imageId = helper.getPreparedQueries().getLooknFeelImage(String.valueOf(LooknFeelModel.MODULE_HEADER_IMAGE),
                    LooknFeelImage.TYPE_BG_IMAGE, LFUtils.getScreenDpi(context));
            Drawable image = LFUtils.getDrawableForImage(context, imageId);
            if (image != null) {
                LFUtils.setBgDrawable(header, image);
            }
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Touching anything in the view tree but a text field hides the keyboard.
     */
    public static void setUpKeyBoardHider(View view, final Activity activity) {
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setUpKeyBoardHider(group.getChildAt(i), activity);
            }
        }
    }

    /**
     * Coordinates inside the valid ranges; 0,0 is how a place without coordinates is stored.
     */
    public static boolean isCoordinatesValid(double latitude, double longitude) {
        return !(latitude == 0 && longitude == 0)
                && latitude >= -90 && latitude <= 90
                && longitude >= -180 && longitude <= 180;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns Bluetooth on or off; nothing happens on a device without Bluetooth.
     */
    public static void setBluetoothStatus(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (enable && !adapter.isEnabled()) {
            adapter.enable();
        } else if (!enable && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    /**
     * Shows the view when the text it stands for is not empty, hides it (GONE) otherwise.
     */
    public static void setVisible(View view, String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * A sponsor logo in the home feed opens the sponsor's details when it is linked to them,
     * otherwise its website, if it has one.
     */
    public static void sponsorFeedClicked(Activity activity, SponsorModel sponsor) {
        if (sponsor.isLinkedToDetails()) {
            String packageName = activity.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName,
                    String.format("%s.activities.%s", packageName, "SponsorDetailsActivity")));
            intent.putExtra("id", sponsor.getId());
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(sponsor.getWebsite())) {
            ActivityUnits.goToWebSite(activity, sponsor.getWebsite());
        }
    }
}
