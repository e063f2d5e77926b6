/*
 * Lets share models report a result code with a token, and show or hide their WebView.
 */
package com.elvato.rrtrading.sharing;

public interface ShareCallbackInterface {
	public void setResponseCode(int code, String token);
	public void showWebView();
	public void hideWebView();
}
