package com.elvato.rrtrading.widgets;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the HTML descriptions of the detail screens. Links in the HTML are drawn in the
 * interactive text colour and open outside the app (browser, dialer, mail), never inside the view.
 */
public class DetailsWebView extends WebView {

    private int interactiveTextColor = Color.BLUE;

    public DetailsWebView(Context context) {
        super(context);
        init();
    }

    public DetailsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    public void setInteractiveTextColor(int color) {
        interactiveTextColor = color;
    }

    /**
     * HTML data gets a style block in front that colours its links.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if ("text/html".equals(mimeType) && data != null) {
            data = String.format("<style type=\"text/css\">a { color: #%06X; }</style>", 0xFFFFFF & interactiveTextColor) + data;
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
