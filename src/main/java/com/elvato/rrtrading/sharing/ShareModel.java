package com.elvato.rrtrading.sharing;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvato.rrtrading.models.mainmodels.ConfigModel;

import java.util.HashMap;

public abstract class ShareModel {

	/**
	 * Result codes passed to ShareCallbackInterface.setResponseCode.
	 */
	public static final int SHARE_RESULT_OK = 111;
	public static final int SHARE_RESULT_ERROR = 222;
	public static final int SHARE_RESULT_DUPLICATE = 333;

	protected String callbackUrl;
	protected ObjectToShare data;
	protected boolean getToken;
	protected Handler h;
	protected ShareCallbackInterface activityCallback;
	protected ConfigModel configModel;
	protected WebView webView;

	protected ShareModel(ConfigModel configModel, ObjectToShare data, WebView wv, Handler h, ShareCallbackInterface callback) {
		this.configModel = configModel;
		this.data = data;
		this.webView = wv;
		this.h = h;
		activityCallback = callback;

		// Any URL containing callbackUrl is intercepted and passed to processWebViewUrl, so the
		// callback page never loads. Subclasses set callbackUrl after this constructor, which
		// works because it is read at redirect time.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains(callbackUrl)) {
					processWebViewUrl(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	protected void loadUrl(final String url, final String userAgent) {
		final HashMap<String, String> header = new HashMap<String, String>();
		header.put("User-agent", userAgent);
		// WebView calls are posted to h, so h must belong to the thread that owns the WebView.
		h.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url, header);
			}
		});
	}

	protected void loadUrl(final String url) {
		h.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * Marks that a message is to be posted after authorization.
	 * Subclasses override this to start the flow.
	 */
	public void post() {
		// This flag decides whether subclasses report the token or go on to post.
		getToken = false;
	}

	/**
	 * Marks that only an access token is requested.
	 * Subclasses override this to start the flow.
	 */
	public void getToken() {
		getToken = true;
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Process the url from webview shouldOverrideUrlLoading callback
	 * @param url the url
	 */
	abstract void processWebViewUrl(String url);
}
