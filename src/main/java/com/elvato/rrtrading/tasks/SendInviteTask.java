/*
 * Sends an invitation on a worker thread, built from the title, description, time range, invited
 * ids and an optional location, as JSON to the config's invitation URL for the author.
 * doInBackground fills the headers, builds the body and POSTs it. It returns true only for a 2xx
 * reply; other replies show the server error, and any exception yields false.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendInviteTask extends BaseAsyncTask<Boolean> {

    private String title;
    private String description;
    private String from;
    private String till;
    private int[] invitedIds;
    private int locationId;
    private String authorId;

    private final HashMap<String, String> httpHeaders = new HashMap<>();

    public SendInviteTask(Context mContext, String title, String description, String from, String till, int[] invitedIds,
                          int locationId, String authorId) {
        super(mContext, true);
        this.title = title;
        this.description = description;
        this.from = from;
        this.till = till;
        this.invitedIds = invitedIds;
        this.locationId = locationId;
        this.authorId = authorId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel configModel = sqLiteDataHelper.getConfigDAO().queryForId(0);

            try {
                JSONObject object = new JSONObject();

                // An empty or null title or description is left out of the body.
                if(!TextUtils.isEmpty(title)) object.put("title", title);
                if(!TextUtils.isEmpty(description)) object.put("description", description);

                // from and till go in as the given strings; a null one drops its key.
                object.put("from", from);
                object.put("till", till);

                JSONArray inviteArray = new JSONArray();
                // Every id is copied in order, so an empty array still sends invitedIds as []. A
                // null array throws, and the task returns false.
                for(int id : invitedIds) inviteArray.put(id);
                object.put("invitedIds", inviteArray);

                // -1 means no location, and the key is left out.
                if (locationId != -1) object.put("location-id", locationId);

                // {userId} is filled with the authorId string as passed in.
                String urlToSend = configModel.getNetworkingInvitationsUrl().replace("{userId}", authorId);

                NetworkRequest request = new NetworkRequest(urlToSend, null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(object.toString());

                NetworkResponse response = Network.doRequest(request);

                int responseCode = response.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    return true;
                } else {
                    // The error body must be JSON. Otherwise the parse throws, and the catch
                    // returns false without showing anything.
                    Network.handleAndShowError(getContext(), new JSONObject(response.readResponse()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for non-2xx replies and for any exception.
            return false;
        } finally {
            if (sqLiteDataHelper != null) OpenHelperManager.releaseHelper();
        }
    }
}
