/*
 * Collects a private event code, checks it and the network locally, then runs a DiffUpdateTask for
 * that code behind a progress dialog. The result decides the outcome: either the listener gets
 * login with the event id, or a failure toast appears and the dialog stays open for another try.
 * The Cancel button and any other cancel of the dialog both end in listener.cancel() through the
 * one OnCancelListener.
 */
package com.elvato.rrtrading.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.DiffUpdateTask;

/**
 * Asks for the code of a private event and downloads that event (DiffUpdateTask in PRIVATE_EVENT
 * mode). On success the listener gets the event's id; the dialog shows itself.
 */
public class PrivateEventLoginDialog extends Dialog {

    public interface Listener {
        void login(int eventId);

        void cancel();
    }

    private final Context context;
    private final Listener listener;
    private final EditText code;

    public PrivateEventLoginDialog(Context context, int style, final Listener listener) {
        super(context, style);
        this.context = context;
        this.listener = listener;
        setContentView(R.layout.private_event_login_dialog);
        code = (EditText) findViewById(R.id.code);
        findViewById(R.id.log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn(code.getText().toString().trim());
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.cancel() fires the OnCancelListener set below, so this button and a back
                // press reach the listener the same way.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.cancel();
            }
        });
        show();
    }

    /**
     * Input is checked in order: an empty code marks the field with an error, and a missing
     * network shows a toast. In either case no task starts and the dialog stays open.
     */
    private void logIn(String eventCode) {
        if (TextUtils.isEmpty(eventCode)) {
            code.setError(getContext().getString(R.string.event_private_code_required));
            return;
        }
        if (!Network.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        final CustomProgressDialog progress = new CustomProgressDialog(context);
        progress.setCancelable(false);
        new DiffUpdateTask(context, DiffUpdateTask.Mode.PRIVATE_EVENT, eventCode, null, false, false) {
            @Override
            protected void onPostExecute(UpdateResult result) {
                super.onPostExecute(result);
                // The progress dialog is dismissed on both outcomes, before the result is checked.
                progress.dismiss();
                // Only a private event with a content page comes back with its id.
                if (result.isSuccess() && result.getEventId() != 0) {
                    // This dialog closes first, then the listener gets the id; on failure it stays
                    // open so another code can be entered.
                    dismiss();
                    listener.login(result.getEventId());
                } else {
                    Toast.makeText(getContext(), R.string.event_private_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
