/*
 * Decides whether the user may open the module with the given activity type, and shows a login
 * dialog when one is needed. doInBackground reads the title and user id from the database, then
 * picks PUBLIC, NEED_EXTERNAL_LOGIN, NEED_LOCAL_LOGIN, LOGGED_IN or ERROR. onPostExecute routes
 * that result to onGoToModule, a login dialog or onCheckError. A successful dialog login stores a
 * preference flag, so later checks pass, and then opens the module. Subclasses react only through
 * the abstract callbacks, because the lifecycle hooks are final.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.LocalLoginDialogFragment;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

public abstract class CheckExtLoginForModulesTask extends AsyncTaskCompat<Integer, Void, GoToModuleCheckResult> {

    private ConfigModel configModel;
    private int mActType;
    private String mTitle;
    private int currentUserId;
    private Context mContext;

    /**
     * The config decides which login applies; a null model fails only for non-public modules, and
     * then as ERROR.
     */
    public CheckExtLoginForModulesTask(Context context, ConfigModel model){
        mContext = context;
        configModel = model;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final GoToModuleCheckResult doInBackground(Integer... params) {
        // The activity type must be the first execute argument; it and the title are kept in
        // fields for the dialogs and onGoToModule after the background work.
        mActType = params[0];

        SQLiteDataHelper helper = OpenHelperManager.getHelper(mContext, SQLiteDataHelper.class);
        try {
            mTitle = LFUtils.getTitle(mActType, helper);
            try {
                // A NumberFormatException from ensureSelfUserExist leaves -1 as the user id passed
                // on.
                currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
            } catch (NumberFormatException ex) {
                currentUserId = -1;
            }
            // Types 1 and 66 are let in regardless of what the database says about the module.
            if (LFUtils.isModulePublic(mActType, helper) || mActType == 1 || mActType == 66) {
                //Go without check
                return GoToModuleCheckResult.PUBLIC;

            } else {
                SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                // An external login URL takes precedence: once one is set, the app password is not
                // checked.
                if (!TextUtils.isEmpty(configModel.getExternalLoginUrl())) {
                    boolean externallyLoggedIn = prefs.getBoolean("externallyLoggedIn", false);
                    if (!externallyLoggedIn) {
                        return GoToModuleCheckResult.NEED_EXTERNAL_LOGIN;
                    }
                } else if (!TextUtils.isEmpty(configModel.getAppPassword()) && !prefs.contains("loggedIn")) {
                    return GoToModuleCheckResult.NEED_LOCAL_LOGIN;
                }
                return GoToModuleCheckResult.LOGGED_IN;
            }
        } catch (Exception ex) {
            // Any exception, including a database error, gives ERROR.
            return GoToModuleCheckResult.ERROR;
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Void... progress) {

    }

    @Override
    protected final void onPostExecute(GoToModuleCheckResult checkResult) {
        switch (checkResult) {
            case PUBLIC:
            case LOGGED_IN:
                onGoToModule(currentUserId, mActType, mTitle);
                break;
            case NEED_EXTERNAL_LOGIN:
                showExternalLoginDialog();
                break;
            case NEED_LOCAL_LOGIN:
                showLocalLoginDialog(false);
                break;
            case ERROR:
                onCheckError();
                break;
        }
    }

    @Override
    protected final void onCancelled(GoToModuleCheckResult checkResult) {
        // Both cancel variants go to onUserCancelLogin, so a cancelled check is handled like a
        // dismissed login dialog.
        onUserCancelLogin();
    }

    @Override
    protected final void onCancelled() {
        onUserCancelLogin();
    }

    protected abstract void onCheckError();

    protected abstract void onLoginDialogShown();

    protected abstract void onUserCancelLogin();

    protected abstract void onGoToModule(int currentUserId, int moduleActivityType, String requestedModuleTitle);

    private void showExternalLoginDialog() {
        final ExternalLoginDialogFragment dialog = ExternalLoginDialogFragment.newInstance(false, true);
        dialog.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
            @Override
            public void onSuccess(int userId) {
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
                SharedPreferences.Editor editor = preferences.edit();
                // commit writes synchronously, so a check started right after sees the flag.
                editor.putBoolean("externallyLoggedIn", true).commit();

                // The user id from the dialog is passed on instead of the one read in the
                // background.
                onGoToModule(userId, mActType, mTitle);
            }

            @Override
            public void onCancel() {
                onUserCancelLogin();
            }
        });
        // The Context must be a BaseActivity to reach its fragment manager.
        dialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "LOGIN_DIALOG");
        // Called right after the dialog is shown, before the user acts.
        onLoginDialogShown();
    }

    private void showLocalLoginDialog(boolean isWrong) {
        final LocalLoginDialogFragment dialog = LocalLoginDialogFragment.newInstance(isWrong);
        dialog.setListener(new LocalLoginDialogFragment.OnLoginListener() {
            @Override
            public void onSuccess() {
                SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("loggedIn", true).commit();
                // A local login passes -1 as the user id.
                onGoToModule(-1, mActType, mTitle);
            }

            @Override
            public void onFailure() {
                // A wrong password reopens the dialog marked as wrong, repeating until the user
                // succeeds or cancels.
                showLocalLoginDialog(true);
            }

            @Override
            public void onCancel() {
                onUserCancelLogin();
            }
        });
        dialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "LOGIN_DIALOG");
        onLoginDialogShown();
    }
}
