/*
 * Sets or clears a user's like on one timeline message and returns true for any 2xx reply. The
 * message id is substituted into the like URL template from the config row with id 0, and the body
 * carries the user id and the set flag. Failed replies are shown through
 * Network.handleAndShowError, and any exception inside the inner try returns false. The ORMLite
 * helper is released in finally on every exit, including the early returns.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SendTimeLineCheersTask extends BaseAsyncTask<Boolean> {
    private final HashMap<String, String> httpHeaders = new HashMap<>();
    private int messageId;
    private int userId;
    /**
     * Sent unchanged as the JSON boolean "set".
     */
    private boolean set;

    public SendTimeLineCheersTask(Context context, int messageId, int userId, boolean set) {
        super(context, true);
        this.messageId = messageId;
        this.userId = userId;
        this.set = set;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Deny-Cache", "true");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel model = helper.getConfigDAO().queryForId(0);
            try {
                JSONObject json = new JSONObject();
                json.put("userId", userId);
                json.put("set", set);

                // String.replace swaps every "{timelineMessageId}" in the template, e.g. messageId
                // 42 puts 42 wherever the placeholder stood; a template without the placeholder is
                // used as is.
                String finalUrl = model.getTimeLineLikeUrl().replace("{timelineMessageId}", String.valueOf(messageId));

                NetworkRequest request = new NetworkRequest(finalUrl, null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(json.toString());
                NetworkResponse response = Network.doRequest(request);
                int responseCode = response.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    return true;
                } else {
                    // A non-JSON error body throws here and falls to the catch, which also returns
                    // false.
                    Network.handleAndShowError(getContext(), new JSONObject(response.readResponse()));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
