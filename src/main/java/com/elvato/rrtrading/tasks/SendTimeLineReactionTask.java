/*
 * Creates or updates a reaction on a timeline message and stores the returned reaction locally on
 * success. Headers include Reaction-Id unless the id is -1, and the parent message id fills the
 * "{timelineMessageId}" placeholder of the URL from the config row with id 0. A 2xx reply is
 * wrapped as a one-element "reactions" array and passed to
 * GetTimeLineMessageDetailsTask.fetchTimeLineMessagesDetails with the same helper before finally
 * releases it. Error replies and exceptions return false.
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

public class SendTimeLineReactionTask extends BaseAsyncTask<Boolean> {

    private final HashMap<String, String> httpHeaders = new HashMap<>();

    private int reactionId;
    private String message;
    private int userId;
    private int parentMessageId;

    public SendTimeLineReactionTask(Context context, int reactionId, String message, int userId, int parentMessageId) {
        super(context, true);
        this.reactionId = reactionId;
        this.message = message;
        this.userId = userId;
        this.parentMessageId = parentMessageId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Deny-Cache", "true");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        // -1 leaves out the Reaction-Id header; any other id, e.g. 31, is sent as "31".
        if (reactionId != -1) {
            httpHeaders.put("Reaction-Id", String.valueOf(reactionId));
        }

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel model = helper.getConfigDAO().queryForId(0);
            try {
                JSONObject json = new JSONObject();
                json.put("userId", userId);
                json.put("message", message);

                // Only the parent id goes into the URL; the reaction's own id travels in the
                // header above.
                String finalUrl = model.getTimeLineCreateReactieUrl().replace("{timelineMessageId}", String.valueOf(parentMessageId));
                NetworkRequest request = new NetworkRequest(finalUrl, null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(json.toString());
                NetworkResponse response = Network.doRequest(request);
                int responseCode = response.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    // e.g. a body {"id":31,"message":"hi"} becomes {"reactions":
                    // [{"id":31,"message":"hi"}]}; a body that is not a single JSON value makes
                    // the parse throw and the task return false.
                    final String jsonString = String.format("{\"reactions\": [%s]}", response.readResponse());
                    GetTimeLineMessageDetailsTask.fetchTimeLineMessagesDetails(new JSONObject(jsonString), helper, parentMessageId, false);
                    return true;
                } else {
                    // As in the other branch, the body is parsed as JSON, and a non-JSON error
                    // body ends in the catch with false.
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
