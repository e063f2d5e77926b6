package com.elvato.rrtrading.tasks;

import android.os.AsyncTask;

import java.util.concurrent.RejectedExecutionException;

/**
 * AsyncTask that can run on the shared thread pool, so several tasks run in parallel instead of
 * one after another as with execute().
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Runs the task on THREAD_POOL_EXECUTOR. When the pool refuses it (queue full), the task is
     * dropped without an error and no callback of it runs.
     */
    @SafeVarargs
    public final void safeExecute(Params... params) {
        try {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
