/*
 * Shows LinkedIn sign-in in a full-screen WebView, gets an access token through LinkedIn2Model,
 * then posts one JSON share built from the launching intent's "message", "url" and "imageUrl"
 * extras. LinkedIn2Model reports back through setResponseCode, showWebView and hideWebView, which
 * may run off the main thread. For that reason every UI change is posted with runOnUiThread. Each
 * path through setResponseCode ends in finishWithMessage, which shows a toast and closes the
 * screen.
 */
package com.elvato.rrtrading.sharing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Signs in to LinkedIn in a WebView (LinkedIn2Model, OAuth 2 with the configured app key and
 * secret, which the caller also passes as "linkedInKey"/"linkedInSecret") and then posts a share
 * with the "message" comment, the "url" link and the "imageUrl" picture. Closes when done.
 */
public class LinkedInLoginActivity extends BaseActivity implements ShareCallbackInterface {

    private static final String TAG = "LinkedInLogin";
    /**
     * The v1 shares endpoint; format=json asks for a JSON reply, matching the x-li-format header
     * sent with the post.
     */
    private static final String SHARES_URL = "https://api.linkedin.com/v1/people/~/shares?format=json";

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        // The sign-in pages the model loads need JavaScript; the SuppressLint above only silences
        // the lint warning for this call.
        webView.getSettings().setJavaScriptEnabled(true);
        ((ViewGroup) findViewById(R.id.top_content_container)).addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // onCreate runs on the main thread, so this Handler is tied to the main looper.
        new LinkedIn2Model(getConfig(), webView, new Handler(), this).getToken();
    }

    /**
     * Called by LinkedIn2Model, on the main thread or on its token thread.
     */
    @Override
    public void setResponseCode(int code, final String token) {
        // A non-OK code, or a null or empty token, ends the screen with the failure toast and
        // makes no network call.
        if (code != ShareModel.SHARE_RESULT_OK || TextUtils.isEmpty(token)) {
            finishWithMessage(R.string.linkedin_share_failed);
            return;
        }
        // Read here so the worker thread gets the intent through a final local.
        final Intent intent = getIntent();
        // The POST runs on its own thread because Android does not allow network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                finishWithMessage(postShare(token, intent.getStringExtra("message"), intent.getStringExtra("url"),
                        intent.getStringExtra("imageUrl")) ? R.string.linkedin_share_done : R.string.linkedin_share_failed);
            }
        }).start();
    }

    /**
     * Posts the share for the signed-in member; LinkedIn answers 201 when it was created.
     */
    private boolean postShare(String token, String message, String url, String imageUrl) {
        try {
            JSONObject content = new JSONObject();
            // Null or empty values are left out; with neither url nor imageUrl, no "content"
            // object is sent at all.
            if (!TextUtils.isEmpty(url)) {
                content.put("submitted-url", url);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                content.put("submitted-image-url", imageUrl);
            }
            JSONObject share = new JSONObject();
            // A null message is sent as an empty comment rather than left out.
            share.put("comment", message != null ? message : "");
            if (content.length() > 0) {
                share.put("content", content);
            }
            share.put("visibility", new JSONObject().put("code", "anyone"));

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            headers.put("Content-Type", "application/json");
            headers.put("x-li-format", "json");
            NetworkRequest request = new NetworkRequest(SHARES_URL, null, NetworkRequest.Method.POST, headers);
            request.setData(share.toString());
            // Only status 201 counts as success; any other status, 200 included, shows the failure
            // toast.
            return Network.doRequest(request).getResponseCode() == 201;
        } catch (JSONException | java.io.IOException e) {
            Log.e(TAG, "share failed", e);
            return false;
        }
    }

    /**
     * Can be called from any thread; both the toast and finish() run on the main thread.
     */
    private void finishWithMessage(final int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LinkedInLoginActivity.this, messageId, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public void showWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the WebView's space in the layout, unlike GONE.
                webView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
    }

    /**
     * No top image, so there is nothing for the action bar animation to size against.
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
    public boolean isSomeDetailsActivity() {
        return false;
    }
}
