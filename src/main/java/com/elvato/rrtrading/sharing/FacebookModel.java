/*
 * Implements Facebook sharing through an OAuth code flow shown in the base class's WebView. post
 * or getToken loads the authorize dialog; when the WebView reaches the callback URL,
 * processWebViewUrl checks the state value and exchanges the returned code for an access token on
 * a new thread. That thread either reports the token through the callback in token-only mode or
 * calls postMessage, which posts the prepared message, picture and link to the user's feed.
 */
package com.elvato.rrtrading.sharing;

import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class generates facebook request urls/data in the form that facebook expects, and has methods for obtaining
 * an access token to submit for the user, and to post a message to their account
 * 
 */
public class FacebookModel extends ShareModel {

	private final String AUTHORIZE_URL = "https://www.facebook.com/dialog/oauth";
	private final String REVOKE_URL = "https://graph.facebook.com/oauth/access_token";
	private final String POST_URL = "https://graph.facebook.com/me/feed";

	private String facebookKey, facebookSecret;

	/**
	 * Random per-instance value sent with the authorize request and compared against the redirect,
	 * so a redirect not started by this instance is rejected.
	 */
	private final String state = newState();

	private String loginUrl = "about::blank";

	// the token needed to make Facebook calls
	private String accessToken = null;
	private String title = null, message = null, picture = null, website = null;
	private String defaultShareUrl;
	private int resultCode = SHARE_RESULT_OK;

	public FacebookModel(ConfigModel config, ObjectToShare share, WebView wv, Handler handler, ShareCallbackInterface callback) {
		super(config, share, wv, handler, callback);

		callbackUrl = configModel.getFacebookSharingCallback();
		if (!TextUtils.isEmpty(callbackUrl)) {
			callbackUrl = callbackUrl.trim();
			if (!callbackUrl.replaceAll("\\/\\/", "").contains("/")) {
				callbackUrl = callbackUrl + "/";
			}
		}

		defaultShareUrl = configModel.getDefaultShareUrl();

		facebookKey = configModel.getFacebookKey();
		facebookSecret = configModel.getFacebookSecret();

		loginUrl = AUTHORIZE_URL
				+ "?client_id="
				+ configModel.getFacebookKey()
				+ "&redirect_uri="
				+ URLEncoder.encode(callbackUrl)
				+ "&state=" + state
				+ "&response_type=code&scope=publish_stream&display=wap";

		// With a link, the title and link later fill the description and link fields and the full
		// info is the message; without one, title and info are joined as "title: info".
		if (share != null) {
			if (!TextUtils.isEmpty(share.getLinkUrl())) { // if we're sharing a link
				title = share.getTitle().trim();
				website = share.getLinkUrl().trim();
				message = share.getFullInfo();
			} else {
				message = String.format("%s: %s", share.getTitle(), share.getFullInfo());
			}
			picture = share.getImageUrl();
		}
	}

	private static String newState() {
		// 130 random bits printed in base 32 give at most 26 characters, since each digit holds 5
		// bits.
		return new BigInteger(130, new SecureRandom()).toString(32);
	}

	@Override
	void processWebViewUrl(String url) {
		Uri uri = Uri.parse(url);
		// A missing or different state reports an error and stops before any code is used.
		if (!state.equals(uri.getQueryParameter("state"))) {
			if (activityCallback != null) {
				activityCallback.setResponseCode(SHARE_RESULT_ERROR, null);
			}
			return;
		}
		String token = uri.getQueryParameter("code");

		if (TextUtils.isEmpty(token) && activityCallback != null) {
			activityCallback.setResponseCode(SHARE_RESULT_ERROR, null);
			return;
		}

		requestAccessToken(token);
	}

	private void requestAccessToken(String code) {
		final String url = REVOKE_URL 
				+ "?client_id=" + facebookKey 
				+ "&redirect_uri=" + URLEncoder.encode(callbackUrl)
				+ "&client_secret=" + facebookSecret
				+ "&code=" + code;

		new Thread(new Runnable() {

			@Override
			public void run() {
				NetworkRequest request = new NetworkRequest(url, null, NetworkRequest.Method.GET);
				try {
					String responseStr = Network.doRequest(request).readResponse();
					if (responseStr != null && !responseStr.contains("access_token")) {
						resultCode = SHARE_RESULT_ERROR;
					}

					// The response is read as form-encoded text and the token is the text between
					// the first '=' and the first '&': access_token=abc&expires=60 yields abc.
					// With no '&', end is -1, substring throws and the catch sets an error.
					int start = responseStr.indexOf("=") + 1;
					int end = responseStr.indexOf("&");
					accessToken = responseStr.substring(start, end);

				} catch (Exception e) {
					e.printStackTrace();
					resultCode = SHARE_RESULT_ERROR;
				}

				if (resultCode == SHARE_RESULT_ERROR) {
					if (activityCallback != null) {
						activityCallback.setResponseCode(resultCode, accessToken);
					}
					return;
				}

				// The getToken flag set by post() or getToken() picks the branch: report the
				// token, or post the message on this same background thread.
				if (getToken) {
					if (activityCallback != null) {
						resultCode = !TextUtils.isEmpty(accessToken) ? SHARE_RESULT_OK : SHARE_RESULT_ERROR;
						activityCallback.setResponseCode(resultCode, accessToken);
					}
				} else {
					postMessage();
				}
			}
		}).start();
	}

	@Override
	public void post() {
		// Loading about:blank first clears any previous page before the login dialog is shown.
		super.post();
		activityCallback.showWebView();
		loadUrl("about:blank");
		loadUrl(loginUrl);
	}

	@Override
	public void getToken() {
		super.getToken();
		activityCallback.showWebView();
		loadUrl("about:blank");
		loadUrl(loginUrl);
	}

	private boolean loginCallback(String url) {
		// Turning the fragment into a query lets Uri read access_token; false is returned whenever
		// the redirect carries error_reason.
		url = url.replace('#', '?');
		Uri uri = Uri.parse(url);
		String error = uri.getQueryParameter("error_reason");
		if (error != null) {
			return false;
		}
		accessToken = uri.getQueryParameter("access_token");
		if (getToken && activityCallback != null) {
			activityCallback.setResponseCode(SHARE_RESULT_OK, accessToken);
		}
		return true;
	}

	public void postMessage() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(POST_URL);
		HttpResponse response = null;
		int postResult = SHARE_RESULT_ERROR;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", URLEncoder.encode(accessToken)));
			// Html.fromHtml strips markup so the feed message is sent as plain text.
			params.add(new BasicNameValuePair("message", Html.fromHtml(message).toString()));
			params.add(new BasicNameValuePair("picture", picture));

			if (!TextUtils.isEmpty(website)) {
				params.add(new BasicNameValuePair("link", website));
				params.add(new BasicNameValuePair("description", title));
			} else {
				params.add(new BasicNameValuePair("link", defaultShareUrl));
				params.add(new BasicNameValuePair("description", ""));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response = httpClient.execute(httpPost);

			// Only the first line of the response body is read; a line containing "error" marks
			// failure, and any other line or an empty body counts as success.
			BufferedReader rd = new BufferedReader(new BufferedReader(new InputStreamReader(response.getEntity().getContent())));
			String line = "";
			try {
				String res = rd.readLine();
				line = res;
			} finally {
				rd.close();
			}

			if (line != null && line.contains("error")) {
				postResult = SHARE_RESULT_ERROR;
			} else {
				postResult = SHARE_RESULT_OK;
			}
		} catch (Exception e) {
			postResult = SHARE_RESULT_ERROR;
			e.printStackTrace();
		} finally {
			// The client is shut down in finally so its connections are released whether the post
			// succeeds or throws.
			httpClient.getConnectionManager().shutdown();
		}
		if (activityCallback != null) {
			activityCallback.setResponseCode(postResult, null);
		}

	}

}
