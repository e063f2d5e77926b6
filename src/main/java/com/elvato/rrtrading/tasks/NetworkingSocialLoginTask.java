/*
 * Signs a user in on the server with a social network token and stores the returned user locally.
 * doInBackground posts the network type, the token and the stored push registration id to the
 * configured social register URL. On a 2xx reply it feeds the returned user object through
 * DiffUpdateTask.fetchNetworkingUsers and writes the returned id and code onto the local user row.
 * Any failure yields false, after which onPostExecute wipes WebView cookies and caches.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.network.NetworkResponse;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class NetworkingSocialLoginTask extends BaseAsyncTask<Boolean> {
	
	/**
	 * These values are sent as the type field of the request body.
	 */
	public static final int SOCIAL_LINKEDIN = 1;
	public static final int SOCIAL_TWITTER = 2;
	public static final int SOCIAL_FACEBOOK = 3;
	public static final int SOCIAL_GOOGLE = 4;

    private int type;
    private String token;

    public NetworkingSocialLoginTask(Context context, int type, String token) {
        super(context, true);
        this.type = type;
        this.token = token;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(getContext(),
                SQLiteDataHelper.class);
        try {
            ConfigModel configModel = dataHelper.getConfigDAO().queryForId(0);

            try {
                HashMap<String, String> requestHeaders = new HashMap<String, String>();
                requestHeaders.put("Accept", "json");
                requestHeaders.put("Content-Type", "application/json");
                // The event code here comes from config rather than a fixed value.
                requestHeaders.put("EO-Event-Code", String.valueOf(configModel.getEventCode()));
                requestHeaders.put("Accept-Language", Network.getAcceptLanguageHeader(Global.currentLanguage));
                requestHeaders.put("User-Token", NetworkingUtils.getUserToken(getContext()));

                NetworkRequest registerRequest = new NetworkRequest(configModel.getMbUserRegisterSocialURL(),
                        null, NetworkRequest.Method.POST, requestHeaders);

                SharedPreferences sPrefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                // This is empty when no registration id has been stored, and deviceId is then sent
                // as an empty string.
                String regId = sPrefs.getString("GCM regId", "");
                registerRequest.setData(String.format("{\"type\": %d, \"token\": \"%s\", " +
                        "\"deviceId\": \"%s\"}", type, token, regId));

                NetworkResponse response = Network.doRequest(registerRequest);
                // The body is parsed before the status is checked, so a non-JSON reply of any
                // status throws, is logged and gives false.
                JSONObject object = new JSONObject(response.readResponse());

                int responseCode = response.getResponseCode();

                if (responseCode >= 200 && responseCode < 300) {
                    int id = object.optInt("id", -1);
                    String code = object.optString("code", null);

                    // Wraps the reply as the fields of one updated entry in the diff envelope that
                    // fetchNetworkingUsers reads.
                    String data = String.format("{\"updated\": [{\"fields\": %s}], " +
                            "\"deleted\": []}", object);
                    DiffUpdateTask.fetchNetworkingUsers(getContext(), dataHelper, new JSONObject(data), false);

                    // A 2xx reply without both id and code still stores the user through the diff
                    // but returns false.
                    if (id != -1 && code != null) {
                        // The local self user is the row with id 0.
                        UserModel userModel = dataHelper.getUsersDAO().queryForId(0);
                        userModel.setUserID(String.valueOf(id));
                        userModel.setUserCode(code);
                        dataHelper.getUsersDAO().createOrUpdate(userModel);

                        return true;
                    }

                } else {
                    Network.handleAndShowError(getContext(), object);
                }
            } catch (Exception e) {
                Log.e("NetworkingSocialLoginTask", "Social login request failed", e);
            }
        } finally {
            if (dataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    	super.onPostExecute(result);
    	
    	// On failure, a new WebView is used to clear history, form data and cache, and all cookies
    	// are removed, so the next sign-in attempt starts without that stored web state.
    	if(!result) {
	        WebView webView = new WebView(getContext());
	        WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	
	        webView.clearHistory();
	        webView.clearFormData();
	        webView.clearCache(true);
	
	        CookieSyncManager.createInstance(getContext());
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();
    	}
    }
}
