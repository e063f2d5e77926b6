/*
 * Shows the detail screen for one device: its title, image, an HTML description that can be
 * collapsed, and its PDF manuals grouped by category, plus a sticky button that adds the device to
 * favorites. InitDataTask loads the device row off the main thread, then setData builds the views,
 * and a second task fills the PDF list. PDF downloads go through the shared FilesLoadController,
 * which reports progress back through the Delegate callbacks; those find the button by matching
 * its tagged PdfDisplayInstance id. Diff updates from the base activity re-query the device and
 * then reload the screen, finish it, or send the user to a module.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.FilesLoadController;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.models.mainmodels.FileEntityModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.FilesUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManualDetailsActivity extends BaseActivity implements
        FilesLoadController.Delegate {

    /**
     * Log tag used only by the FilesLoadController delegate callbacks below.
     */
    private static final String TAG = "LoadPDF";

    /**
     * Device id read from the "device_id" extra in initData; it is used for every device and PDF
     * query and for the reload in onResume.
     */
    private int id;
    private DeviceModel model;
    private String actionBarTitle;

    /**
     * Favorite flag captured when the data first loads; onBackPressed compares it with the current
     * flag to see whether the user changed it on this screen.
     */
    private boolean isFavoriteFromStart;
    /**
     * Height in pixels at which the description is collapsed, set in initData as 6.9 times the
     * default text size; for example, 16 px text gives (int) 110.4 = 110.
     */
    private int maxFullInfoHeight;
    private int interactiveTextColor;
    private int userGroupId;

    /**
     * Stays null until setData has run, so onResume uses it to tell whether the views exist yet.
     */
    private Button favoriteAdd;

    private LinearLayout header;
    private ViewGroup stickyContainer;
    private ViewGroup itemsContainer;

    private ImageView fullDescriptionArrow;
    private ImageView image;
    private TextView titleView;
    private DetailsWebView fullDescriptionWebView;
    private LayoutInflater inflater;

    private String title;
    private String fullInfo;

    /**
     * Holds the category titles, dividers and PDF buttons as direct children; the delegate
     * callbacks scan these children to find a button.
     */
    private LinearLayout vPdfContainer;

    /**
     * False from the time the PDF container is recreated until populatePdfsOnce fills it; PDF
     * clicks and delegate callbacks are ignored while it is false.
     */
    private boolean mPdfsPopulated;

    private boolean isDefaultImage;

    private AsyncTaskCompat<Void, Void, List<PdfDisplayGroup>> mSelPdfsTask;

    /**
     * Table-qualified columns for the category query; the cursor is read back with the bare names
     * "_id" and "localizedCategoryTitle".
     */
    private final String[] PDF_CATEGORY_COLUMNS = new String[] {
            "C._id", "CL.localizedCategoryTitle"
    };

    /**
     * Columns for the per-category file query; isNeedUpdate is read as an int, and 1 means true.
     */
    private final String[] PDF_COLUMNS = new String[] {
            "FE._id", "FEL.title", "link", "isNeedUpdate"
    };

    /**
     * Raised in InitDataTask.onPreExecute and cleared in onBackPressed; onPostExecute builds the
     * views only while it is still true.
     */
    private boolean initDataRun = false;
    private InitDataTask initDataTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any load can be scheduled, so callbacks for this screen's downloads
        // reach it; onDestroy unregisters it.
        FilesLoadController.getInstance().registerDelegate(this);

        Intent intent = getIntent();
        String intentActionBarTitle = intent.getStringExtra("title");

        // The title comes from the "title" extra when that is non-empty, otherwise from
        // LFUtils.getTitle with action type 47; the helper is released in finally even if the
        // lookup throws.
        SQLiteDataHelper helperInternal = this.getHelperInternal(this);
        try {
            actionBarTitle = TextUtils.isEmpty(intentActionBarTitle) ? LFUtils
                    .getTitle(47, helperInternal)
                    : intentActionBarTitle;
        } finally {
            if (helperInternal != null) {
                releaseHelperInternal();
            }
        }

        setTitle(actionBarTitle);
        ViewUtils.setDetailsHeaderImage(this, findViewById(R.id.header));
        itemsContainer = (ViewGroup) findViewById(R.id.items_container);
        stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
        titleView = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
        fullDescriptionArrow.setOnClickListener(onClickListener);
        // The header is the title view's parent, and it must be a LinearLayout for this cast to
        // succeed; its height drives getTopImageHeightForAbAnimation.
        header = (LinearLayout) titleView.getParent();

        inflater = LayoutInflater.from(this);
        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    @Override
    public void onBackPressed() {

        // Clearing the flag stops a pending InitDataTask from building views after the user
        // leaves.
        if (initDataTask != null) {
            initDataRun = false;
        }

        Intent intent = getIntent();
        boolean goToModule = intent.getBooleanExtra("goToModuleAfterAddingToFavorites", false);
        // Redirects only when the model loaded, the favorite flag differs from its value at start,
        // and the caller asked for it; super.onBackPressed still runs afterwards.
        if (model != null && isFavoriteFromStart != model.isFavorite() && goToModule) {
            this.finish();
            ActivityUnits.goToModuleByActionType(
                    47,
                    this,
                    getConfig(),
                    actionBarTitle);
        }
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the data task has not built the views, so nothing is reloaded; on
        // later resumes the device row is read again, because its favorite flag may have changed
        // on another screen.
        if (favoriteAdd != null) {

            SQLiteDataHelper helperInternal = this.getHelperInternal(this);
            try {

                model = helperInternal.getDeviceDao().queryForId(id);

                if (model != null) {
                    updateFavoritesButtons();
                }

            } finally {
                if (helperInternal != null) {
                    releaseHelperInternal();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FilesLoadController.getInstance().unregisterDelegate(this);

        // The PDF query task is cancelled so its onPostExecute does not populate views of a
        // destroyed activity.
        if (mSelPdfsTask != null) {
            mSelPdfsTask.cancel(true);
            mSelPdfsTask = null;
        }
    }

    /**
     * Runs on the InitDataTask background thread and only sets fields; all view work waits for
     * setData on the main thread.
     */
    private void initData() {
        SQLiteDataHelper helperInternal = this.getHelperInternal(this);
        try {

            // Bundle.getInt returns 0 when the "device_id" key is absent.
            id = getIntent().getExtras().getInt("device_id");
            model = helperInternal.getDeviceDao().queryForId(id);

            isFavoriteFromStart = model.isFavorite();
            maxFullInfoHeight = (int) (6.9 * getResources().getDimension(R.dimen.default_text_size));
            interactiveTextColor = LFUtils.getInteractiveTextColor(helperInternal);
            userGroupId = SettingsController.getInstance().getUserGroup();

            fullInfo = model.getDescription();
            title = model.getTitle();

            // When the device uses the configured default image, setData hides the image view
            // instead of loading it.
            isDefaultImage = getConfig().getImagesDefaultDevicesId() == model.getImageId();

        } finally {
            if (null != helperInternal) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Clearing both containers first lets a diff-update reload call this again without duplicating
     * views. The order sets the layout: the PDF container is added synchronously inside
     * initPdfsAsync, so the PDF list sits above the full-width divider even though it fills later,
     * and the favorite button goes into the separate sticky container.
     */
    private void setData() {
        itemsContainer.removeAllViews();
        stickyContainer.removeAllViews();

        if (isVisible(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (isDefaultImage) {
            image.setVisibility(View.GONE);
        } else {
            AsyncImageLoader.displayImage(image, model.getImageId());
        }

        if (isVisible(fullInfo)) {
            initWebView();
        }

        initPdfsAsync();

        addDivider(true);
        createShareAndFavorites();
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        diffUpdateRun = true;
        BaseAsyncTask<Boolean> diffUpdateCheckTask = new BaseAsyncTask<Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The result has three states: null when no user group is selected, true when the
                // device still appears in the device query, and false when it does not.
                Boolean result = null;
                SQLiteDataHelper helper = OpenHelperManager.getHelper(ManualDetailsActivity.this,
                        SQLiteDataHelper.class);
                Cursor devices = null;
                try {
                    if (!SettingsController.getInstance().isUserGroupSelected()) {
                        return result;
                    }
                    Set<Integer> deviceIds = new HashSet<Integer>();
                    deviceIds.add(id);
                    devices = helper.getPreparedQueries().getDevices(Global.currentLanguage, false,
                            deviceIds, null, null);
                    result = devices.getCount() != 0;
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                    if (devices != null && !devices.isClosed()) {
                        devices.close();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Results are applied only while diffUpdateRun is still set, which it is before
                // the task starts.
                if (diffUpdateRun) {
                    // null leads to the removed result and a jump to module 47, true reloads this
                    // screen with a fresh InitDataTask, and false returns the updated result and
                    // closes the screen.
                    if (result == null) {
                        ManualDetailsActivity.super.setResultRemoved();
                        ManualDetailsActivity.this.finish();
                        ActivityUnits.goToModuleByActionType(
                                47,
                                ManualDetailsActivity.this,
                                getConfig(),
                                title);
                    } else if (result) {
                        initDataTask = null;
                        initDataTask = new InitDataTask();
                        initDataTask.safeExecute();
                    } else {
                        ManualDetailsActivity.super.setResultUpdated();
                        ManualDetailsActivity.this.finish();
                    }
                }
            }
        };
        diffUpdateCheckTask.execute();

    }

    /**
     * The whole sticky bar is hidden once the device is a favorite, since its only button adds the
     * favorite.
     */
    private void updateFavoritesButtons() {
        stickyContainer.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);

    }

    /**
     * A single add-to-favorites button, given weight 1 and MATCH_PARENT width, is placed in a
     * LinearLayout with the default horizontal orientation and put in the sticky container.
     */
    private void createShareAndFavorites() {
        LinearLayout buttonsContainer = new LinearLayout(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        favoriteAdd = createFavorite(true);
        buttonsContainer.addView(favoriteAdd, params);
        updateFavoritesButtons();
        stickyContainer.addView(buttonsContainer);

    }

    /**
     * isAdd picks the text, text color, id and initial visibility. The add variant takes a masked
     * selector background from the look-and-feel color MODULE_DET_FAV, while the other variant
     * uses a plain delete color and starts GONE.
     */
    private Button createFavorite(boolean isAdd) {
        String colorId = String.valueOf(LooknFeelModel.MODULE_DET_FAV);
        Button button = new DrawableAlignedButton(this);

        button.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_details_add_black,
                0,
                0,
                0);
        button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
        button.setText(getString(isAdd ? R.string.button_add_to_my_devices : R.string.button_favorite));
        button.setTextColor(getResources().getColor(isAdd ? R.color.favorite_add_text : R.color.favorite_delete_text));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));

        if (isAdd) {
            SQLiteDataHelper helperInternal = getHelperInternal(this);
            try {
                LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helperInternal.getPreparedQueries().getLooknFeelColor(colorId, 1)));
            } finally {
                if (null != helperInternal) {
                    releaseHelperInternal();
                }
            }
        } else {
            button.setBackgroundColor(getResources().getColor(R.color.favorite_delete));
        }

        button.setId(isAdd ? R.id.favorite_add : R.id.favorite_remove);
        button.setOnClickListener(onClickListener);
        button.setVisibility(isAdd ? View.VISIBLE : View.GONE);

        return button;
    }

    /**
     * One listener is shared by the favorite button, the description arrow and every PDF button;
     * views are told apart by id, and PDF buttons by their tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.favorite_add:

                    // The button is disabled around the database write to block repeated taps, and
                    // the sticky bar is hidden at once, before the update.
                    v.setEnabled(false);
                    stickyContainer.setVisibility(View.GONE);
                    model.setFavorite(true);

                    SQLiteDataHelper helperInternal = getHelperInternal(ManualDetailsActivity.this);

                    try {
                        helperInternal.getDeviceDao().update(model);
                        updateFavoritesButtons();
                    } finally {
                        if (null != helperInternal) {
                            releaseHelperInternal();
                        }
                    }

                    v.setEnabled(true);

                    break;

                case R.id.full_description_arrow:

                    // Toggles from the current measured height, which still reflects the previous
                    // layout. Expanded at 300 px with a 110 px limit: 300 > 110, so the view is
                    // set to 110 and the arrow points down. Collapsed at exactly 110: 110 > 110 is
                    // false, so it goes to WRAP_CONTENT and the arrow points up.
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (fullDescriptionWebView.getHeight() > maxFullInfoHeight)
                                    ? maxFullInfoHeight : LinearLayout.LayoutParams.WRAP_CONTENT);
                    fullDescriptionWebView.setLayoutParams(layoutparams);
                    fullDescriptionArrow.setImageDrawable(getResources().getDrawable(
                            (fullDescriptionWebView.getHeight() > maxFullInfoHeight)
                                    ? R.drawable.ic_arrow_down_black
                                    : R.drawable.ic_arrow_up_black
                    ));
                    break;

                case R.id.pdf:

                    if (mPdfsPopulated) {

                        // Opening a manual also marks the device as a favorite, through the same
                        // favorite_add click path.
                        if (!model.isFavorite()) {
                            favoriteAdd.performClick();
                        }

                        PdfDisplayInstance instance = (PdfDisplayInstance) v.getTag();
                        tryToShowPdf(instance);
                    }

                    break;
            }
        }
    };

    /**
     * The container is attached synchronously, which fixes its position in itemsContainer before
     * the query finishes; mPdfsPopulated is reset so clicks and callbacks wait for the new
     * content.
     */
    private void initPdfsAsync() {

        vPdfContainer = new LinearLayout(this);
        vPdfContainer.setOrientation(LinearLayout.VERTICAL);
        vPdfContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        itemsContainer.addView(vPdfContainer);
        mPdfsPopulated = false;

        mSelPdfsTask = new AsyncTaskCompat<Void, Void, List<PdfDisplayGroup>>() {

            @Override
            protected List<PdfDisplayGroup> doInBackground(Void... params) {
                List<PdfDisplayGroup> groups = new ArrayList<PdfDisplayGroup>(5);

                SQLiteDataHelper helperInternal = getHelperInternal(ManualDetailsActivity.this);
                Cursor groupCursor = null, instCursor = null;
                try {
                    // The first query passes -1 as the category argument and reads category rows.
                    // A second query then runs for each category to read that category's files,
                    // and its cursor is closed before the next category so only one is open at a
                    // time.
                    groupCursor = helperInternal.getPreparedQueries().getDevicePdf(Global.currentLanguage,
                            -1, id, userGroupId, PDF_CATEGORY_COLUMNS);
                    if (groupCursor.moveToFirst()) {
                        PdfDisplayInstance pdfInst;
                        do {
                            PdfDisplayGroup pdfGroup = new PdfDisplayGroup();
                            groups.add(pdfGroup);

                            pdfGroup.categoryId = groupCursor.getInt(groupCursor
                                    .getColumnIndex("_id"));
                            pdfGroup.categoryName = groupCursor.getString(groupCursor
                                    .getColumnIndex("localizedCategoryTitle"));
                            instCursor = helperInternal.getPreparedQueries().getDevicePdf(
                                    Global.currentLanguage,
                                    pdfGroup.categoryId,
                                    id,
                                    userGroupId,
                                    PDF_COLUMNS);
                            if (instCursor.moveToFirst()) {
                                do {
                                    pdfInst = new PdfDisplayInstance();

                                    pdfInst.id = instCursor.getInt(instCursor.getColumnIndex("_id"));
                                    pdfInst.title = instCursor.getString(instCursor.getColumnIndex("title"));
                                    pdfInst.link = instCursor.getString(instCursor.getColumnIndex("link"));
                                    pdfInst.needUpdate = instCursor.getInt(instCursor.getColumnIndex("isNeedUpdate")) == 1;

                                    pdfGroup.pdfs.add(pdfInst);
                                } while (instCursor.moveToNext());
                            }

                            instCursor.close();
                        } while (groupCursor.moveToNext());
                    }

                } catch (Exception e) {
                    // On any failure the groups collected so far are still returned and shown, so
                    // a partial list is possible.
                    e.printStackTrace();
                } finally {
                    if (helperInternal != null) {
                        if (groupCursor != null && !groupCursor.isClosed()) {
                            groupCursor.close();
                        }

                        // Closes a per-category cursor that the loop left open when an exception
                        // interrupted it.
                        if (instCursor != null && !instCursor.isClosed()) {
                            instCursor.close();
                        }

                        OpenHelperManager.releaseHelper();
                    }
                }

                return groups;
            }

            @Override
            protected void onPostExecute(List<PdfDisplayGroup> pdfDisplayGroups) {
                populatePdfsOnce(pdfDisplayGroups);
            }
        };
        mSelPdfsTask.safeExecute();
    }

    /**
     * The guard keeps a second delivery from appending a duplicate set of views. Categories with
     * no files are skipped, and a divider goes between buttons but not after the last one in a
     * category.
     */
    private void populatePdfsOnce(List<PdfDisplayGroup> pdfDisplayGroups) {
        if (!mPdfsPopulated) {

            for (PdfDisplayGroup group: pdfDisplayGroups) {
                if (group.pdfs.size() > 0) {

                    TextView categoryTitle = (TextView) inflater.inflate(R.layout.device_pdf_category,
                            vPdfContainer, false);
                    categoryTitle.setText(group.categoryName);

                    View fullDivider = inflater.inflate(R.layout.details_shadow_full,
                            vPdfContainer, false);
                    vPdfContainer.addView(fullDivider);

                    vPdfContainer.addView(categoryTitle);

                    for (int i = 0; i < group.pdfs.size(); i++) {
                        PdfDisplayInstance pdf = group.pdfs.get(i);
                        ViewGroup pdfButton = (ViewGroup) inflater.inflate(R.layout.manual_details_pdf_button,
                                vPdfContainer, false);
                        TextView pdfText = (TextView) pdfButton.findViewById(R.id.text);
                        pdfText.setText(pdf.title);

                        pdfButton.setTag(pdf);
                        pdfButton.setOnClickListener(onClickListener);
                        pdfButton.setId(R.id.pdf);
                        // Downloads that started before the list existed had their callbacks
                        // ignored, so the state is read from the controller and the file system
                        // here instead.
                        updatePdfButtonState(pdfButton);

                        vPdfContainer.addView(pdfButton);

                        if (i < group.pdfs.size() - 1) {
                            View divider = inflater.inflate(R.layout.details_divider_full_with_shadow,
                                    vPdfContainer, false);
                            vPdfContainer.addView(divider);
                        }
                    }
                }
            }

            mPdfsPopulated = true;
        }
    }

    /**
     * Only views with the shared pdf id are handled. A running task shows the loading indicator;
     * otherwise the fixed indicator's background level is 1 when the file exists locally and 0
     * when it does not.
     */
    private void updatePdfButtonState(ViewGroup pdfButton) {
        if (pdfButton.getId() == R.id.pdf) {
            PdfDisplayInstance pdfInst = (PdfDisplayInstance) pdfButton.getTag();
            View fixedStateIndicator = pdfButton.findViewById(R.id.fixed_state_indicator);
            View loadingStateIndicator = pdfButton.findViewById(R.id.loading_state_indicator);
            if (FilesLoadController.getInstance().isTaskInProgress(pdfInst.id)) {
                fixedStateIndicator.setVisibility(View.GONE);
                loadingStateIndicator.setVisibility(View.VISIBLE);
            } else {

                loadingStateIndicator.setVisibility(View.GONE);
                fixedStateIndicator.setVisibility(View.VISIBLE);

                fixedStateIndicator.getBackground().setLevel(FilesUtils
                        .isPdfFileExists(this, pdfInst.id) ? 1 : 0);
            }
        }
    }

    @Override
    public void onTaskScheduled(int task_id, String fileTitle) {
        Log.i(TAG, "onTaskScheduled(). ID=" + task_id);
        setPdfButtonStateDownloading(task_id);
    }

    @Override
    public void onTaskStarted(int task_id, String fileTitle) {
        Log.i(TAG, "onTaskStarted(). ID=" + task_id);
        setPdfButtonStateDownloading(task_id);
    }

    /**
     * Callbacks that arrive before population are dropped, because updatePdfButtonState fixes up
     * the state when the buttons are built. The loop stops at the first button whose tagged id
     * matches the task id.
     */
    private void setPdfButtonStateDownloading(int task_id) {
        if (mPdfsPopulated) {

            for (int i = 0; i < vPdfContainer.getChildCount(); i++) {
                View pdfButton = vPdfContainer.getChildAt(i);
                if (pdfButton.getId() == R.id.pdf) {
                    PdfDisplayInstance pdfInst = (PdfDisplayInstance) pdfButton.getTag();
                    if (pdfInst.id == task_id) {
                        View fixedStateIndicator = pdfButton.findViewById(R.id.fixed_state_indicator);
                        View loadingStateIndicator = pdfButton.findViewById(R.id.loading_state_indicator);
                        fixedStateIndicator.setVisibility(View.GONE);
                        loadingStateIndicator.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onTaskCompleted(int task_id, boolean success, String fileTitle) {
        Log.i(TAG, "onTaskCompleted(). ID=" + task_id + ", result - " + (success ? "OK" : "FAILED"));

        // On completion, the level is set from the success flag instead of checking the file; a
        // failure also shows a toast.
        if (mPdfsPopulated) {

            for (int i = 0; i < vPdfContainer.getChildCount(); i++) {
                View pdfButton = vPdfContainer.getChildAt(i);
                if (pdfButton.getId() == R.id.pdf) {
                    PdfDisplayInstance pdfInst = (PdfDisplayInstance) pdfButton.getTag();
                    if (pdfInst.id == task_id) {
                        View loadingStateIndicator = pdfButton.findViewById(R.id.loading_state_indicator);
                        View fixedStateIndicator = pdfButton.findViewById(R.id.fixed_state_indicator);
                        loadingStateIndicator.setVisibility(View.GONE);
                        fixedStateIndicator.setVisibility(View.VISIBLE);
                        if (success) {
                            fixedStateIndicator.getBackground().setLevel(1);
                        } else {
                            fixedStateIndicator.getBackground().setLevel(0);
                            Toast.makeText(this, R.string.could_not_load_file, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds nothing when the text is empty. An id of -1 keeps the layout's id, a null listener
     * leaves the text non-clickable, and the divider is added only on request.
     */
    private void initDetailsButton(String text, int id, boolean interactiveText, int icon, View.OnClickListener onClickListener, boolean hasDivider) {

        if (!TextUtils.isEmpty(text)) {

            ViewGroup button = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);

            ((ImageView) button.findViewById(R.id.icon)).setImageResource(icon);
            TextView textView = (TextView) button.findViewById(R.id.text);
            textView.setText(text);

            if (id != -1) {
                textView.setId(id);
            }

            if (onClickListener != null) {
                textView.setOnClickListener(onClickListener);
            }

            if (interactiveText) {
                textView.setTextColor(interactiveTextColor);
                textView.setLinkTextColor(interactiveTextColor);
            } else {
                textView.setTextColor(getResources().getColor(R.color.black));
            }

            itemsContainer.addView(button);

            if (hasDivider) {
                addDivider(false);
            }
        }

    }

    /**
     * Full-width dividers use the shadowed layout; the others use the plain details divider.
     */
    private void addDivider(boolean isFullWidth) {

        itemsContainer.addView(inflater.inflate(
                isFullWidth
                        ? R.layout.details_divider_full_with_shadow
                        : R.layout.details_divider, itemsContainer, false));
    }

    private boolean isVisible(String info) {
        return !TextUtils.isEmpty(info);
    }

    /**
     * The description parent is made visible only when there is description text; otherwise it
     * keeps its layout visibility.
     */
    private void initWebView() {
        fullDescriptionWebView = (DetailsWebView) findViewById(R.id.full_description_web_view);
        fullDescriptionWebView.setInteractiveTextColor(interactiveTextColor);

        ((View) fullDescriptionWebView.getParent()).setVisibility(View.VISIBLE);

        fullDescriptionWebView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Layout can report a zero height before content renders, so the check
                        // waits for the first non-zero height. It collapses the view only when the
                        // content exceeds the limit, which is also the only case where the arrow
                        // is shown.
                        if (fullDescriptionWebView.getHeight() > 0) {

                            if (fullDescriptionWebView.getHeight() > maxFullInfoHeight) {
                                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        maxFullInfoHeight);
                                fullDescriptionWebView.setLayoutParams(layoutparams);
                                fullDescriptionArrow.setImageDrawable(getResources().getDrawable(
                                        R.drawable.ic_arrow_down_black));
                                fullDescriptionArrow.setVisibility(View.VISIBLE);
                            }

                            // Build.VERSION_CODES.JELLY_BEAN == 16
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The listener is removed after the first measured pass so later
                                // expansions are not collapsed again; removeOnGlobalLayoutListener
                                // exists only from API 16, hence the older method below it.
                                fullDescriptionWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                fullDescriptionWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                }
        );

        // The base URL is the external storage root, so relative references in the description
        // HTML resolve against that directory.
        fullDescriptionWebView.loadDataWithBaseURL(
                "file://" + Environment.getExternalStorageDirectory(), fullInfo, "text/html",
                "utf-8", null);
    }

    /**
     * Taps on a file that is still downloading are ignored. A local file flagged for update
     * prompts the user, a current local file opens directly, and a missing file is downloaded.
     */
    private void tryToShowPdf(final PdfDisplayInstance instance) {
        if (instance == null) {
            return;
        }

        if (FilesLoadController.getInstance().isTaskInProgress(instance.id)) {
            return;
        }

        if (FilesUtils.isPdfFileExists(this, instance.id)) {
            if (instance.needUpdate) {

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.update_pdf_dialog_title))
                        .setMessage(getString(R.string.update_pdf_dialog_text))
                        .setPositiveButton(getString(R.string.update_pdf_dialog_ok),
                                new DialogInterface.OnClickListener() {


                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The network is checked before the record is changed, so
                                        // going offline leaves the update flag and the old file
                                        // untouched.
                                        if (!Network.isNetworkAvailable(ManualDetailsActivity.this)) {
                                            Toast.makeText(ManualDetailsActivity.this, R.string.pdf_network_unavailable, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        SQLiteDataHelper helperInternal = ManualDetailsActivity.this
                                                .getHelperInternal(ManualDetailsActivity.this);

                                        try {

                                            FileEntityModel model = helperInternal
                                                    .getFileEntityDao().queryForId(instance.id);
                                            // The file record's update flag is cleared and saved,
                                            // and the old file is deleted before the new download
                                            // is scheduled.
                                            model.setIsNeedUpdate(false);
                                            helperInternal.getFileEntityDao().createOrUpdate(model);

                                            File pdfFile = FilesUtils.getPdfFile(
                                                    ManualDetailsActivity.this, model.getId());
                                            pdfFile.delete();

                                            downloadPdf(instance);
                                        } finally {
                                            if (helperInternal != null) {
                                                ManualDetailsActivity.this.releaseHelperInternal();
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.update_pdf_dialog_cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining the update opens the existing local copy.
                                        ActivityUnits.openPdfFile(ManualDetailsActivity.this,
                                                FilesUtils.getPdfFile(ManualDetailsActivity.this, instance.id),
                                                instance.title);
                                    }
                                })
                        .show();
            } else {
                File pdfFile = FilesUtils.getPdfFile(this, instance.id);
                ActivityUnits.openPdfFile(this, pdfFile, instance.title);
            }
        } else {
            downloadPdf(instance);
        }
    }

    /**
     * The load task is keyed by the file id, the same id the delegate callbacks match against
     * button tags; nothing is scheduled when offline.
     */
    private void downloadPdf(PdfDisplayInstance instance) {
        if (Network.isNetworkAvailable(this)) {
            File targetFile = FilesUtils.getPdfFile(this, instance.id);
            FilesLoadController.FileLoadTask taskInfo = new FilesLoadController.FileLoadTask(instance.id, instance.link, targetFile);
            FilesLoadController.getInstance().scheduleFileLoadTask(taskInfo);
        } else {
            Toast.makeText(this, R.string.pdf_network_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        // Returns 0 when called before the header has been laid out.
        return header.getHeight();
    }

    /**
     * Loads the data in the background, then builds the views on the main thread; the progress bar
     * is hidden only when the views were actually built.
     */
    private class InitDataTask extends AsyncTaskCompat<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Set before the background work. onBackPressed clears it to skip setData.
            initDataRun = true;
            ManualDetailsActivity.this.updateProgressBarVisibility(true);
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

    /**
     * One category of manuals; populatePdfsOnce skips groups with an empty pdfs list.
     */
    private class PdfDisplayGroup {
        public int categoryId;
        public String categoryName;
        public List<PdfDisplayInstance> pdfs = new ArrayList<PdfDisplayInstance>(5);
    }

    /**
     * Stored as the tag of each PDF button. Its id is used as the file-entity id, the key for the
     * local PDF file and the load-task id.
     */
    private class PdfDisplayInstance {
        public int id;
        public String title;
        public String link;
        public boolean needUpdate;
    }


    @Override
    public int getContentViewId() {
        return R.layout.manual_details;
    }

    /**
     * Always true, so the base activity treats this screen as hiding its action bar.
     */
    @Override
    public boolean isHidingActionBar() {
        return true;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }
}
