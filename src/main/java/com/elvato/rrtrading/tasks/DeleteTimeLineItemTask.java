/*
 * Sends an HTTP DELETE for either a timeline message or a timeline reaction, chosen by the message
 * flag, and returns true for a 2xx response. The URL template comes from config row 0, read
 * through a helper that is released in the finally block. A non-2xx body is parsed as JSON and
 * shown through Network.handleAndShowError, and any exception yields false.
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

public class DeleteTimeLineItemTask extends BaseAsyncTask<Boolean> {

    private final HashMap<String, String> httpHeaders = new HashMap<>();

    private int itemId, userId;
    /**
     * True selects the message-details URL with its {timelineMessageId} placeholder; false selects
     * the delete-reaction URL with {reactionId}.
     */
    private boolean message;


    public DeleteTimeLineItemTask(Context context, int itemId, int userId, boolean message) {
        super(context, true);
        this.itemId = itemId;
        this.userId = userId;
        this.message = message;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        // The user id is sent exactly as given, and no User-Token header is added for any value.
        httpHeaders.put("User-Id", String.valueOf(userId));
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            try {
                String path = message ? config.getTimeLineMessageDetailsUrl() : config.getTimeLineDeleteReactionUrl();
                // For example, message=false and itemId 42 replace {reactionId} in the reaction
                // URL with "42".
                path = path.replace(message ? "{timelineMessageId}" : "{reactionId}", String.valueOf(itemId));
                NetworkResponse responseFromServer = Network.doRequest(new NetworkRequest(path, null, NetworkRequest.Method.DELETE, httpHeaders));
                int responseCode = responseFromServer.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    return true;
                } else {
                    // A body that is not JSON throws here and ends in the catch below, returning
                    // false without showing an error.
                    JSONObject json = new JSONObject(responseFromServer.readResponse());
                    Network.handleAndShowError(getContext(), json);
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
