/*
 * Shows a Bluetooth prompt dialog as soon as the activity is created, and the activity exists only
 * to host that dialog: every button and a cancel end with finish(). Confirming asks ViewUtils to
 * turn Bluetooth on and returns RESULT_OK to the caller. Declining writes a flag into the app's
 * private preferences. "Not now" and cancelling leave all state untouched. The overrides tell
 * BaseActivity to add no action bar and to use the plain frame container layout, so only the
 * dialog is visible.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.utils.ViewUtils;

public class AskBtOnActivity extends BaseActivity {

    private static final int REQUEST_ENABLE_BT = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this).
                setMessage(getString(R.string.dialog_turn_on_bluetooth_message))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.dialog_turn_on_bluetooth_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Writes the flag into the preferences file named after the
                                // package, in private mode, and then closes without setting a
                                // result.
                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("user_denied_ask_turn_on_bluetooth", false).apply();
                                finish();
                            }
                        })
                .setPositiveButton(getString(R.string.dialog_turn_on_bluetooth_ok),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Bluetooth is switched through ViewUtils rather than a system
                                // enable request, and RESULT_OK tells the starting activity that
                                // the user agreed.
                                ViewUtils.setBluetoothStatus(true);
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                .setNeutralButton(getString(R.string.dialog_not_now),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes with no preference change and no result, so the caller
                                // receives the default RESULT_CANCELED.
                                finish();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or a tap outside the dialog cancels it, and this is handled the same as
                // "not now".
                finish();
            }
        }).create().show();
    }

    @Override
    protected boolean shouldAddActionBar() {
        // No action bar, since the screen behind the dialog has nothing to show.
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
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
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }
}
