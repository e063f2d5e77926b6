/*
 * Shows the error list of one device by hosting a DeviceErrorsFragment for the device_id extra.
 * The title comes from the caller's title extra, or is looked up for action type 48 when that
 * extra is empty. Results from child screens and diff updates trigger a background check. That
 * check refreshes the fragment, sends the user to the module, or closes with a result for the
 * caller.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.DeviceErrorsFragment;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;

public class DeviceErrorsActivity extends BaseActivity {

    private DeviceErrorsFragment fragment;
    private String title;
    private int deviceId;
    /**
     * Taken from the intent; together with the fragment's favorite state, it decides whether back
     * navigation opens the module.
     */
    private boolean goToModuleAfterAddingToFavorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String titleOfPreviousActivity = intent.getStringExtra("title");

        goToModuleAfterAddingToFavorites = intent.getBooleanExtra("goToModuleAfterAddingToFavorites",
                false);

        SQLiteDataHelper dataHelper = getHelperInternal(this);

        try {
            // An empty or missing title extra falls back to the database title for action type 48.
            title = TextUtils.isEmpty(titleOfPreviousActivity)
                    ? LFUtils.getTitle(48, dataHelper)
                    : titleOfPreviousActivity;
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
        setTitle(title);
        // A missing extra yields -1, which is passed unchanged to the fragment and to
        // isDeviceAvailable.
        deviceId = intent.getIntExtra("device_id", -1);

        fragment = new DeviceErrorsFragment().setData(deviceId);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.top_content_container, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // The module is opened only when this screen was asked to and the fragment reports an
            // added favorite; super.onBackPressed still runs afterwards.
            if (fragment.isAddedToFavorites() && goToModuleAfterAddingToFavorites) {
                finish();
                ActivityUnits.goToModuleByActionType(48,
                        this, getConfig(), title);
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An updated result is handled first and returns early, so the removed check only runs
        // when isResultUpdated is false.
        if (isResultUpdated(data)) {
            onPerformDiffUpdatedResult();
            return;
        }

        if (isResultRemoved(data)) {
            setResultRemoved();
            finish();
        }
    }

    /**
     * null means no user group is selected, true means the device is still available, and false
     * means it is not. In the false case, and also when true arrives with no fragment, the screen
     * reports an updated result to its caller and finishes.
     */
    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SQLiteDataHelper helper = OpenHelperManager.getHelper(DeviceErrorsActivity.this,
                        SQLiteDataHelper.class);
                try {
                    if (!SettingsController.getInstance().isUserGroupSelected()) {
                        return null;
                    }

                    return helper.getPreparedQueries().isDeviceAvailable(deviceId, false);
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean resultCode) {
                super.onPostExecute(resultCode);
                if (diffUpdateRun) {
                    if (resultCode == null) {
                        setResultRemoved();
                        finish();
                        ActivityUnits.goToModuleByActionType(48,
                                DeviceErrorsActivity.this, getConfig(), title);
                    } else if (resultCode && fragment != null) {
                        fragment.update();
                    } else {
                        // Reports updated rather than removed, unlike the error details screen, so
                        // the caller reruns its own check.
                        setResultUpdated();
                        finish();
                    }
                }
            }
        }.execute();
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }
}
