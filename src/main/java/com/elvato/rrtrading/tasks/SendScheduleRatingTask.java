/*
 * Sends a rating for one schedule item, identified by id, and returns a RequestResult whose status
 * is OK for any 2xx reply and ERROR otherwise. The endpoint comes from the config row with id 0,
 * read through an ORMLite helper that is borrowed at the start and released in the finally block.
 * Non-2xx replies are parsed as JSON and passed to Network.handleAndShowError before the status is
 * set.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SendScheduleRatingTask extends BaseAsyncTask<RequestResult> {
    private int rating;
    private int id;
    private final HashMap<String, String> httpHeaders = new HashMap<>();

    public SendScheduleRatingTask(Context context, int rating, int id) {
        super(context, true);
        this.rating = rating;
        this.id = id;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);

        RequestResult result = null;
        try {
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);
            result = new RequestResult();
            result.setStatus(RequestResult.Status.OK);

            try {
                // The body carries both ints as numbers, e.g. id 12 and rating 4 give
                // {"id":12,"rate":4}.
                JSONObject ratingData = new JSONObject();
                ratingData.put("id", id);
                ratingData.put("rate", rating);

                httpHeaders.put("Accept", "json");
                httpHeaders.put("Content-Type", "application/json");
                httpHeaders.put("EO-Event-Code", "843");
                httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

                NetworkRequest request = new NetworkRequest(configModel.getSendScheduleRatingUrl(),
                        null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(ratingData.toString());
                NetworkResponse response = Network.doRequest(request);
                int responseCode = response.getResponseCode();
                // Any code from 200 to 299 counts, so a 204 with no body succeeds; the private
                // message task, by contrast, accepts only 201.
                if (responseCode >= 200 && responseCode < 300) {
                    result.setStatus(RequestResult.Status.OK);
                } else {
                    // Error bodies are expected to be JSON. Anything else throws, is logged below,
                    // and the result is returned as an error.
                    Network.handleAndShowError(getContext(), new JSONObject(response.readResponse()));
                    result.setStatus(RequestResult.Status.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure from building the body through parsing the error reply ends here as
                // ERROR.
                result.setStatus(RequestResult.Status.ERROR);
            }
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        // result stays null only when queryForId throws, and that exception leaves the method
        // through the finally block, so a returned result is never null.
        return result;
    }
}
