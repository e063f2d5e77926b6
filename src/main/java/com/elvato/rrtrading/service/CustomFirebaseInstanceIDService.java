package com.elvato.rrtrading.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.rest.RestClient;
import com.syrovex.doubler.rest.model.GeneralRestResponse;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

/**
 * Copies each newly issued FCM token into local prefs and the shared data source, then subscribes
 * it on the server.
 */
public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String token = FirebaseInstanceId.getInstance().getToken();

        // Send FCM token to server
        sendRegistrationToServer(token);
    }

    /**
     * Stores the token locally and sends it to the server.
     *
     * @param token  The new token.
     */
    private void sendRegistrationToServer(String token) {
        // A null or empty token is neither stored nor sent.
        if (!TextUtils.isEmpty(token)) {
            // Saved before the network call, so the token is kept locally even when the upload
            // fails.
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putString("GCM regId", token).apply();
            try {
                String msg = "Device registered";
                Log.e("GCM result", msg + "\n");
                DataSourceController.getSharedPref().setGcmToken(token);
                // execute() blocks until the request finishes; a null body is logged as a failure.
                GeneralRestResponse response = RestClient.getInstance().subscribeForNotifications(token).execute().body();
                if (response != null)
                    Log.e("GCM subscribing", response.success + "\n");
                else {
                    Log.e("GCM ", "failed");
                }
            } catch (IOException ex) {
                // Failures are only logged; nothing here retries the subscription.
                ex.printStackTrace();
            }
        }
    }
}
