/*
 * Relays results sent to this ResultReceiver to one weakly held CallReceiver and queues them while
 * no listener is attached. onReceiveResult hands each result straight to a live listener or passes
 * it to saveResult. setReceiver then drains the queue through deliverResult. Both paths share the
 * weak reference and the queue.
 */
package com.syrovex.doubler.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public class AppResultReceiver extends ResultReceiver {
    public static final int RECEIVER_RESULT_ERROR = 1;
    public static final int RECEIVER_RESULT_SUCCESS = 2;
    public static final int RECEIVER_RESULT_EMPTY = 3;

    /**
     * Bundle keys for an error message and for the request code that addRequestCodeToBundle
     * stores.
     */
    public static final String TAG_ERROR_MESSAGE = "error_message";
    public static final String TAG_RESPONSE_REQUEST_CODE = "response_request_code";
    /**
     * Held weakly, so the listener can be garbage collected; once it is cleared or collected,
     * results go into the queue instead.
     */
    private WeakReference<CallReceiver> mReceiver;
    private Queue<Result> mResultsQueue;

    public interface CallReceiver {
        void onAcceptResult(int resultCode, Bundle resultData);
    }

    public AppResultReceiver(Handler handler) {
        super(handler);
        // Starts as a reference to null, so get() returns null until setReceiver runs, and the
        // field itself is never null.
        mReceiver = new WeakReference<CallReceiver>(null);
        mResultsQueue = new LinkedList<Result>();
    }

    public void setReceiver(@NonNull CallReceiver receiver) {
        mReceiver = new WeakReference<CallReceiver>(receiver);
        // Flushes any results queued while no listener was attached.
        deliverResult();
    }

    public void removeListener() {
        // After clearing, later results are queued until setReceiver is called again.
        mReceiver.clear();
    }

    private static class Result {
        private final int mResultCode;
        private final Bundle mResultData;

        public Result(int resultCode, Bundle resultData) {
            this.mResultCode = resultCode;
            this.mResultData = resultData;
        }
    }

    protected void deliverResult() {
        CallReceiver receiver = mReceiver.get();
        if (receiver != null) {
            // Drains in arrival order (first in, first out); if no live listener exists, nothing
            // is removed.
            while (!mResultsQueue.isEmpty()) {
                Result result = mResultsQueue.remove();
                receiver.onAcceptResult(result.mResultCode, result.mResultData);
            }
        }
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver.get() != null) {
            mReceiver.get().onAcceptResult(resultCode, resultData);
        } else
            saveResult(resultCode, resultData);
    }

    private void saveResult(int resultCode, Bundle resultData) {
        mResultsQueue.add(new Result(resultCode, resultData));
    }

    /**
     * Stores requestCode under TAG_RESPONSE_REQUEST_CODE so a listener can match a result to its
     * request; a null bundle throws.
     */
    public static void addRequestCodeToBundle(int requestCode, Bundle bundle) {
        bundle.putInt(TAG_RESPONSE_REQUEST_CODE, requestCode);
    }
}
