/*
 * Shows the page at the URL given to setUrl, or an empty view when Network reports no connection.
 * onCreateView inflates the layout and keeps the progress bar and WebView, then onActivityCreated
 * sets up the WebView client, rewrites the URL and loads it. Until the user touches the page,
 * every navigation is loaded in place, so redirects of the first page stay inside. After a touch,
 * links go to an ACTION_SENDTO intent, ActivityUnits.makeCall or ActivityUnits.goToWebSite
 * instead. An SSL error cancels the load and shows a dialog.
 */
package com.elvato.rrtrading.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.NetworkingUtils;

public class WebViewFragment extends BaseFragment {

    private String url;
    private View view;
    private WebView webview;
    private ProgressBar progressBar;
    private String googleDocsViewer = "https://docs.google.com/gview?embedded=true&url=";
    /**
     * Cleared by the touch listener and never set back to true, so one touch switches link
     * handling for good.
     */
    private boolean firstLoad = true;

    /**
     * Must be called before onActivityCreated, which calls contains on url, so a null url fails
     * there. Returns this so it can be chained after construction.
     */
    public WebViewFragment setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.webview_fragment, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        webview = (WebView) view.findViewById(R.id.web_view);

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Network.isNetworkAvailable(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (firstLoad) {
                        view.loadUrl(url);
                    } else {
                        if (url.startsWith("mailto:")) {
                            Intent intent =
                                    new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                        } else if (url.startsWith("tel:")) {
                            ActivityUnits.makeCall(getActivity(), url);
                        } else {
                            ActivityUnits.goToWebSite(getActivity(), url);
                        }
                    }
                    // Returning true tells the WebView this client handled the URL, so nothing
                    // loads unless the branch above loads it.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // Cancelling refuses the page with the bad certificate; the dialog only
                    // informs, and its one button dismisses it.
                    handler.cancel();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            });
            webview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    firstLoad = false;
                    // Returning false leaves the event to the WebView, so scrolling and taps still
                    // work.
                    return false;
                }
            });
            // This is a substring test, so a match anywhere in the URL, query included, routes it
            // through the googleDocsViewer prefix.
            if (url.contains(".pdf") || url.contains(".docx") || url.contains(".doc") || url.contains(".aspx")) {
                url = String.format("%s%s", googleDocsViewer, url);
            }
            SQLiteDataHelper helper = getHelperInternal();
            try {
                // -1 means no self user id was obtained, and the {userId} placeholder then stays
                // in the URL.
                int selfId = NetworkingUtils.ensureSelfUserExist(helper);
                if (url.contains("{userId}") && selfId != -1)
                    url = url.replace("{userId}", String.valueOf(selfId));
            } finally {
                if (helper != null) releaseHelperInternal();
            }
            webview.loadUrl(url);
        } else {
            // With no network, no client or touch listener is set and nothing is loaded.
            webview.setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }
}
