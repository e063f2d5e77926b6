package com.elvato.rrtrading.widgets;

import android.app.ProgressDialog;
import android.content.Context;

import com.elvato.rrtrading.R;

/**
 * The app's wait indicator: a spinner without text, shown as soon as it is created. Callers keep
 * it only to dismiss it, make it not cancelable or listen for its cancel.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);
        show();
        setContentView(R.layout.load_dialog);
    }
}
