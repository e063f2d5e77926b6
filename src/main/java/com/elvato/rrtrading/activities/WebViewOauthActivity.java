/*
 * Gets an authorization token from one social network and returns it to the caller. The
 * "user_info" extra picks the provider. LinkedIn, Facebook and Twitter each drive the WebView
 * created here, while Google goes through the system account picker. Results come back either
 * through the ShareCallbackInterface method setResponseCode or through onActivityResult.
 * setResponseCode puts any token into the result intent as "token" and always finishes the
 * activity, so each path ends here.
 */
package com.elvato.rrtrading.activities;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.common.AccountPicker;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.fragments.NetworkingProfileFragment;
import com.elvato.rrtrading.sharing.FacebookModel;
import com.elvato.rrtrading.sharing.LinkedIn2Model;
import com.elvato.rrtrading.sharing.ShareCallbackInterface;
import com.elvato.rrtrading.sharing.TwitterModel;

public class WebViewOauthActivity extends BaseActivity implements ShareCallbackInterface {
	/**
	 * Request codes that tell the account-picker result apart from the authorization result in
	 * onActivityResult.
	 */
	private static final int REQUEST_GOOGLE_LOGIN = 445;
	private static final int REQUEST_GOOGLE_AUTHORIZE = 446;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The WebView is created in code and added to fill top_content_container.
		WebView webView = new WebView(this);
		((ViewGroup) findViewById(R.id.top_content_container)).addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// Login pages need JavaScript; no cache, saved passwords or saved form data are kept, so
		// each login loads fresh pages and stores no credentials.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		webSettings.setSaveFormData(false);
		webView.requestFocus(View.FOCUS_DOWN);
		// Gives the WebView focus on touch down and up so page text fields can take keyboard
		// input; returning false lets the WebView still handle the touch.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		// 10111 LinkedIn (default), 10333 Facebook, 10222 Twitter, 10444 Google
		switch (getIntent().getIntExtra("user_info", NetworkingProfileFragment.REQUEST_NETWORKING_LINKEDIN)) {
		case NetworkingProfileFragment.REQUEST_NETWORKING_LINKEDIN:
			new LinkedIn2Model(getConfig(), webView, getHandler(), this).getToken();
			break;
		case NetworkingProfileFragment.REQUEST_NETWORKING_FACEBOOK:
			final FacebookModel facebookModel = new FacebookModel(getConfig(), null, webView, getHandler(), this);
			facebookModel.getToken();
			break;
		case NetworkingProfileFragment.REQUEST_NETWORKING_TWITTER:
			final TwitterModel twitterModel = new TwitterModel(getConfig(), null, webView, getHandler(), this, -1);
			twitterModel.getToken();
			break;
		case NetworkingProfileFragment.REQUEST_NETWORKING_GOOGLE:
			// Shows only accounts of type "com.google"; the chosen account returns under
			// REQUEST_GOOGLE_LOGIN.
			startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null,
					null), REQUEST_GOOGLE_LOGIN);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_GOOGLE_LOGIN:
			// A cancelled picker closes the screen without setting a result.
			if (resultCode == RESULT_OK) {
				GoogleLoginTask task = new GoogleLoginTask();
				// Passes the account name and the configured Google client id to the task.
				task.execute(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), getConfig().getGoogleClientId());
			} else {
				finish();
			}
			break;
		case REQUEST_GOOGLE_AUTHORIZE:
			// Any result other than OK is ignored here, and the activity stays open.
			if (resultCode == RESULT_OK) {
				final String authtoken = data.getStringExtra(AccountManager.KEY_AUTHTOKEN);
				setResponseCode(RESULT_OK, authtoken);
			}
			break;
		}
	}

	/**
	 * Runs with the account name and client id as parameters; onPostExecute passes on a token only
	 * when it is non-null and not equal, ignoring case, to "auth".
	 */
	private class GoogleLoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String authToken) {
			if (authToken != null && !authToken.equalsIgnoreCase("auth")) {
				setResponseCode(android.app.Activity.RESULT_OK, authToken);
			}
		}
	}

	/**
	 * Base screen settings: no top image, visible action bar, frame layout.
	 */
	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}

	@Override
	public int getContentViewId() {
		return R.layout.frame_container_layout;
	}

	@Override
	public void setResponseCode(int requestCode, final String resultObj) {
		if (resultObj != null) {
			final Intent intent = getResultIntent();
			final Intent _intent = intent == null ? new Intent() : intent;
			_intent.putExtra("token", resultObj);
			setResult(RESULT_OK, _intent);
		}
		finish();
	}

	/**
	 * Both visibility callbacks do nothing, since the WebView stays attached for the whole screen.
	 */
	@Override
	public void showWebView() {
	}

	@Override
	public void hideWebView() {
	}

	/**
	 * Returns true to the base class's cross-navigation check.
	 */
	@Override
	public boolean isCrossNavigationProhibited() {
		return true;
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return false;
	}
}
