/*
 * Links or unlinks a social account on the current user's server profile, or sends a reset request
 * for that profile. Callers choose the type, linkTo, rewrite and access string through the setters
 * before execution. doInBackground picks the configured URL for the type and fills in the user id.
 * It then sends a POST with a JSON body, a DELETE, or for RESET a RESET request. A non-204 reply,
 * or any exception inside the request block, marks the returned RequestResult as ERROR.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAccountTask extends BaseAsyncTask<RequestResult> {

    private String accessString;
    /**
     * Filled during doInBackground, so every request built in the switch shares the same headers,
     * and no Content-Type is set.
     */
    private final HashMap<String, String> httpHeaders = new HashMap<String, String>();
    /**
     * Without setTaskType the task sends a reset request; linkTo true means link, false means
     * unlink.
     */
    private TaskType type = TaskType.RESET;
    private boolean linkTo = true;
    /**
     * Copied into the POST body as rewrite and unused for DELETE or RESET.
     */
    private boolean rewrite = false;

    public enum TaskType{
        RESET, LINKEDIN, TWITTER, FACEBOOK, GOOGLE 
    }

    public LinkAccountTask(Context context) {
        super(context, true);
    }

    public void setTaskType(TaskType type) {
        this.type = type;
    }

    public void setLinkTo(boolean linkTo) {
        this.linkTo = linkTo;
    }

    public void setRewrite(boolean rewrite) {
        this.rewrite = rewrite;
    }

    public void setAccessString(String accessString) {
        this.accessString = accessString;
    }


    @Override
    protected RequestResult doInBackground(Void... params) {
        httpHeaders.put("Accept", "json");
        httpHeaders.put("EO-Event-Code", "843");
        httpHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));
        SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);
        RequestResult resultModel;

        try {
            ConfigModel configModel = dataHelper.getConfigDAO().queryForId(0);
            resultModel = new RequestResult();
            // The user's id replaces {id} in every URL, so for id 15 the template's {id} becomes
            // 15.
            int userId = NetworkingUtils.ensureSelfUserExist(dataHelper);

            // The outer try has no catch. A failure reading config or the user propagates out of
            // doInBackground after the helper is released, while failures here only set the
            // status.
            try {
                NetworkRequest networkRequest = null;
                switch (type){
                    case RESET: {
                        // RESET goes to the user edit URL with no body.
                        String url = configModel.getMbUserEditUrl();
                        url = url.replace("{id}", String.valueOf(userId));

                        networkRequest = new NetworkRequest(url, null,
                                NetworkRequest.Method.RESET, httpHeaders);
                        break;
                    }
                    case LINKEDIN: {
                        String url = configModel.getMbUserLinkedinUrl();
                        url = url.replace("{id}", String.valueOf(userId));
                        // Linking posts the access string under token, and unlinking sends DELETE
                        // to the same URL without a body.
                        if(linkTo) {
                            JSONObject object = getObjectToSend("token");

                            networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.POST, httpHeaders);
                            networkRequest.setData(object.toString());
                        } else {
                            networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.DELETE, httpHeaders);
                        }
                        break;
                    }
                    case TWITTER:{
                        String url = configModel.getMbUserTwitterUrl();
                        url = url.replace("{id}", String.valueOf(userId));
                        if (linkTo) {
                            // Twitter sends the access string under screenName instead of token.
                            JSONObject object = getObjectToSend("screenName");

                            networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.POST, httpHeaders);
                            networkRequest.setData(object.toString());
                        } else {
                            networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.DELETE, httpHeaders);
                        }
                        break;
                    }
                    case FACEBOOK: {
                        String url = configModel.getMbUserFacebookUrl();
                        url = url.replace("{id}", String.valueOf(userId));
                        if (linkTo) {
                            JSONObject object = getObjectToSend("token");

                            networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.POST, httpHeaders);
                            networkRequest.setData(object.toString());
                        } else {
                            networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.DELETE, httpHeaders);
                        }
                        break;
                    }
                    case GOOGLE: {
                        String url = configModel.getMbUserGoogleUrl();
                        url = url.replace("{id}", String.valueOf(userId));
                        if(linkTo) {
                            JSONObject object = getObjectToSend("token");

                            networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.POST, httpHeaders);
                            networkRequest.setData(object.toString());
                        } else {
                            networkRequest = new NetworkRequest(url, null, NetworkRequest.Method.DELETE, httpHeaders);
                        }
                    }
                }

                NetworkResponse networkResponse = Network.doRequest(networkRequest);

                int responseCode = networkResponse.getResponseCode();
                // Only 204 counts as success, so even a 200 reply takes the error path. Its body
                // must then parse as JSON, or the catch below sets ERROR.
                if(responseCode != 204) {
                    Network.handleAndShowError(getContext(), new JSONObject(networkResponse.readResponse()));
                    resultModel.setStatus(RequestResult.Status.ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultModel.setStatus(RequestResult.Status.ERROR);
            }
        }
        finally {
            if (dataHelper != null) {
            	OpenHelperManager.releaseHelper();
            }
        }

        return resultModel;
    }

    /**
     * Builds the body for link requests. For example, key token, access string abc and rewrite
     * true give {"token":"abc","rewrite":true}. With a null access string, org.json drops the key
     * and leaves only rewrite.
     */
    private JSONObject getObjectToSend(String id) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(id, accessString);
        object.put("rewrite", rewrite);

        return object;
    }

}
