/*
 * Runs one connected-services refresh at a time as a fixed chain of background tasks: invitations,
 * public events, user ratings, then user matches. startLoading claims the shared singleton by
 * setting busy, reads the invitation setting and the current user id once, and starts stage 1.
 * Each stage starts the next from its completion callback. A cancelled stage calls finish, which
 * ends the chain early. Invitation and match results are announced through app-specific
 * broadcasts, and finish frees the loader for the next call.
 */
package com.elvato.rrtrading.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.tasks.FetchMMUserMatchesTask;
import com.elvato.rrtrading.tasks.FetchMMUserRatingsTask;
import com.elvato.rrtrading.tasks.GetInvitationsTask;
import com.elvato.rrtrading.tasks.GetPublicEventsTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.List;
import java.util.Map;

/**
 * Common central connected services (subsystem) related data loader.
 * Controls loading services data in the correct order.
 */
public class ConnectUserRelatedDataLoader {
    private static final String TAG = "ConnectUserDataLoader";

    /**
     * A single instance is created lazily by getInstance, so every caller shares the same busy
     * flag and loading state.
     */
    private static ConnectUserRelatedDataLoader instance = null;
    private Context mAppContext;
    /**
     * busy is true from startLoading until finish runs. netInvitationsAllowed and currentUserId
     * are read once per run and stay fixed while the stages execute.
     */
    private boolean busy, netInvitationsAllowed;
    private int currentUserId;

    public static ConnectUserRelatedDataLoader getInstance() {
        //DCL
        if (instance == null) {
            // The outer null test avoids locking once the instance exists. The inner test, made
            // under the class lock, stops two threads that both saw null from each building an
            // instance.
            synchronized (ConnectUserRelatedDataLoader.class) {
                if (instance == null) {
                    instance = new ConnectUserRelatedDataLoader();
                }
            }
        }
        return instance;
    }

    private ConnectUserRelatedDataLoader() {
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Start data populating (load data one by one)
     *
     * @param context any context, its application context is kept while loading
     * @return false if a loading is already in progress
     */
    public boolean startLoading(Context context) {
        // A call made during a run is refused, so two chains never run at once over the same
        // shared fields.
        if (busy) {
            Log.e(TAG, "Load controlled is busy");
            return false;
        }

        busy = true;

        // The application context is kept rather than the caller's context, so no activity is held
        // while the stages run. finish sets it back to null.
        mAppContext = context.getApplicationContext();

        //get networking related stuff once (this shouldn't be changed during loading process)
        SQLiteDataHelper dbHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        // prepared stays false if the config query or the self-user check throws. The finally
        // block then calls finish to clear busy, so a later call can start again, and the
        // exception still reaches the caller. The database helper is released in both cases.
        boolean prepared = false;
        try {
            //get will allow serve to retrieve user's invitations
            netInvitationsAllowed =
                    dbHelper.getConfigDAO().queryForId(0).isNetworkingInvitationsEnabled();
            //get/ensure
            currentUserId = NetworkingUtils.ensureSelfUserExist(dbHelper);
            prepared = true;
        } finally {
            if (!prepared) {
                finish();
            }
            if (dbHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        Log.i(TAG, "loading started");

        goStage1();

        // Returns the busy flag as it stands after stage 1 has been started.
        return busy;
    }

    private void goStage1() {
        // Stage 1 runs only when the config row enables networking invitations and a user id other
        // than -1 was obtained. Otherwise the chain goes straight to stage 2.
        if (netInvitationsAllowed && currentUserId != -1) {
            Log.d(TAG, "Stage 1 - GetInvitationsTask");
            //check current user's received invitations
            new GetInvitationsTask(mAppContext, currentUserId) {
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    //send broadcast notification with new invitations
                    ConnectUserRelatedDataLoader.this.mAppContext.sendBroadcast(new Intent(
                            ActivityUnits.buildCustomIntentAction(ConnectUserRelatedDataLoader.this.mAppContext, "INVITATION_NOTIFICATION")));
                    // The next stage is started only from this completion callback, so the stages
                    // run strictly one after another, in order 1 to 4.
                    goStage2();
                }

                @Override
                protected void onCancelled(Void aVoid) {
                    super.onCancelled(aVoid);
                    // A cancelled stage ends the run here; the later stages are never started.
                    ConnectUserRelatedDataLoader.this.finish();
                }
            }.execute();
        } else {
            Log.d(TAG, "Skip stage 1");
            goStage2();
        }
    }

    private void goStage2() {
        Log.d(TAG, "Stage 2 - GetPublicEventsTask");
        //check for changes of the public events
        new GetPublicEventsTask(mAppContext) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                goStage3();
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
                ConnectUserRelatedDataLoader.this.finish();
            }
        }.execute();
    }

    private void goStage3() {
        Log.d(TAG, "Stage 3 - FetchMMUserRatingsTask");
        //get services ratings changes
        new FetchMMUserRatingsTask(mAppContext, 0, false) {
            @Override
            protected void onPostExecute(Map<String, Object> stringObjectMap) {
                super.onPostExecute(stringObjectMap);
                goStage4();
            }

            @Override
            protected void onCancelled(Map<String, Object> stringObjectMap) {
                super.onCancelled(stringObjectMap);
                ConnectUserRelatedDataLoader.this.finish();
            }
        }.safeExecute(new Void[0]);
    }

    private void goStage4() {
        Log.d(TAG, "Stage 4 - FetchMMUserMatchesTask");
        //check user's matches
        new FetchMMUserMatchesTask(mAppContext, null) {
            @Override
            protected void onPostExecute(List<Integer> integers) {
                //send new matches notification
                ConnectUserRelatedDataLoader.this.mAppContext.sendBroadcast(new Intent(
                        ActivityUnits.buildCustomIntentAction(ConnectUserRelatedDataLoader.this.mAppContext, "MATCHED_USERS_NOTIFICATION")));
                // This is the last stage, and both of its outcomes call finish, which makes the
                // loader available again.
                ConnectUserRelatedDataLoader.this.finish();
            }

            @Override
            protected void onCancelled() {
                ConnectUserRelatedDataLoader.this.finish();
            }
        }.safeExecute(new Integer[0]);
    }

    private void finish() {
        mAppContext = null;//clear
        busy = false;
        Log.i(TAG, "loading finished!");
    }
}
