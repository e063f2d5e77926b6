/*
 * Registers the device's stored id with the notifications service, tied to the local user when one
 * is available. The constructor reads the id from private shared preferences once. onPreExecute
 * checks Play services availability on the UI thread when that id is empty, and doInBackground
 * sends a request only when the id is non-empty. The POST body carries the id, platform 1 and the
 * OS release. It adds the user id as a string whenever NetworkingUtils.ensureSelfUserExist returns
 * anything other than -1. The database helper stays open across the request and is released in
 * finally, and the result is true only for a 2xx status.
 */
package com.elvato.rrtrading.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterUserNotifications extends BaseAsyncTask<Boolean> {

    /**
     * Kept so onPreExecute can hand it to checkPlayServices.
     */
    private Context context;
    /**
     * Read once in the constructor, so this task instance does not see later changes to the stored
     * preference.
     */
    private String regId;
    private SharedPreferences preferences;

    public RegisterUserNotifications(Context context) {
        super(context);
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        regId = preferences.getString("GCM regId", "");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This only checks whether Play services are available, on the UI thread, as its error
        // dialog needs. regId is not reassigned, so an empty id still leads to false below.
        if (TextUtils.isEmpty(regId)) {
            checkPlayServices(context);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(final Void... params) {

        // A null or empty id skips all work and falls through to false.
        if (!TextUtils.isEmpty(regId)) {
            try {
                SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
                try {
                    final HashMap<String, String> httpHeaders = new HashMap<>(1);
                    httpHeaders.put("Accept", "json");
                    httpHeaders.put("Content-Type", "application/json");
                    httpHeaders.put("EO-Event-Code", "843");
                    // The language header is derived from Global.currentLanguage when the task
                    // runs, not when it is built.
                    httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

                    ConfigModel configModel = helper.getConfigDAO().queryForId(0);
                    String dictUrl = configModel.getNotificationsRegisterLink();
                    NetworkRequest request = new NetworkRequest(dictUrl, null, NetworkRequest.Method.POST, httpHeaders);

                    JSONObject jsonInput = new JSONObject();
                    jsonInput.put("registration-id", regId);
                    jsonInput.put("platform-id", 1);
                    jsonInput.put("device-os", Build.VERSION.RELEASE);
                    // Runs while the helper is still open, before the finally releases it.
                    int userId = NetworkingUtils.ensureSelfUserExist(helper);
                    if (userId != -1) {
                        // The id is sent as a string, so 42 becomes "42", while platform-id is
                        // sent as a number.
                        jsonInput.put("user-id", String.valueOf(userId));
                    }

                    request.setData(jsonInput.toString());
                    NetworkResponse response = Network.doRequest(request);
                    // Returning inside the try still runs the finally, so the helper is released
                    // on success, on a non-2xx status and on exceptions alike.
                    return response.getResponseCode() / 100 == 2;
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when the id is empty or an exception was caught.
        return false;
    }

    /**
     * Returns true only when availability is SUCCESS, and both failure branches return false. A
     * user-recoverable error shows a dialog, which requires the context to be an Activity.
     */
    private boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, 0).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }
}
