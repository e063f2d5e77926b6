package com.elvato.rrtrading.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.SendEmailTask;

/**
 * In-app contact form: the user's name, e-mail address and message are posted by SendEmailTask to
 * the address in the "recipient" extra. The screen closes once the message is sent.
 */
public class SendEmailActivity extends BaseActivity {

    private EditText name;
    private EditText email;
    private EditText message;
    private String recipient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.send_email_title);
        recipient = getIntent().getStringExtra("recipient");

        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        message = (EditText) findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String nameText = name.getText().toString().trim();
        String emailText = email.getText().toString().trim();
        String messageText = message.getText().toString().trim();
        if (TextUtils.isEmpty(nameText)) {
            name.setError(getString(R.string.send_email_field_required));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            email.setError(getString(R.string.send_email_invalid_email));
            return;
        }
        if (TextUtils.isEmpty(messageText)) {
            message.setError(getString(R.string.send_email_field_required));
            return;
        }
        if (!Network.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        new SendEmailTask(this, nameText, emailText, messageText, recipient) {
            @Override
            protected void onPostExecute(RequestResult result) {
                super.onPostExecute(result);
                if (result != null && result.getStatus() == RequestResult.Status.OK) {
                    Toast.makeText(SendEmailActivity.this, R.string.send_email_sent, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }.execute();
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }

    @Override
    public int getContentViewId() {
        return R.layout.send_email_activity;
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
}
