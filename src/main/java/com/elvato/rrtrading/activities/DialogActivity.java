/*
 * Shows an AlertDialog whose title, message and positive button text come from intent extras. The
 * activity finishes when the button is pressed or the dialog is cancelled, so it lasts exactly as
 * long as the dialog. It adds no action bar, and its isCrossNavigationProhibited override returns
 * true.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elvato.rrtrading.R;

public class DialogActivity extends BaseActivity {

    /**
     * Extra keys read in onCreate; a missing extra gives null for that dialog text.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_POSITIVE_BUTTON = "positiveButton";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(ARG_TITLE);
        String message = getIntent().getStringExtra(ARG_MESSAGE);
        String positiveButton = getIntent().getStringExtra(ARG_POSITIVE_BUTTON);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .create()
                .show();

    }

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
    }

    @Override
    protected boolean shouldAddActionBar() {
        return false;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }
}
