/*
 * Hosts an ErrorCodesListFragment plus an add-devices button. The button opens
 * SelectDevicePreviewActivity for action type 48 and passes on this screen's title. The list is
 * refreshed on every resume and whenever a child reports an update; a removed result closes the
 * screen. A diff update checks the selected user group and the favorite devices in the background.
 * It then either refreshes the list or leaves for the module.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ErrorCodesListFragment;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;

public class ErrorCodesActivity extends BaseActivity {

    private ErrorCodesListFragment fragment;
    private String title;

    /**
     * Handles only the add_devices button; the request code 0 is not checked in onActivityResult.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_devices:
                    startActivityForResult(new Intent(ErrorCodesActivity.this, SelectDevicePreviewActivity.class)
                                    .putExtra("targetActionType", 48)
                                    .putExtra("title", title),
                            0);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String titleOfPreviousActivity = getIntent().getStringExtra("title");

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

        fragment = new ErrorCodesListFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_container, fragment)
                .commit();
        // The add_devices view comes from the manual_activity layout and must exist there, or this
        // call throws.
        findViewById(R.id.add_devices).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so the list is refreshed on first display and on each
        // return to this screen.
        updateFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isResultUpdated(data)) {
            updateFragment();
        } else if (isResultRemoved(data)) {
            // Finishes without setting a result of its own, unlike the device errors screen.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void updateFragment() {
        if (fragment != null) {
            fragment.update();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SQLiteDataHelper helper = OpenHelperManager.getHelper(ErrorCodesActivity.this, SQLiteDataHelper.class);
                try {
                    // A group that is missing or marked invisible is treated as having no group,
                    // so the result is null.
                    UserGroupModel model = helper.getUserGroupDao()
                            .queryForId(SettingsController.getInstance().getUserGroup());
                    if (model == null || !model.isVisible()) {
                        return null;
                    }
                    // getFavoriteDevices is compared with 0, so any non-zero count means the list
                    // still has devices to show.
                    return helper.getPreparedQueries().getFavoriteDevices() != 0;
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
                    // null and false lead to the same action: finish, then open the module for
                    // action type 48; only true keeps this screen and refreshes the list.
                    if (resultCode == null) {
                        finish();
                        ActivityUnits.goToModuleByActionType(48,
                                ErrorCodesActivity.this, getConfig(), title);
                    } else if (resultCode) {
                        updateFragment();
                    } else {
                        finish();
                        ActivityUnits.goToModuleByActionType(48,
                                ErrorCodesActivity.this, getConfig(), title);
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
        return R.layout.manual_activity;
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
