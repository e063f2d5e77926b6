/*
 * Opens without an action bar only to present a notification taken from its intent extras. With
 * the show_dialog extra it builds a NotificationDialog from the mode, title, message, url and page
 * id; otherwise it calls NotificationDialog.showInfo and leaves at once through onBackPressed
 * unless the mode is MODE_IMAGE. Cancelling either dialog also triggers onBackPressed.
 */
package com.elvato.rrtrading.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.widgets.NotificationDialog;

public class NotificationActivity extends BaseActivity {
    public static final String ARG_SHOW_DIALOG = "show_dialog";

    private DialogInterface.OnCancelListener cancelListener = new
            DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog closes this host screen the same way the back key
                    // does.
                    NotificationActivity.this.onBackPressed();
                }
            };

    @Override
    protected boolean shouldAddActionBar() {
        return false;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showDialog = getIntent().getBooleanExtra(ARG_SHOW_DIALOG, false);
        // Missing mode and page id extras default to -1.
        int mode = getIntent().getIntExtra("mode", -1);
        int contentPageId = getIntent().getIntExtra("contentPageId", -1);
        String title = getIntent().getStringExtra("title");
        String message = getIntent().getStringExtra("message");
        String link = getIntent().getStringExtra("url");

        if (showDialog) {
            new NotificationDialog(this, mode, title, message, link, contentPageId,
                    cancelListener);
        } else {
            NotificationDialog.showInfo(this, mode, title, link, contentPageId, cancelListener);
            // In MODE_IMAGE the screen stays until the cancel listener fires; any other mode
            // leaves right after showInfo.
            if (mode != NotificationDialog.MODE_IMAGE) {
                onBackPressed();
            }
        }
    }

    public int getContentViewId() {
        return R.layout.frame_container_layout;
    }
}
