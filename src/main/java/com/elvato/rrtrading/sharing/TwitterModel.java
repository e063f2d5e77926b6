/*
 * Builds a tweet from the shared data and config, logs the user in through OAuth in a WebView,
 * then posts, retweets or uploads an image, or only reads the screen name when the inherited
 * getToken flag is set. Both post() and getToken() go through getLoginUrl(), which creates the
 * OAuth client and shows the WebView. After 10 ms it fetches the authorize URL in the background
 * and loads it. The WebViewClient waits for the callback URL, takes its oauth_verifier and trades
 * it once for an access token, then hands a Twitter client to onSuccess. Every failure path
 * reports SHARE_RESULT_ERROR through activityCallback.
 */
package com.elvato.rrtrading.sharing;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;

import java.io.File;
import java.net.URI;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

public class TwitterModel extends ShareModel{
	
	/**
	 * When passed as shareType, this selects the news format: title, then link, then hashtag, each
	 * added only while the text stays under 114 characters.
	 */
	public static final int SHARE_NEWS = 1001;
	
	/**
	 * Text posted for SHARE; it stays empty when dataToShare is null.
	 */
	private String message = "";
	
	private String twitterKey;
	
	private String twitterSecret;
	
	/**
	 * Parsed with Long.parseLong for RETWEET; a non-numeric or null value throws inside the task
	 * and is reported as an error.
	 */
	private String statusId;
	
	public enum TwitterAction{
		SHARE, RETWEET,SHARE_IMAGE
	}
	
	private OAuthSignpostClient client;
	
	/**
	 * Stays SHARE unless the shared data carries its own action.
	 */
	private TwitterAction action = TwitterAction.SHARE;
	
	public TwitterModel(ConfigModel configModel, ObjectToShare dataToShare, WebView webView, Handler handler,ShareCallbackInterface activityCallback,int shareType){
		super(configModel, dataToShare, webView, handler, activityCallback);
		twitterKey = configModel.getTwitterKey();
		twitterSecret = configModel.getTwitterSecret();
		// Trimmed so that surrounding whitespace in the config cannot stop the contains check in
		// onPageStarted from matching.
		this.callbackUrl = configModel.getTwitterSharingCallback();
		if(!TextUtils.isEmpty(callbackUrl)){
			this.callbackUrl = callbackUrl.trim();
		}
		if(dataToShare != null){
			if(shareType==SHARE_NEWS){
				message = dataToShare.getTitle();
				// Each piece is added whole or not at all. Example: a 60-char title and a 40-char
				// link give 60+40+1=101 < 114, so the link is added; a 20-char hashtag would then
				// give 122, so it is skipped.
				if(message.length() + dataToShare.getLinkUrl().length() + 1 < 114){
					message += " " + dataToShare.getLinkUrl();
				}
				if(message.length() + configModel.getHashTag().length() + 1 < 114){
					message += " " + configModel.getHashTag();
				}				
			}else{
				// Other share types put the hashtag first and add "title: fullInfo" with no length
				// check; onSuccess cuts the text to 114 characters when it posts.
				message = configModel.getHashTag() + " " + String.format("%s: %s", dataToShare.getTitle(),dataToShare.getFullInfo());
			}
			// action and statusId change only when the shared data names an action; otherwise
			// statusId stays null.
			if(dataToShare.getTwitterAction() != null){
				action = dataToShare.getTwitterAction();
				statusId = dataToShare.getTwitterStatusId();
			}
		}
	}
	
	@Override
	public void post() {
		super.post();
		// Blanks the WebView before the login page is loaded into it.
		loadUrl("about:blank");
		getLoginUrl();
	}
	
	@Override
	public void getToken() {
		super.getToken();
		getLoginUrl();
	}
	
	/**
	 * Set when the first verifier arrives, so repeated page starts on the callback URL do not
	 * trade the verifier twice; nothing in this class resets it.
	 */
	private boolean loginStarted = false;
	
	public void getLoginUrl(){
		// A new client is made on each call, so each login starts its own request-token flow with
		// the current key, secret and callback.
		client = new OAuthSignpostClient(twitterKey, twitterSecret, callbackUrl);
		activityCallback.showWebView();
		getWebView().setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				
				// Only a redirect to the callback URL is acted on; any other page loads normally.
				if(!url.contains(callbackUrl)){
					return;
				}
				
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// A callback that has no oauth_verifier parameter is reported as a failure.
				if(verifier == null){
					onFail();
					return;
				}
				if(!loginStarted){
					loginStarted = true;
					new AsyncTaskCompat<Void, Void, String[]>() {
						@Override
						protected String[] doInBackground(Void... params) {
							try {
								client.setAuthorizationCode(verifier);
								return client.getAccessToken();
							} catch (Exception e) {
								e.printStackTrace();
								return null;
							}
						}
						
						@Override
						protected void onPostExecute(String[] result) {
							// The WebView is hidden whether or not the token exchange worked;
							// onPostExecute checks only that the result is non-null.
							activityCallback.hideWebView();
							if (result != null) {
								onSuccess(new Twitter(null, client));
							} else {
								onFail();
							}
						}
					}.execute();
				}
			}
		});
		
		// authorizeUrl makes a network call, so it runs in a background task, and the page is
		// loaded on the main thread in onPostExecute.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					new AsyncTaskCompat<Void, Void, URI>() {
						@Override
						protected URI doInBackground(Void... params) {
							try{
								return client.authorizeUrl();
							}catch (Exception e) {
								onFail();
								return null;
							}
						}
						@Override
						protected void onPostExecute(URI result) {
							// A null result means doInBackground has already reported the failure.
							if (result != null) {
								getWebView().loadUrl(result.toString());
							}
						}
					}.execute();
				} catch (Exception e) {
					onFail();
				}
			}
		}, 10);
	}
	
	private void onSuccess(Twitter twitter){
		try {
			// When only a token is wanted, success means the screen name could be read; it is
			// passed back with SHARE_RESULT_OK.
			if (getToken) {
				new AsyncTaskCompat<Void, Void, String>() {
					
					@Override
					protected String doInBackground(Void... params) {
						try {
							return twitter.getScreenName();
						} catch (Exception ex) {
							return null;
						}
					}
					
					@Override
					protected void onPostExecute(String result) {
						if (result != null) {
							activityCallback.setResponseCode(SHARE_RESULT_OK, result);
						} else {
							onFail();
						}
					}
				}.execute();
				
			} else {
				switch (action) {
					case SHARE:
						new AsyncTaskCompat<Void, Void, Boolean>() {
							
							@Override
							protected Boolean doInBackground(Void... params) {
								try {
									// Example: a 150-char message posts only its first 114
									// characters.
									twitter.updateStatus(message.substring(0,
											Math.min(message.length(), 114)));
								} catch (Exception ex) {
									return false;
								}
								return true;
							}
							
							@Override
							protected void onPostExecute(Boolean result) {
								activityCallback.setResponseCode(
										result ? SHARE_RESULT_OK : SHARE_RESULT_ERROR, null);
							}
						}.execute();
						break;
					case RETWEET:
						new AsyncTaskCompat<Void, Void, Boolean>() {
	
							@Override
							protected Boolean doInBackground(Void... params) {
								try {
									// The status is fetched by id before it is retweeted; if
									// either call fails, an error is reported.
									twitter.retweet(twitter.getStatus(Long.parseLong(statusId)));
								} catch (Exception ex) {
									return false;
								}
								return true;
							}
	
							@Override
							protected void onPostExecute(Boolean result) {
								activityCallback.setResponseCode(
	
								result ? SHARE_RESULT_OK : SHARE_RESULT_ERROR, null);
							}
						}.execute();
						break;
					case SHARE_IMAGE:
						new AsyncTaskCompat<Void, Void, Boolean>() {
							
							@Override
							protected Boolean doInBackground(Void... params) {
								try {
									// Uploads the file at the shared image URI's path with empty
									// text; the message is not used here.
									twitter.updateStatusWithMedia("", null, new File(data.getImageUri().getPath()));
								}catch(Exception ex){
									return false;
								}
								return true;
							}
							@Override
							protected void onPostExecute(Boolean result) {
								activityCallback.setResponseCode(
										result ? SHARE_RESULT_OK : SHARE_RESULT_ERROR, null);
							}
						}.execute();
						break;
				}
			
			}
		} catch (Exception e) {
			onFail();
			return;
		}
	}
	
	private void onFail(){
		activityCallback.setResponseCode(SHARE_RESULT_ERROR, null);
	}
	
	@Override
	void processWebViewUrl(String url) {
		
	}

}
