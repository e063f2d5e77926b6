/*
 * Builds the share chooser entirely in the constructor, shows it, and routes every tap through
 * onClick to the matching SelectListener method. The mode decides which optional buttons are
 * visible: DEFAULT hides Facebook and WhatsApp, SHOW_FACEBOOK shows only Facebook, and
 * SHOW_FACEBOOK_AND_WHATS_APP shows both. The context itself is the listener.
 */
package com.elvato.rrtrading.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.elvato.rrtrading.R;

/**
 * The share-channel chooser. It shows itself from the constructor and reports the pick to the
 * context, which must implement SelectListener: e-mail, Twitter and LinkedIn always, Facebook and
 * WhatsApp as the mode allows. Back or a tap outside reports cancel().
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public enum Mode {
        DEFAULT, SHOW_FACEBOOK, SHOW_FACEBOOK_AND_WHATS_APP
    }

    public interface SelectListener {
        void selectEmail();

        void selectTwitter();

        void selectLinkedIn();

        void selectFacebook();

        void selectWhatsApp();

        void cancel();
    }

    private SelectListener listener;

    public ShareDialog(Context context, int style, Mode mode) {
        super(context, style);
        // A context that does not implement SelectListener makes this cast throw
        // ClassCastException at construction.
        listener = (SelectListener) context;

        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);

        findViewById(R.id.share_email).setOnClickListener(this);
        findViewById(R.id.share_twitter).setOnClickListener(this);
        findViewById(R.id.share_linkedin).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);

        View facebook = findViewById(R.id.share_facebook);
        facebook.setOnClickListener(this);
        // Facebook is hidden only in DEFAULT, so it shows in both other modes.
        facebook.setVisibility(mode == Mode.DEFAULT ? View.GONE : View.VISIBLE);

        View whatsApp = findViewById(R.id.share_whatsapp);
        whatsApp.setOnClickListener(this);
        // WhatsApp shows in only one of the three modes.
        whatsApp.setVisibility(mode == Mode.SHOW_FACEBOOK_AND_WHATS_APP ? View.VISIBLE : View.GONE);

        // Only the cancel paths (back, or a tap outside) reach this listener; button taps go
        // through onClick and dismiss().
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });

        // Called last, so every listener and visibility is already in place when the dialog
        // appears.
        show();
    }

    @Override
    public void onClick(View v) {
        // dismiss, unlike cancel, does not report cancel() to the listener.
        dismiss();
        switch (v.getId()) {
            case R.id.share_email:
                listener.selectEmail();
                break;
            case R.id.share_twitter:
                listener.selectTwitter();
                break;
            case R.id.share_linkedin:
                listener.selectLinkedIn();
                break;
            case R.id.share_facebook:
                listener.selectFacebook();
                break;
            case R.id.share_whatsapp:
                listener.selectWhatsApp();
                break;
            case R.id.share_cancel:
                // The cancel button reports directly, because the dismiss() above skips the
                // OnCancelListener; cancel() is therefore reported once per close.
                listener.cancel();
                break;
        }
    }
}
