/*
 * Flags or unflags either a timeline message or a reaction, returning true for any 2xx reply. The
 * message flag picks both the URL template from the config row with id 0 and the placeholder that
 * messageId replaces. The user id in the body comes from NetworkingUtils.ensureSelfUserExist
 * rather than from the caller, and the helper borrowed for both lookups is released in finally.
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
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SendTimeLineFlagTask extends BaseAsyncTask<Boolean> {
    private final HashMap<String, String> httpHeaders = new HashMap<>();
    private int messageId;
    private boolean message;
    private boolean set;

    /**
     * Parameter order is (messageId, set, message), so two booleans sit side by side; swapping
     * them at a call site still compiles but sends the request to the other URL with the other
     * flag value.
     */
    public SendTimeLineFlagTask(Context context, int messageId, boolean set, boolean message) {
        super(context, true);
        this.messageId = messageId;
        this.set = set;
        this.message = message;
    }

    /**
     * Set on each run from ensureSelfUserExist and read only when building the body.
     */
    private int currentUserId;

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

            currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
            try {
                JSONObject json = new JSONObject();
                json.put("userId", currentUserId);
                json.put("set", set);

                String url = message ? model.getTimeLineFlagMessageUrl() : model.getTimeLineFlagReactionUrl();
                // With message true the template's "{timelineMessageId}" is replaced, otherwise
                // "{reactionId}"; e.g. message false and messageId 9 put 9 where {reactionId} was,
                // and the URL stays unchanged if that placeholder is missing.
                String finalUrl = url.replace(message ? "{timelineMessageId}" : "{reactionId}", String.valueOf(messageId));

                NetworkRequest request = new NetworkRequest(finalUrl, null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(json.toString());
                NetworkResponse response = Network.doRequest(request);
                int responseCode = response.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    return true;
                } else {
                    Network.handleAndShowError(getContext(), new JSONObject(response.readResponse()));
                    // A non-JSON error body throws here instead and reaches the catch, which also
                    // returns false.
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
