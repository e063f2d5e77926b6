/*
 * Lets the networking user change the password. onCreate loads the config row and the stored
 * password. The save button checks connectivity, runs checkFields, and then sends the old and new
 * passwords with the self user id through ChangePasswordTask. On an OK result the new password is
 * written into the config row and the screen closes; on any other result the screen stays open.
 * checkFields stops at the first failed rule and marks the failing field through showError.
 */
package com.elvato.rrtrading.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.ChangePasswordTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;

public class NetworkingChangePasswordActivity extends BaseActivity {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText configPassword;
    private InputMethodManager inputMethodManager;
    private ConfigModel config;
    /**
     * Captured once in onCreate from the config row. The old-password field must match it exactly.
     */
    private String currentOldPassword;

    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Without a network, only a toast is shown and no field is checked.
            if(!Network.isNetworkAvailable(NetworkingChangePasswordActivity.this)){
                Toast.makeText(NetworkingChangePasswordActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            } else {
                if(checkFields()) {
                    // Not cancelable, so the dialog stays up until onPostExecute dismisses it,
                    // whatever the result status.
                    final ProgressDialog progress = new ProgressDialog(NetworkingChangePasswordActivity.this);
                    progress.show();
                    progress.setCancelable(false);
                    progress.setContentView(R.layout.load_dialog);

                    int userId;
                    SQLiteDataHelper database = getHelperInternal(NetworkingChangePasswordActivity.this);
                    try {
                        // The self user id is read on the UI thread before the task starts and is
                        // passed into it.
                        userId = NetworkingUtils.ensureSelfUserExist(database);
                    } finally {
                        if (database != null) {
                            releaseHelperInternal();
                        }
                    }

                    new ChangePasswordTask(NetworkingChangePasswordActivity.this, config.getMbUserUpdatePassword(), oldPassword.getText().toString(), newPassword.getText().toString(), userId){
                        @Override
                        protected void onPostExecute(RequestResult result){
                            super.onPostExecute(result);
                            progress.dismiss();

                            // Only an OK status updates the config loaded in onCreate and saves
                            // it. Any other status leaves the stored password unchanged.
                            if(result.getStatus() == RequestResult.Status.OK){
                                config.setMbUserPassword(newPassword.getText().toString());
                                SQLiteDataHelper database = getHelperInternal(NetworkingChangePasswordActivity.this);
                                try {
                                    database.getConfigDAO().createOrUpdate(config);
                                } finally {
                                    if (database != null) {
                                        OpenHelperManager.releaseHelper();
                                    }
                                }

                                onBackPressed();
                            }
                        }

                    }.execute();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getIntent().getStringExtra("title");
        SQLiteDataHelper database = getHelperInternal(this);
        try {
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(12, database) : title);
            // The current password comes from the config row with id 0.
            config = database.getConfigDAO().queryForId(0);
            currentOldPassword = config.getMbUserPassword();
        } finally {
            if (database != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        configPassword = (EditText) findViewById(R.id.confirm_password);

        inputMethodManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        Button btn = (Button)findViewById(R.id.save_password);
        btn.setOnClickListener(onClickListener);
        // Removing the transformation keeps the button label in the case it was written in.
        btn.setTransformationMethod(null);
        btn.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Rules run in order: old password present and equal to the stored one, new password at least
     * 8 characters, then three pattern checks. After that come letters and digits only,
     * confirmation match, and difference from the old password. Example: a 7-character new
     * password stops at the length rule.
     */
    private boolean checkFields() {
        if (TextUtils.isEmpty(oldPassword.getText().toString())) {
            showError(oldPassword, R.string.send_email_error_empty_field);
            return false;
        } else if (!currentOldPassword.equals(oldPassword.getText().toString())) {
                showError(oldPassword, R.string.change_password_wrong_old);
                return false;
        } else if (newPassword.getText().toString().length() < 8) {
                showError(newPassword, R.string.change_password_rules);
                return false;
        } else if (!ViewUtils.CAPITAL_LETTERS_PATTERN.matcher(newPassword.getText().toString()).find()) {
                showError(newPassword, R.string.change_password_rules);
                return false;
        } else if (!ViewUtils.SMALL_LETTERS_PATTERN.matcher(newPassword.getText().toString()).find()) {
                showError(newPassword, R.string.change_password_rules);
                return false;
        } else if (!ViewUtils.DIGITS_PATTERN.matcher(newPassword.getText().toString()).find()) {
                showError(newPassword, R.string.change_password_rules);
                return false;
        }

        // only letters and digits are allowed in the new password
        String password = newPassword.getText().toString();
        // Character.isLetterOrDigit accepts any Unicode letter or digit. So "Pass-word1" stops
        // here if it passes the pattern checks, while accented letters pass.
        for (int i = 0; i < password.length(); i++) {
            if (!Character.isLetterOrDigit(password.charAt(i))) {
                showError(newPassword, R.string.change_password_rules);
                return false;
            }
        }

        // Runs only when every earlier rule has passed, so a mismatch is reported on the
        // confirmation field.
        if (!newPassword.getText().toString().equals(configPassword.getText().toString())) {
                showError(configPassword, R.string.change_password_mismatch);
                return false;
        } else if (oldPassword.getText().toString().equals(newPassword.getText().toString())) {
                showError(newPassword, R.string.change_password_same);
                return false;
        } else {
            // Errors are cleared on all three fields only when every rule passes.
            oldPassword.setError(null);
            newPassword.setError(null);
            configPassword.setError(null);

            return true;
        }

    }

    /**
     * Besides showing the message, focuses the field and opens the keyboard so the user can
     * correct it at once.
     */
    private void showError(EditText editText, int errorId) {
        editText.setError(getString(errorId));
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, 0);
    }

    @Override
    public int getContentViewId() {
        return R.layout.networking_change_password_activity;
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
