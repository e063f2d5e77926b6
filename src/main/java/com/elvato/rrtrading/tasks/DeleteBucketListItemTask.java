/*
 * Sends a POST to the configured bucket-list delete URL and returns true when the server answers
 * with a 2xx code. The goal id and user identity travel in request headers. The database helper is
 * opened only to read config row 0 and is released in the finally block. A non-2xx answer has its
 * body parsed as JSON and passed to Network.handleAndShowError, and any exception during the
 * request gives false.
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

public class DeleteBucketListItemTask extends BaseAsyncTask<Boolean> {

    private final HashMap<String, String> httpHeaders = new HashMap<>();

    private int goalId, userId;

    public DeleteBucketListItemTask(Context context, int goalId, int userId) {
        super(context, true);
        this.goalId = goalId;
        this.userId = userId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A user id of -1 is sent as 0, which also makes the User-Token header below appear; for
        // example -1 becomes "User-Id: 0" plus a token.
        if (userId == -1) {
            userId = 0;
        }
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("User-Id", String.valueOf(userId));
        httpHeaders.put("Goal-Id", String.valueOf(goalId));
        // The token is added only for user id 0, whether 0 was passed in or mapped from -1.
        if (userId == 0) {
            httpHeaders.put("User-Token", NetworkingUtils.getUserToken(getContext()));
        }
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            try {
                String path = config.getBucketListDeleteGoalUrl();
                // Only the {userId} placeholder is filled in the URL; the goal id reaches the
                // server solely through the Goal-Id header.
                path = path.replace("{userId}", String.valueOf(userId));
                NetworkResponse responseFromServer = Network.doRequest(new NetworkRequest(path, null, NetworkRequest.Method.POST, httpHeaders));
                int responseCode = responseFromServer.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    return true;
                } else {
                    // The error body must be JSON; if parsing fails, the catch below prints the
                    // exception and returns false without showing an error.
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
