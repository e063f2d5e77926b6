/*
 * Shares one ObjectToShare, read from the launching intent, by email, Twitter, LinkedIn, Facebook
 * or WhatsApp. onCreate either emails at once (quick share), goes straight to Twitter (retweet),
 * or opens a ShareDialog whose choice comes back through the select* callbacks. For image shares,
 * the chosen target is stored in social before an async PrepareImageToShareTask runs; its listener
 * calls shareImage, which switches on social to finish the share. Twitter posts go through a
 * WebView and Handler created in onCreate, and the model reports back through showWebView,
 * hideWebView and setResponseCode.
 */
package com.elvato.rrtrading.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.sharing.FacebookModel;
import com.elvato.rrtrading.sharing.LinkedInLoginActivity;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.sharing.ShareCallbackInterface;
import com.elvato.rrtrading.sharing.TwitterModel;
import com.elvato.rrtrading.tasks.PrepareImageToShareTask;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.ShareDialog;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements ShareCallbackInterface, ShareDialog.SelectListener {

    public static final String MODE = "mode";
    public static final String RE_TWEET = "reTweet";
    public static final String TWITTER_MODE = "twitter_mode";
    public static final String QUICK_SHARE = "quickshare";
    public static final String ARG_SHARE_EVENT = "share_event";
    public static final String ARG_SHARE_IMAGE = "share_image";

    /**
     * Values of the MODE extra; they select the novelty email layout or the brief-info fallback in
     * the default message.
     */
    public static final int SHARE_SPONSOR = 101;
    public static final int SHARE_NOVELTY = 102;

    public static final String WHATS_APP_PACKAGE = "com.whatsapp";

    /**
     * Request code for the email intents; onActivityResult closes the activity only for this code.
     */
    private final int SHARE_EMAIL = 100;

    private ObjectToShare data;

    private ConfigModel configModel;

    /**
     * Created on the main thread in onCreate and passed to the Twitter and Facebook models.
     */
    private Handler handler;

    /**
     * Kept off screen until showWebView adds it to the layout container.
     */
    private WebView webView;

    private boolean shareImage;

    private PrepareImageToShareTask prepareImageToShare;

    /**
     * Bridges the async image task back into shareImage once the local image URI is ready.
     */
    private PrepareImageToShareTask.PrepareListener prepareImageToShareListener = new PrepareImageToShareTask.PrepareListener() {
        @Override
        public void processFinish(Uri uri) {
            shareImage(uri);
        }
    };

    /**
     * The target an image share is headed for; it must be set before shareImage runs, because
     * shareImage switches on it.
     */
    private Social social;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configModel = getConfig();
        // The extras must carry a serializable ObjectToShare under "message_object"; every share
        // path reads it.
        data = (ObjectToShare) getIntent().getExtras().getSerializable("message_object");
        shareImage = getIntent().hasExtra(ARG_SHARE_IMAGE);

        // Quick share skips the WebView and dialog entirely: it sends the email intent and
        // finishes in the same call.
        if (getIntent().hasExtra(QUICK_SHARE)) {
            email();
            finish();
            return;
        }

        handler = new Handler();

        webView = new WebView(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSaveFormData(false);

        webView.requestFocus(android.view.View.FOCUS_DOWN);
        // Gives the WebView focus on each press or release so fields in the loaded page can take
        // keyboard input; returning false leaves the event to the WebView itself.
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

        // A retweet goes straight to Twitter without offering a choice of targets.
        if (getIntent().hasExtra(RE_TWEET)) {
            twitter();
        } else {
            ShareDialog.Mode mode = ShareDialog.Mode.DEFAULT;
            // Image shares narrow the dialog to Facebook, and add WhatsApp only when that package
            // is installed.
            if (shareImage) {
                if (ViewUtils.isPackageInstalled(WHATS_APP_PACKAGE, this)) {
                    mode = ShareDialog.Mode.SHOW_FACEBOOK_AND_WHATS_APP;
                } else {
                    mode = ShareDialog.Mode.SHOW_FACEBOOK;
                }
            }
            // The dialog gets this activity, which implements ShareDialog.SelectListener; the
            // select* methods below route each choice.
            new ShareDialog(this, R.style.ShareDialog, mode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes an updated or removed flag from any returning screen up to this activity's
        // caller.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            setResultUpdated();
        }
        if (requestCode == SHARE_EMAIL)
            finish();
    }

    private void email() {
        // Image emails wait for the async task to produce a local file URI; shareImage then sends
        // it as an attachment.
        if (shareImage) {
            social = Social.EMAIL;
            startPrepareImageToShareTask();
        } else {
            String msg = getDefaultEmailMessage();

            // Novelty shares send the plain full info through ACTION_SEND; all other shares send
            // the HTML-built message through a mailto URI.
            if (getIntent().getIntExtra(ShareActivity.MODE, -1) == ShareActivity.SHARE_NOVELTY) {
                msg = data.getFullInfo();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, !TextUtils.isEmpty(data.getTitle()) ? data.getTitle() : "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                startActivityForResult(emailIntent, SHARE_EMAIL);
            } else {
                // Html.fromHtml turns the HTML message into styled text, and its plain characters
                // are encoded into the body.
                startActivityForResult(new Intent(android.content.Intent.ACTION_SENDTO).setData(Uri.parse(String.format("mailto:%s?subject=%s &body=%s",
                                Uri.encode(""),
                                Uri.encode(!TextUtils.isEmpty(data.getTitle()) ? data.getTitle() : ""),
                                Uri.encode(Html.fromHtml(msg).toString())
                        ))),
                        SHARE_EMAIL);
            }
        }
    }

    /**
     * Builds an HTML string of paragraphs in a fixed order: location, date, time, then the info
     * block, then the contact and social links. For example, a location "Hall A" becomes "<p>" +
     * the location label + " Hall A</p>".
     */
    private String getDefaultEmailMessage() {
        StringBuilder message = new StringBuilder();
        addDataToMessageWithDescription(message, data.getLocation(), getString(R.string.mb_user_location));
        addDataToMessage(message, data.getDate());
        addDataToMessage(message, data.getTime());

        String info = data.getFullInfo();

        if (!TextUtils.isEmpty(info)) {
            message.append("<p>");
            // Ampersands are stripped from the info text before it goes into the message.
            message.append(info.replaceAll("&", ""));
            message.append("</p>");
            message.append("<br>");
        }
        else if (getIntent().getIntExtra(ShareActivity.MODE, -1) == ShareActivity.SHARE_SPONSOR){
            if(!TextUtils.isEmpty(data.getBriefInfo())) {
                message.append("<p>");
                message.append(data.getBriefInfo().replaceAll("&", ""));
                message.append("</p>");
                message.append("<br>");
            }
        }

        addDataToMessage(message, data.getLinkUrl());
        addDataToMessage(message, data.getEmail());
        addDataToMessage(message, data.getPhone());
        addDataToMessage(message, data.getAddress());
        addDataToMessage(message, data.getLinkedId());
        addDataToMessage(message, data.getTwitter());
        addDataToMessage(message, data.getFacebook());

        return message.toString();
    }

    /**
     * Null or empty values add nothing, so missing fields leave no empty paragraphs.
     */
    private void addDataToMessage(StringBuilder message, String data) {
        if (!TextUtils.isEmpty(data)) {
            message.append("<p>");
            message.append(data);
            message.append("</p>");
        }
    }

    /**
     * Puts the description before the value, separated by one space.
     */
    private void addDataToMessageWithDescription(StringBuilder message, String field, String description) {
        if (!TextUtils.isEmpty(field)) {
            message.append("<p>");
            message.append(String.format("%s %s", description, field));
            message.append("</p>");
        }
    }

    private void twitter() {
        // With no network, a toast is shown and the activity closes; every network-based target
        // follows this pattern.
        if (Network.isNetworkAvailable(this)) {
            if (shareImage) {
                social = Social.TWITTER;
                startPrepareImageToShareTask();
            } else {
                shareTwitter();
            }
        } else {
            makeToastInUI(R.string.network_unavailable);
            finish();
        }
    }
//-----------------------------TWITTER------------------------------------------

    private void shareTwitter() {
        // The TWITTER_MODE extra defaults to -1 when the intent lacks it.
        TwitterModel twitterModel = new TwitterModel(configModel,
                data,
                webView,
                handler,
                this,
                getIntent().getIntExtra(TWITTER_MODE, -1)
        );
        twitterModel.post();
    }

//------------------------Linked In--------------------------------------------

    private void linkedin() {
        if (Network.isNetworkAvailable(ShareActivity.this)) {
            if (shareImage) {
                social = Social.LINKED_IN;
                // LinkedIn gets the image by URL, so no local file is prepared; shareImage(null)
                // only fills in the URL and then calls shareLinkedIn.
                shareImage(null);
            } else {
                shareLinkedIn();
            }

        } else {
            makeToastInUI(R.string.network_unavailable);
            finish();
        }
    }

    private void shareLinkedIn() {
        String message = "";

        // The message stays empty for image shares, so only the image URL and the default share
        // URL carry the content.
        if (data != null)
            if (!shareImage)
                message = String.format("%s: %s", data.getTitle(), data.getFullInfo()) + " " + configModel.getHashTag();

        // Request code 0 does not match SHARE_EMAIL, so onActivityResult does not finish on this
        // result; onBackPressed closes this screen straight after the launch.
        startActivityForResult(
                new Intent(this, LinkedInLoginActivity.class)
                        .putExtra("linkedInKey", configModel.getLinkedinKey())
                        .putExtra("linkedInSecret", configModel.getLinkedinSecret())
                        .putExtra("message", message)
                        .putExtra("imageUrl", data.getImageUrl())
                        .putExtra("url", configModel.getDefaultShareUrl()),
                0);
        onBackPressed();
    }

//-----------------------------------------WhatsApp and Facebook-------------------------------------

    private void whatsApp() {
        if (Network.isNetworkAvailable(ShareActivity.this)) {
            // Only the image path does anything; onCreate chooses the WhatsApp dialog mode only
            // when shareImage is set.
            if (shareImage) {
                social = Social.WHATS_APP;
                startPrepareImageToShareTask();
            }
        } else {
            makeToastInUI(R.string.network_unavailable);
            finish();
        }
    }

    private void facebook() {
        if (Network.isNetworkAvailable(ShareActivity.this)) {
            // As with LinkedIn, no local file is prepared; shareImage(null) sets the image URL and
            // then closes via onBackPressed.
            if (shareImage) {
                social = Social.FACEBOOK;
                shareImage(null);
            }

        } else {
            makeToastInUI(R.string.network_unavailable);
            finish();
        }
    }

    private void shareFaceBook() {
        FacebookModel facebookModel = new FacebookModel(configModel,
                data,
                webView,
                handler,
                this);
        facebookModel.post();
    }

//----------------------------------------------------------------------------

    private void makeToastInUI(final int resId) {
        makeToastInUI(getString(resId));
    }

    /**
     * Posts to the UI thread, so callers on other threads can show toasts.
     */
    private void makeToastInUI(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ShareActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

//----------------------------Social callbacks-----------------------------------------

    @Override
    public void setResponseCode(int code, String msg) {
        // Every response code, success or not, closes the activity.
        finish();
    }

    @Override
    public void showWebView() {
        // Runs on the UI thread, so the Twitter model may call it from a background thread; the
        // WebView fills the container from the layout returned by getContentViewId.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) findViewById(R.id.top_content_container)).addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    @Override
    public void hideWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) findViewById(R.id.top_content_container)).setVisibility(View.INVISIBLE);
            }
        });
    }

//-------------------BaseActivity methods---------------------------

    @Override
    public int getContentViewId() {
        // This layout must provide top_content_container, which showWebView and hideWebView look
        // up.
        return R.layout.frame_container_layout;
    }

    @Override
    protected boolean shouldAddActionBar() {
        return false;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

//-------------------Share dialog callbacks---------------------------

    @Override
    public void selectEmail() {
        email();
    }

    @Override
    public void selectTwitter() {
        twitter();
    }

    @Override
    public void selectLinkedIn() {
        linkedin();
    }

    @Override
    public void selectFacebook() {
        facebook();
    }

    @Override
    public void selectWhatsApp() {
        whatsApp();
    }

    @Override
    public void cancel() {
        // Dismissing the dialog leaves the screen without sharing.
        onBackPressed();
    }

//-------------------- image sharing ----------------------------

    private void startPrepareImageToShareTask() {
        prepareImageToShare = new PrepareImageToShareTask(this, data.getImageId());
        // The listener is set before execute so the finished task can reach shareImage.
        prepareImageToShare.result = prepareImageToShareListener;
        prepareImageToShare.execute();
    }

    private void shareImage(Uri imageUri) {
        data.setImageUri(imageUri);
        // The image URL is built from the config template by putting the image id in place of
        // "{0}"; for example, id 42 puts "42" there. The URL is set on every path, including those
        // given a null URI.
        data.setImageUrl(configModel.getApiImageProviderEx().replace("{0}", String.valueOf(data.getImageId())));
        switch (social) {
            case FACEBOOK:
                onBackPressed();
                break;
            case LINKED_IN:
                shareLinkedIn();
                break;
            case TWITTER:
                data.setTwitterAction(TwitterModel.TwitterAction.SHARE_IMAGE);
                shareTwitter();
                break;
            case EMAIL:
                // finish does not stop this method, so the intent below still launches after the
                // activity is marked to close.
                finish();
                shareImageViaEmail(imageUri);
                break;
            case WHATS_APP:
                finish();
                shareImageViaWhatsApp(imageUri);
                break;
        }
    }

    private void shareImageViaEmail(Uri imageUri) {
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        // A single-item list, because ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a list.
        uriList.add(0, imageUri);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

        // A later setType replaces the earlier one, so the intent goes out as image/jpeg.
        emailIntent.setType("image/jpeg");
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

        startActivity(emailIntent);
    }

    private void shareImageViaWhatsApp(Uri imageUri) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The package is set, so only WhatsApp can receive the intent; the read grant lets it open
        // the prepared image URI.
        share.setPackage(WHATS_APP_PACKAGE);
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.setType("image/jpeg");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which target an image is being prepared for, so the shared image callback can
     * dispatch correctly.
     */
    private enum Social {
        FACEBOOK,
        LINKED_IN,
        TWITTER,
        EMAIL,
        WHATS_APP,
    }
}
