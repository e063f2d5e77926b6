package com.elvato.rrtrading.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Delegates the query to a CursorLoaderWorker. The loader owns each delivered cursor and closes it
 * when it is replaced, canceled or reset.
 */
public class CommonCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor mCursor;
    private Bundle mArguments;
    private CursorLoaderWorker mLoadWorker;
    private Context context;

    public CommonCursorLoader(Context context, Bundle mArguments, CursorLoaderWorker mLoadWorker) {
        super(context);
        this.context = context;
        this.mArguments = mArguments;
        this.mLoadWorker = mLoadWorker;
    }

    @Override
    public Cursor loadInBackground() {
        // Runs on a background thread, so the worker must not touch views.
        return mLoadWorker.loadCursor(context, mArguments);
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            // A result came in after the loader was reset
            releaseResources(data);
            mCursor = null;
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = data;

        // The old cursor is closed only when a different one arrives. Redelivering the same cursor
        // keeps it open.
        if (oldCursor != null && oldCursor != mCursor) {
            releaseResources(oldCursor);
        }

        if (isStarted()) {
            super.deliverResult(mCursor);
        }
    }

    /**
     * Starts an asynchronous load of the cursor. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     * <p/>
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // The cached cursor is redelivered first. A reload happens only if content changed or
        // nothing is cached yet.
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A cursor from a canceled load is never delivered, so it is closed here.
        releaseResources(cursor);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        releaseResources(mCursor);
        mCursor = null;
    }

    private void releaseResources(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public interface CursorLoaderWorker {
        Cursor loadCursor(Context context, Bundle arguments);
    }
}
