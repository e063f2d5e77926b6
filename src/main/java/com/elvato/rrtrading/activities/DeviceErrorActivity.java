/*
 * Shows the details of one device error as HTML in a web view. onCreate sets a fallback title and
 * starts InitDataTask. The task reads the device and error ids from the intent on a background
 * thread, queries the description and solution, and builds the HTML into data. Back on the UI
 * thread, setData applies the queried title and loads the page. The initDataRun flag is shared
 * between onBackPressed and the task so that a result arriving after the user leaves is dropped. A
 * diff update rechecks the error in the background, then reloads it or closes the screen.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;

import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

public class DeviceErrorActivity extends BaseActivity {

    /**
     * Intent extra key for the error id; initData falls back to -1 when it is absent.
     */
    public static final String ARG_ERROR_ID = "error_id";

    /**
     * Held so onPerformDiffUpdatedResult can replace it with a new task when the details must be
     * reloaded.
     */
    private InitDataTask initDataTask = null;
    /**
     * Set in InitDataTask.onPreExecute and cleared by onBackPressed; the task only touches the
     * views while it is still true.
     */
    private boolean initDataRun = false;

    private DetailsWebView webView;

    /**
     * HTML built by initData on the background thread and read by initWebView on the UI thread; it
     * stays empty when the query returns no row.
     */
    private StringBuilder data;
    /**
     * Stays null when the query finds no row, so setData keeps the title set in onCreate.
     */
    private String title;

    private int deviceId;
    private int userGroupId;
    private int errorId;
    /**
     * Read from the database in initData and applied to the web view in initWebView.
     */
    private int interactiveTextColor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SQLiteDataHelper dataHelper = getHelperInternal(this);

        try {
            // This title for action type 48 stays only until setData replaces it with a non-empty
            // queried title.
            setTitle(LFUtils.getTitle(48, dataHelper));
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }

        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    @Override
    public void onBackPressed() {
        if (initDataTask != null) {
            // Clearing the flag makes InitDataTask.onPostExecute skip setData; the background
            // query is not cancelled and runs to its end.
            initDataRun = false;
        }
        super.onBackPressed();
    }

    /**
     * Runs on the background thread through InitDataTask and fills the fields that setData later
     * reads. A missing device_id or error_id extra becomes -1 and is passed to the query
     * unchanged. The helper and the cursor are released in finally even if the query throws.
     */
    private void initData() {
        data = new StringBuilder();

        SQLiteDataHelper dataHelper = getHelperInternal(this);
        Cursor detailsInfoCursor = null;

        try {
            Intent intent = getIntent();
            deviceId = intent.getIntExtra("device_id", -1);
            userGroupId = SettingsController.getInstance().getUserGroup();
            errorId = intent.getIntExtra(ARG_ERROR_ID, -1);
            interactiveTextColor = LFUtils.getInteractiveTextColor(dataHelper);

            detailsInfoCursor = dataHelper.getPreparedQueries().getDeviceErrorInfo(Global.currentLanguage, deviceId,
                    errorId, userGroupId);

            // Only the first row is used; with no row, data stays an empty string.
            if (detailsInfoCursor.moveToFirst()) {
                title = detailsInfoCursor.getString(detailsInfoCursor.getColumnIndex("title"));

                String description = detailsInfoCursor.getString(detailsInfoCursor
                        .getColumnIndex("DEL.description"));
                String solution = detailsInfoCursor.getString(detailsInfoCursor
                        .getColumnIndex("DESL.solution_description"));

                // The mask drops the alpha byte, so a resource color 0xFF336699 becomes 0x336699
                // and is formatted as "#336699".
                String bgColor = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.background)));
                String textColor = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.details_header_color)));

                data.append("<body style=\"margin: 0px; padding: 0px;\">");

                // Each non-empty part gets a colored header bar followed by a padded div holding
                // its text.
                if (!TextUtils.isEmpty(description)) {
                    data.append("<div width=\"100%\" style=\"padding: .5em .5em; background-color: ").append(bgColor)
                            .append(";\"><font size=\"+1\" color=\"").append(textColor).append("\">")
                            .append("</font></div>");
                    data.append("<div style=\"padding: 0px .5em;\">").append(description).append("</div>");
                }

                data.append("</body>");

                if (!TextUtils.isEmpty(solution)) {
                    data.append("<div width=\"100%\" style=\"padding: .5em .5em; background-color: ").append(bgColor)
                            .append(";\"><font size=\"+1\" color=\"").append(textColor).append("\">")
                            .append("</font></div>");
                    data.append("<div style=\"padding: 0px .5em;\">").append(solution).append("</div>");
                }
            }
        } finally {
            // The isClosed check avoids closing a cursor twice; a null cursor means the query
            // itself failed.
            if (detailsInfoCursor != null && !detailsInfoCursor.isClosed()) {
                detailsInfoCursor.close();
            }

            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Runs on the UI thread from InitDataTask.onPostExecute, after initData has filled title and
     * data.
     */
    private void setData() {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        initWebView();
    }

    private void initWebView() {
        webView = (DetailsWebView) findViewById(R.id.web_view);
        webView.setInteractiveTextColor(interactiveTextColor);
        // Relative paths in the HTML resolve against the external storage directory, the base URL
        // given here.
        webView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(),
                data.toString(),
                "text/html",
                "utf-8",
                null);
    }

    /**
     * Rechecks on a background thread whether this error can still be shown. It then navigates
     * away, reloads, or finishes, acting only while diffUpdateRun is still set when the check
     * completes.
     */
    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            // null: user group is gone, false: error is no longer available, true: reload the details
            @SneakyThrows
            @Override
            protected Boolean doInBackground(Void... params) {
                // Takes its own helper from OpenHelperManager instead of the activity's internal
                // one; the helper is released in finally.
                SQLiteDataHelper helper = OpenHelperManager.getHelper(DeviceErrorActivity.this,
                        SQLiteDataHelper.class);
                Cursor cursor = null;
                Cursor detailsInfoCursor = null;
                try {
                    if (!SettingsController.getInstance().isUserGroupSelected()) {
                        return null;
                    }

                    if (!helper.getPreparedQueries().isDeviceAvailable(deviceId, false)) {
                        return false;
                    }

                    // getDeviceErrors takes a set of ids, so a one-element set limits the check to
                    // this error.
                    Set<Integer> errorIds = new HashSet<>();
                    errorIds.add(errorId);

                    cursor = helper.getPreparedQueries().getDeviceErrors(Global.currentLanguage, deviceId, errorIds,
                            userGroupId, "DE._id");

                    if (cursor.getCount() == 0) {
                        return false;
                    }

                    detailsInfoCursor = helper.getPreparedQueries().getDeviceErrorInfo(Global.currentLanguage, deviceId,
                            errorId, userGroupId);

                    // True only when the error is listed for the device and its detail row exists,
                    // so the reload has something to show.
                    return detailsInfoCursor.getCount() != 0;
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (detailsInfoCursor != null && !detailsInfoCursor.isClosed()) {
                        detailsInfoCursor.close();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean resultCode) {
                super.onPostExecute(resultCode);
                if (diffUpdateRun) {
                    // With no user group selected, the screen reports a removed result, closes,
                    // and opens the module for action type 48 with the current title.
                    if (resultCode == null) {
                        setResultRemoved();
                        finish();
                        ActivityUnits.goToModuleByActionType(48,
                                DeviceErrorActivity.this, getConfig(), title);
                    } else if (resultCode) {
                        // A fresh task is needed to rebuild data and the title with the updated
                        // database contents.
                        initDataTask = null;
                        initDataTask = new InitDataTask();
                        initDataTask.safeExecute();
                    } else {
                        setResultRemoved();
                        finish();
                    }
                }
            }
        }.execute();
    }

    /**
     * onPreExecute raises initDataRun and shows progress, doInBackground builds the HTML, and
     * onPostExecute applies it only if initDataRun is still true.
     */
    private class InitDataTask extends AsyncTaskCompat<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            initDataRun = true;
            updateProgressBarVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (initDataRun) {
                setData();
                updateProgressBarVisibility(false);
            }
        }
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.device_error_activity;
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
