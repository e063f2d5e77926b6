/*
 * Gives subclasses a single AppResultReceiver that lasts across activity recreation. The receiver
 * is restored from the saved state bundle when present, or else created on a Handler for the main
 * thread. It is then attached to this activity as its CallReceiver. It is saved in
 * onSaveInstanceState, and its listener is removed in onDestroy.
 */
package com.elvato.rrtrading.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;

import com.syrovex.doubler.service.AppResultReceiver;

public abstract class BaseReceiverActivity extends BaseActivity implements AppResultReceiver.CallReceiver {
    private static final String TAG_RECEIVER = "TAG_RECEIVER";

    protected AppResultReceiver mResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(TAG_RECEIVER)) {
            final ResultReceiver receiver = savedInstanceState.getParcelable(TAG_RECEIVER);
            // The instanceof check ignores any other ResultReceiver stored under the key, and a
            // new receiver is created instead.
            if (receiver instanceof AppResultReceiver) {
                mResultReceiver = (AppResultReceiver) receiver;
            }
        }

        if (mResultReceiver == null) {
            mResultReceiver = new AppResultReceiver(new Handler());
        }
        // Reattached every time, including after a restore, so that callbacks reach the current
        // activity instance.
        mResultReceiver.setReceiver(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mResultReceiver != null) {
            outState.putParcelable(TAG_RECEIVER, mResultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mResultReceiver.removeListener();
    }
}
