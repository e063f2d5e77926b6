/*
 * Shares one writable SQLite handle among all users and closes it when the last user releases it.
 * initSingleton must run before getInstance, which otherwise throws. Each openDatabase call must
 * be matched by one closeDatabase call, because a counter decides when the handle is opened and
 * closed. Once the count is back at zero, the next openDatabase opens a fresh handle.
 */
package com.syrovex.doubler.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DoubleRDbManager {

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static DoubleRDbManager sDoubleRDbManager;
    private static DoubleRDbHelper sDoubleRDbHelper;

    // Database instance
    private SQLiteDatabase mDatabase;

    /**
     * Only the first call creates the manager and helper; later calls change nothing, even with
     * another Context.
     */
    public static void initSingleton(Context context) {
        if (sDoubleRDbManager == null) {
            sDoubleRDbManager = new DoubleRDbManager();
            sDoubleRDbHelper = DoubleRDbHelper.getInstance(context);
        }
    }

    public static synchronized DoubleRDbManager getInstance() {
        if (sDoubleRDbManager == null) {
            throw new IllegalStateException(DoubleRDbManager.class.getSimpleName()
                    + " is not initialized, call initSingleton(...) method first.");
        }
        return sDoubleRDbManager;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Open the database only for the first user
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = sDoubleRDbHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Close the database once the last user has released it
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }

}
