/*
 * Unregisters this device's push registration id from notifications, for one user or as a common
 * unsubscribe. The constructor decides which; doInBackground reads the stored registration id from
 * the app's private preferences, builds the body and posts it to the unregister URL from the
 * config row with id 0. A common unsubscribe also clears the stored id. Any 2xx reply returns
 * true, and exceptions return false.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class UnRegisterUserNotifications extends BaseAsyncTask<Boolean> {
    private int userId;
    private boolean commonUnSubscribe;

    public UnRegisterUserNotifications(Context ctx, int userId, boolean unsubscribeAll) {
        super(ctx);
        this.userId = userId;
        // A userId of -1 forces a common unsubscribe even when unsubscribeAll is false; otherwise
        // the flag follows unsubscribeAll.
        if (userId == -1 || unsubscribeAll) {
            commonUnSubscribe = true;
        }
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
    protected Boolean doInBackground(Void... params) {
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel model = helper.getConfigDAO().queryForId(0);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("EO-Event-Code", "843");
            headers.put("Accept", "json");
            headers.put("Content-Type", "application/json");

            // Preferences named after the package; an unset id is read as an empty string and sent
            // as is.
            String regId = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("GCM regId", "");

            NetworkRequest request = new NetworkRequest(model.getNotificationsUnregisterUrl(), null, NetworkRequest.Method.POST, headers);

            JSONObject json = new JSONObject();
            json.put("registration-id", regId);
            // userId is left out for -1, so that request sends only the registration id and the
            // flag.
            if (userId != -1) {
                json.put("userId", userId);
            }
            json.put("commonUnsubscribe", commonUnSubscribe);
            // The stored id is cleared before the request is sent, so it is gone locally even if
            // the request later fails; apply writes to disk in the background but changes the
            // in-memory value at once.
            if (commonUnSubscribe) {
                getContext().getSharedPreferences(getContext().getPackageName(),
                        Context.MODE_PRIVATE).edit().putString("GCM regId", "").apply();
            }
            request.setData(json.toString());

            // Integer division keeps the hundreds digit: 204 / 100 is 2 and counts as success, 302
            // / 100 is 3 and does not.
            return Network.doRequest(request).getResponseCode() / 100 == 2;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return false;
    }
}
