package com.elvato.rrtrading.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.rest.RestClient;
import com.syrovex.doubler.rest.model.GeneralRestResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;

/**
 * Either constructor checks Play Services at once. When they are available, it also subscribes for
 * notifications right away (from an activity, through RegistrationIntentService).
 */
public class GooglePlayServicesHelper {
    private static final String LOG_TAG = GooglePlayServicesHelper.class.getSimpleName();
    private Activity activity;
    private final Context mContext;


    public GooglePlayServicesHelper(Activity activity) {
        this.activity = activity;
        mContext = activity;
        checkPlayService();
    }

    public GooglePlayServicesHelper(Context context) {
        mContext = context;
        checkPlayService();
    }

    /**
     * A missing Play Services is only logged, and no subscription is attempted.
     */
    private void checkPlayService() {
        if (checkPlayServices()) {
            // An activity builds the helper on the UI thread, where no request may run, so
            // RegistrationIntentService subscribes on its own thread.
            if (activity != null) {
                activity.startService(new Intent(activity, RegistrationIntentService.class));
            } else {
                getRegisterTokenAndSubscribe();
            }
        } else {
            Log.i(LOG_TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                if (activity != null) {
                    // 2404 is the request code the error dialog reports back with.
                    apiAvailability.getErrorDialog(activity, resultCode, 2404).show();
                } else {
                    // Without an Activity no dialog can be shown, so a toast is used instead.
                    Toast.makeText(mContext, "Please enable or install Google Play Services in order to receive push notifications.", Toast.LENGTH_SHORT).show();
                }
            }
            // Errors the user cannot resolve also return false, but without any dialog or toast.
            return false;
        }
        return true;
    }


    public String getRegisterTokenAndSubscribe() {
        String token = "";
        try {
            Log.e("GCM result", "Device registered, token =" + token + "\n");
            DataSourceController.getSharedPref().setGcmToken("");
            GeneralRestResponse response = RestClient.getInstance().subscribeForNotifications(token).execute().body();
            // Only IOException is caught here; an error reply has no body.
            if (response != null)
                Log.e("GCM subscribing", response.success + "\n");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }

}
