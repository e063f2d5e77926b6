/*
 * Registers or removes this device for notifications about one event with the notifications
 * service. doInBackground reads the stored config row with id 0 to get the base link and releases
 * the database helper before any network work. It then builds headers carrying the event code and
 * sends either a POST with a JSON body (SET) or a DELETE with the id in the query string (DELETE).
 * The device id comes from the app's private shared preferences under the "GCM regId" key and is
 * empty when none is stored. The task yields true only for a 2xx status, and any exception is
 * printed and gives false.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterEventNotifications extends BaseAsyncTask<Boolean> {

    /**
     * Sent as the Account-Code header and written to the log line after the request.
     */
    private String eventCode;
    private Mode mode;

    public enum Mode {
        SET,
        DELETE
    }

    public RegisterEventNotifications(Context context, Mode mode, String eventCode) {
        super(context);
        this.mode = mode;
        this.eventCode = eventCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
            ConfigModel configModel;
            try {
                configModel = helper.getConfigDAO().queryForId(0);
            } finally {
                if (helper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }

            final HashMap<String, String> httpHeaders = new HashMap<>();
            httpHeaders.put("EO-Event-Code", "843");
            httpHeaders.put("Deny-Cache", "true");
            httpHeaders.put("Account-Code", eventCode);
            httpHeaders.put("Accept", "json");
            httpHeaders.put("Content-Type", "application/json");

            // The endpoint is the register link with "/account" appended, so a link ending in
            // /notify becomes .../notify/account.
            String dictUrl = String.format("%s/account", configModel.getNotificationsRegisterLink());
            NetworkRequest request;
            SharedPreferences preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            String regId = preferences.getString("GCM regId", "");
            if (mode == Mode.SET) {
                request = new NetworkRequest(dictUrl, null, NetworkRequest.Method.POST, httpHeaders);
                JSONObject jsonInput = new JSONObject();

                jsonInput.put("deviceId", regId);

                request.setData(jsonInput.toString());
            } else {
                // A DELETE carries no body, so the device id goes into the query string, giving
                // <link>/account?deviceId=<id>.
                request = new NetworkRequest(String.format("%s?deviceId=%s", dictUrl, regId), null, NetworkRequest.Method.DELETE, httpHeaders);
            }
            NetworkResponse response = Network.doRequest(request);
            Log.i("PUSH", String.format("responseCode: %d, deviceId: %s, eventCode: %s", response.getResponseCode(), regId, eventCode));
            // Integer division maps 200 to 299 onto 2, so 204 gives true while 302 or 404 give
            // false.
            return response.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception was caught above.
        return false;
    }
}
