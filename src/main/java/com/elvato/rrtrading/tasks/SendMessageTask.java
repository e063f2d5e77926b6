/*
 * Posts a message-board message on a worker thread, optionally as a reply and with tags, and
 * reports OK, NEED_AUTH or ERROR. The body carries the author id from
 * NetworkingUtils.ensureSelfUserExist, the text, any tags and the parent id when it is not -1.
 * Only a 201 reply counts as plain success; other replies are checked for an error_id before an
 * error is shown.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessageTask extends BaseAsyncTask<RequestResult> {
    private String text;
    /**
     * -1 leaves parentMessageId out of the body.
     */
    private int parentMessageId = -1;
    private int[] tagsIds;

    private final HashMap<String, String> httpHeaders = new HashMap<>();

    public SendMessageTask(Context mContext, String text, int parentMessageId, int[] tagsIds) {
        super(mContext, true);

        this.text = text;
        this.parentMessageId = parentMessageId;
        this.tagsIds = tagsIds;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));

        SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        try {
            ConfigModel configModel = sqLiteDataHelper.getConfigDAO().queryForId(0);

            RequestResult result = new RequestResult();
            result.setStatus(RequestResult.Status.OK);

            try {
                JSONObject object = new JSONObject();

                // The author id is sent as a string.
                object.put("author-id", String.valueOf(NetworkingUtils.ensureSelfUserExist(sqLiteDataHelper)));
                object.put("text", text);
                // An empty tag array sends no tags key; a null array throws and ends as ERROR.
                if (tagsIds.length != 0) {
                    JSONArray tagsArray = new JSONArray();
                    for (int anInt : tagsIds) {
                        tagsArray.put(anInt);
                    }
                    object.put("tags", tagsArray);
                }

                if (parentMessageId != -1) {
                    object.put("parentMessageId", parentMessageId);
                }

                NetworkRequest request = new NetworkRequest(configModel.getMbMessagePostUrl(), null, NetworkRequest.Method.POST, httpHeaders);
                request.setData(object.toString());

                NetworkResponse response = Network.doRequest(request);

                // A 401 sets NEED_AUTH first. The later checks change the status only while it is
                // still OK, so NEED_AUTH is kept.
                if(response.getResponseCode() == 401)  result.setStatus(RequestResult.Status.NEED_AUTH);
                if(response.getResponseCode() != 201) {
                    JSONObject errResponse = new JSONObject(response.readResponse());
                    // With no error_id (missing or JSON null), the current status is returned
                    // without showing anything. Example: 401 with body {} gives NEED_AUTH, 200
                    // with body {} gives OK, and 500 with an error_id shows the error and gives
                    // ERROR.
                    if (errResponse.isNull("error_id")) {
                        return result;
                    }

                    Network.handleAndShowError(getContext(), errResponse);
                    if(result.getStatus() == RequestResult.Status.OK)  result.setStatus(RequestResult.Status.ERROR);
                }

            } catch (Exception e) {
                // A network failure or a non-JSON error body ends up here, and marks an error
                // unless a 401 already set NEED_AUTH.
                e.printStackTrace();
                if(result.getStatus() == RequestResult.Status.OK)  result.setStatus(RequestResult.Status.ERROR);
            }

            // Returned from inside the try, so the finally still releases the helper.
            return result;
        } finally {
            if (sqLiteDataHelper != null) OpenHelperManager.releaseHelper();
        }
    }
}
