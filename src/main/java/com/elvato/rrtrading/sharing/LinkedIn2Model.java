/*
 * Obtains a LinkedIn OAuth 2 access token through the base class's WebView: getToken loads the
 * authorization page with a random state, processWebViewUrl validates the redirect's state and
 * code, and requestAccessToken posts the code to the token endpoint on a new thread. The result
 * goes to the callback as OK with the token, or ERROR with a null or empty token.
 */
package com.elvato.rrtrading.sharing;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;

public class LinkedIn2Model extends ShareModel {
	private static final String CODE_BASE_URL = "https://www.linkedin.com/uas/oauth2/authorization?response_type=code";
	private static final String TOKEN_BASE_URL = "https://www.linkedin.com/uas/oauth2/accessToken?grant_type=authorization_code";
	/**
	 * Random 130-bit value in base 32, compared with the state echoed on the redirect.
	 */
	private final String state = newState();

	private String apiKey, apiSecret;
	private String codeUrl;

	public LinkedIn2Model(ConfigModel config, WebView wv, Handler h, ShareCallbackInterface callback) {
		super(config, null, wv, h, callback);

		apiKey = configModel.getLinkedinKey();
		apiSecret = configModel.getLinkedinSecret();

		callbackUrl = configModel.getLinkedinSharingCallback();
		if (!TextUtils.isEmpty(callbackUrl)) {
			callbackUrl = callbackUrl.trim();
		}

		this.h = h;
		this.webView = wv;
		codeUrl = String.format("%s&client_id=%s&state=%s&redirect_uri=%s", CODE_BASE_URL, apiKey, state, callbackUrl);
	}

	private static String newState() {
		return new BigInteger(130, new SecureRandom()).toString(32);
	}

	@Override
	public void getToken() {
		super.getToken();
		loadUrl(codeUrl);
	}

	@Override
	void processWebViewUrl(String url) {
		// Turning a fragment into a query lets Uri read state and code wherever the redirect
		// placed them.
		url = url.replace('#', '?');
		Uri uri = Uri.parse(url);

		if (!state.equals(uri.getQueryParameter("state"))) {
			if (activityCallback != null) {
				activityCallback.setResponseCode(SHARE_RESULT_ERROR, null);
			}
			return;
		}

		String code = uri.getQueryParameter("code");

		if (TextUtils.isEmpty(code) && activityCallback != null) {
			activityCallback.setResponseCode(SHARE_RESULT_ERROR, null);
			return;
		}

		requestAccessToken(code);
	}

	private void requestAccessToken(String code) {

		final String url = String.format("%s&code=%s&redirect_uri=%s&client_id=%s&client_secret=%s", 
				TOKEN_BASE_URL,
				code, callbackUrl, apiKey, apiSecret);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Parameters travel in the query string of a POST; the reply is parsed as JSON.
				NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.POST);
				String responseString, token;
				try {
					responseString = Network.doRequest(request).readResponse();

					JSONObject responseJson = new JSONObject(responseString);
					// optString gives an empty string when access_token is absent, so an error
					// reply becomes SHARE_RESULT_ERROR below, as does any exception.
					token = responseJson.optString("access_token");
					
				} catch (Exception e) {
					e.printStackTrace();
					token = null;
				}

				if (activityCallback != null) {
					int resultCode = TextUtils.isEmpty(token) ? SHARE_RESULT_ERROR : SHARE_RESULT_OK;
					activityCallback.setResponseCode(resultCode, token);
				}
			}
		}).start();
	}

}
