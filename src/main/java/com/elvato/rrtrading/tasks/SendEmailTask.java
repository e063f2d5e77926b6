/*
 * Posts a contact message (name, email, message and recipient) as JSON to the config's send-email
 * URL on a worker thread, and reports OK or ERROR in a RequestResult. The headers are filled on
 * each run, and the database helper is held only to read the config. Any failure while building or
 * sending is turned into an ERROR status instead of being thrown.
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

public class SendEmailTask extends BaseAsyncTask<RequestResult> {

    private String name;
    private String email;
    private String message;
    private String recipient;

    /**
     * Filled in doInBackground on the worker thread; put replaces any earlier value for the same
     * key.
     */
    private final HashMap<String, String> httpHeaders = new HashMap<>();

    public SendEmailTask(Context mContext, String name, String email, String message, String recipient) {
        super(mContext, true);
        this.name = name;
        this.email = email;
        this.message = message;
        this.recipient = recipient;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            // The config row with id 0 supplies the target URL. If it is null, getSendEmail throws
            // inside the inner try and the result becomes ERROR.
            ConfigModel configModel = sqLiteDataHelper.getConfigDAO().queryForId(0);

            // The status is OK only for a 2xx reply. Errors reach the user only through
            // handleAndShowError.
            RequestResult result = new RequestResult();
            result.setStatus(RequestResult.Status.OK);

            try {
                JSONObject object = new JSONObject();

                // All four values are sent as given; a null one is left out, since JSONObject.put
                // with a null value removes the key.
                object.put("name", name);
                object.put("email", email);
                object.put("message", message);
                object.put("recipient", recipient);

                NetworkRequest request = new NetworkRequest(configModel.getSendEmail(), null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(object.toString());

                NetworkResponse response = Network.doRequest(request);

                int responseCode = response.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    result.setStatus(RequestResult.Status.OK);
                } else {
                    // If the error body is not JSON, the parse exception is caught below and the
                    // result is returned as an error.
                    Network.handleAndShowError(getContext(), new JSONObject(response.readResponse()));
                    result.setStatus(RequestResult.Status.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.setStatus(RequestResult.Status.ERROR);
            }

            // Returned from inside the try, so the finally still releases the helper.
            return result;
        } finally {
            if (sqLiteDataHelper != null) OpenHelperManager.releaseHelper();
        }
    }
}
