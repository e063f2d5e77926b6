package com.elvato.rrtrading.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.elvato.rrtrading.tasks.FetchMMUserRatingsTask;
import com.elvato.rrtrading.tasks.FetchNetworkingMessagesTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.widgets.CustomProgressDialog;

import java.util.Map;

/**
 * A helper class for running the networking update requests in the right order
 * and then starting the screen that needs the updated data.
 * This class is singleton. For accessing to the one of instance call #getInstance().
 * For executing a request you can call #startProcess(Context, boolean, Intent, boolean) method.
 * The last operation is starting the provided intent.
 * Then it resets and prepare for next call.
 * <p>
 * <br/>
 * <b>Consequence of executing:</b> <br/>
 * Preparation work (from UI thread): - create progress dialog if requested - remember the intent to start (or not)
 * 1 -. fetch networking messages
 * 2 -. update the ratings of the current user, if requested
 * 3 -. check existence of requested user by its ID<br/>
 * Completion work (from UI thread):<br/>
 * - start the provided intent or show an error message about the missing user<br/>
 * - reset intent and other fields
 */
public class UpdateNetworkingController {
    private static final String TAG = "UpdateNetController";
    public static final String ARG_ANALYTICS_TITLE = "analytics_title";
    /**
     * Single shared instance. Its fields hold the state of one run, so only one run can be active
     * at a time.
     */
    private static UpdateNetworkingController instance;
    private Context mContext;
    private Intent onCompletionIntent;
    private FetchNetworkingMessagesTask mFetchMessagesTask;
    private DiffUpdateTask mUsersUpdateTask;
    private FetchMMUserRatingsTask mFetchRatingsTask;
    private boolean needUpdateRatings;
    private AsyncTaskCompat<Void, Void, Boolean> mCheckHasUserTask;
    //UI
    private CustomProgressDialog mDiffUpdProgress;

    /**
     * Creates or gets existed instance of a controller
     * @return reference to instance
     */
    public static UpdateNetworkingController getInstance() {
        if (instance == null) {
            synchronized (UpdateNetworkingController.class) {
                if (instance == null) {
                    instance = new UpdateNetworkingController();
                }
            }
        }
        return instance;
    }

    private UpdateNetworkingController() {
        //hide constructor
    }

    /**
     * Detect operations progress state
     * @return true - controlling process was started and still working
     */
    public boolean isInProgress() {
        // A run counts as active while any stage task reference is set. Each stage clears its
        // reference only once the next stage has been assigned, so this stays true across stage
        // hand-offs.
        return mFetchMessagesTask != null || mUsersUpdateTask != null ||
                mFetchRatingsTask != null || mCheckHasUserTask != null;
    }

    /**
     * Cancelling all current operations and reset references to tasks objects
     */
    public void cancel() {
        // References are cleared right away, so isInProgress() turns false immediately. The tasks'
        // onCancelled callbacks then reset the remaining state.
        if (mFetchMessagesTask != null) {
            mFetchMessagesTask.cancel(true);
            mFetchMessagesTask = null;
        }
        if (mUsersUpdateTask != null) {
            mUsersUpdateTask.cancel(true);
            mUsersUpdateTask = null;
        }
        if (mFetchRatingsTask != null) {
            mFetchRatingsTask.cancel(true);
            mFetchRatingsTask = null;
        }
        if (mCheckHasUserTask != null) {
            mCheckHasUserTask.cancel(true);
            mCheckHasUserTask = null;
        }

        if (mDiffUpdProgress != null) {
            mDiffUpdProgress.dismiss();
            mDiffUpdProgress = null;
        }
    }

    /**
     * Method is preparing to execute and call of executing procedure.<br/>
     * Used for updating the networking data before opening a screen.
     * <p>
     * If operation is already started, throws ISE.
     *
     * @param context            current context that has created that operation
     * @param needUpdateRatings  whether the ratings of the current user should be updated.
     * @param onCompletionIntent intent to start after all stages.
     *                           Its "user_id" extra, if set, must point to an existing user.
     *                           Put null if onCompletion stage not need start intent.
     * @param showProgress       whether to create a progress dialog for the process
     */
    public void startProcess(@NonNull Context context, boolean needUpdateRatings, @Nullable Intent onCompletionIntent, boolean showProgress) {
        // Callers should check isInProgress() first, because a second start during a run throws.
        if (isInProgress()) {
            throw new IllegalStateException("Previous request is still being processed");
        }
        this.onCompletionIntent = onCompletionIntent;
        this.mContext = context;
        this.needUpdateRatings = needUpdateRatings;

        if (showProgress) {
            startProgress(context);
        }
        mFetchMessagesTask = new FetchNetworkingMessagesTask(context, false) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.i(TAG, "1-st stage - fetching networking messages");
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                Log.d(TAG, "1-st stage completed - " + (success ? "OK" : "Failed"));

                // The chain goes on even when fetching messages failed.
                goSecondStage();

                // Cleared after the next stage is assigned, so isInProgress() never briefly
                // reports false.
                mFetchMessagesTask = null;
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
                Log.e(TAG, "The 1-st stage was cancelled");
                if (mFetchMessagesTask == this) {
                    mFetchMessagesTask = null;
                }
                if (!UpdateNetworkingController.this.isInProgress()) {
                    resetProcessDismissProgress();
                }
            }
        };
        mFetchMessagesTask.execute();
    }

    private void goSecondStage() {
        // With ratings not requested, the chain goes straight to the user check.
        if (needUpdateRatings) {
            mFetchRatingsTask = new FetchMMUserRatingsTask(mContext, 0, false){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Log.i(TAG, "2-d stage - updating the set of rating for a current user");
                }

                @Override
                protected void onPostExecute(Map<String, Object> result) {
                    super.onPostExecute(result);
                    // The result map must hold a Boolean under "success", because it is unboxed
                    // here.
                    Log.d(TAG, "2-d stage completed - " + (((Boolean)result.get("success")) ? "OK" : "Failed"));
                    mFetchRatingsTask = null;

                    goThirdStage();
                }

                @Override
                protected void onCancelled(Map<String, Object> results) {
                    super.onCancelled(results);
                    Log.e(TAG, "The 2-d stage was cancelled");
                    if (mFetchRatingsTask == this) {
                        mFetchRatingsTask = null;
                    }
                    if (!UpdateNetworkingController.this.isInProgress()) {
                        resetProcessDismissProgress();
                    }
                }
            };
            mFetchRatingsTask.safeExecute();
        } else {
            goThirdStage();
        }
    }

    private void goThirdStage() {
        mCheckHasUserTask = new AsyncTaskCompat<Void, Void, Boolean>() {
            private int targetUserId;
            @Override
            protected void onPreExecute() {
                Log.i(TAG, "3-th stage - checking existence of a target user if needed");
                // Read before the background work starts. A missing or zero "user_id" means no
                // existence check.
                targetUserId = onCompletionIntent != null ? onCompletionIntent.getIntExtra("user_id", 0) : 0;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = true;
                SQLiteDataHelper dbHelper = OpenHelperManager.getHelper(mContext, SQLiteDataHelper.class);
                try {
                    // Any id of 0 or below skips the query and counts as success.
                    success = targetUserId <= 0 || dbHelper.getMMUserDAO().queryForId(targetUserId) != null;
                } finally {
                    // The helper is released only if one was obtained, which keeps
                    // getHelper/releaseHelper calls paired.
                    if (dbHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Cleared first, so the run no longer counts as in progress when the next screen
                // starts.
                mCheckHasUserTask = null;
                Log.d(TAG, "3-th stage completed - " + (success ? "OK" : "Failed"));
                if (success) {
                    startIntent(onCompletionIntent);
                } else {
                    // If the user is missing, the intent is not started, but the run is still
                    // reset below.
                    Toast.makeText(mContext, "Oops, no such user. User ID requested - " + targetUserId, Toast.LENGTH_LONG).show();
                }

                resetProcessDismissProgress();
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
                Log.e(TAG, "The 3-th stage was cancelled");
                mUsersUpdateTask = null;
                if (!UpdateNetworkingController.this.isInProgress()) {
                    resetProcessDismissProgress();
                }
            }
        };
        mCheckHasUserTask.safeExecute();
    }

    /**
     * A null intent means nothing is launched. Otherwise the context given to startProcess must be
     * a BaseActivity, because it is cast to one to start the activity.
     */
    private void startIntent(Intent onCompletionIntent) {
        if (onCompletionIntent == null) {
            return;
        }
        Log.i(TAG, "Starting activity by the provided Intent");
        String analyticsTitle = onCompletionIntent.getStringExtra(ARG_ANALYTICS_TITLE);
        if (analyticsTitle != null) {
            ActivityUnits.sendGoogleAnalytics(mContext, analyticsTitle);
        }

        ((BaseActivity) mContext).startActivityForResult(onCompletionIntent, 0);
    }

    private void startProgress(Context context) {
        mDiffUpdProgress = new CustomProgressDialog(context);
        // Cancelling the dialog cancels the whole run, not just the current stage.
        mDiffUpdProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                instance.cancel();
            }
        });
        mDiffUpdProgress.show();
    }

    /**
     * Drops the context and intent so the starting screen is not held after the run.
     * needUpdateRatings is left as is and is overwritten by the next startProcess().
     */
    private void resetProcessDismissProgress() {
        Log.w(TAG, "End of process.");
        onCompletionIntent = null;
        mContext = null;
        if (mDiffUpdProgress != null) {
            mDiffUpdProgress.dismiss();
            mDiffUpdProgress = null;
        }
    }

}
