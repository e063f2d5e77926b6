/*
 * Posts a private message to a recipient and reports the outcome as a RequestResult status.
 * doInBackground builds the headers, borrows the ORMLite helper, reads the config row stored under
 * id 0 for the endpoint, and sends a JSON body of sender, text and recipient. The result starts as
 * OK and is only ever downgraded, so a NEED_AUTH set first is kept over the generic ERROR. The
 * helper is released in the finally block, matching the getHelper call on every way out of the
 * method.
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
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SendPrivateMessageTask extends BaseAsyncTask<RequestResult> {
    private final HashMap<String, String> httpHeaders = new HashMap<>();
    private String text;
    private int recipientId;

    public SendPrivateMessageTask(Context context, String text, int recipientId) {
        super(context, true);
        this.text = text;
        this.recipientId = recipientId;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper helper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        RequestResult result = null;
        try {
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);
            result = new RequestResult();
            result.setStatus(RequestResult.Status.OK);

            try {
                JSONObject jsonObject = new JSONObject();
                // The sender id comes from NetworkingUtils.ensureSelfUserExist, called with the
                // open helper, and is sent as a string while recipientId is sent as a number.
                jsonObject.put("senderId", String.valueOf(NetworkingUtils.ensureSelfUserExist(helper)));
                jsonObject.put("text", text);
                jsonObject.put("recipientId", recipientId);

                NetworkRequest request = new NetworkRequest(configModel.getMbPrivateMessagesListUrl(), null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(jsonObject.toString());
                NetworkResponse response = Network.doRequest(request);

                // Only 201 counts as success. A 401 changes the status to NEED_AUTH, and an
                // error_id in the body to ERROR otherwise. The error body is parsed as JSON either
                // way, and a non-JSON body ends in the catch below.
                if (response.getResponseCode() != 201) {
                    if (response.getResponseCode() == 401) {
                        result.setStatus(RequestResult.Status.NEED_AUTH);
                    }
                    JSONObject errorObj = new JSONObject(response.readResponse());
                    if (!errorObj.isNull("error_id")) {
                        Network.handleAndShowError(getContext(), errorObj);
                        // Checking for OK keeps a NEED_AUTH set by a 401: a 401 body with error_id
                        // shows the error but still returns NEED_AUTH, while a 500 with error_id
                        // returns ERROR.
                        if (result.getStatus() == RequestResult.Status.OK) {
                            result.setStatus(RequestResult.Status.ERROR);
                        }
                    }
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The same guard applies here, so a 401 whose body is not JSON still returns
                // NEED_AUTH rather than ERROR.
                if (result.getStatus() == RequestResult.Status.OK) {
                    result.setStatus(RequestResult.Status.ERROR);
                }
                return result;
            }
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        // Reached after a 201, with the status still OK.
        return result;
    }
}
