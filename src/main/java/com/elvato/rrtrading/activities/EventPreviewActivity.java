/*
 * Shows a read-only preview of one event, chosen by the "event_id" intent extra, and lets the user
 * open its registration page or download the event. InitDataTask runs initData on a background
 * thread to load the model and derived strings, then calls setData on the UI thread to rebuild the
 * item list. The initDataRun and diffUpdateRun flags let onBackPressed make late results do
 * nothing. When a diff update is reported, onPerformDiffUpdatedResult checks whether the event
 * still exists, then either reloads or closes with a removed result. Downloading runs a
 * public-event DiffUpdateTask and, on success, replaces this screen with EventDetailsActivity.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.CustomProgressDialog;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.HashSet;
import java.util.Set;

public class EventPreviewActivity extends BaseActivity {

    /**
     * The two run flags are checked by onPostExecute callbacks, so clearing them makes a pending
     * result skip its UI work; isDefaultImage hides the image view instead of loading it.
     */
    private boolean
            initDataRun = false,
            diffUpdateRun = false,
            isDefaultImage;
    /**
     * currentTouristId is -1 when no self user could be ensured, and then the registration button
     * is left out.
     */
    private int
            eventId,
            interactiveTextColor,
            currentTouristId;
    /**
     * These strings are filled by initData off the main thread and read by setData afterwards; an
     * empty or null value means its row is not shown.
     */
    private String
            actionBarTitle,
            date,
            price,
            registrationUrl,
            title,
            fullInfo;
    private DetailsWebView fullDescriptionWebView;
    private ImageView image;
    private ViewGroup itemsContainer;
    private LayoutInflater inflater;
    private TextView titleView;
    private EventModel model;
    /**
     * Replaced by a new task on each reload, so the null check in onBackPressed sees the latest
     * one.
     */
    private InitDataTask initDataTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every getHelperInternal call in this class is paired with releaseHelperInternal in a
        // finally block, so the helper is released even if the title lookup throws.
        SQLiteDataHelper dataHelper = getHelperInternal(EventPreviewActivity.this);

        try {
            String localTitle = getIntent().getStringExtra("title");
            // An empty or absent "title" extra falls back to the look-and-feel title of module 27.
            actionBarTitle = TextUtils.isEmpty(localTitle) ? LFUtils.getTitle(27, dataHelper) : localTitle;
            setTitle(actionBarTitle);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
        itemsContainer = (ViewGroup) findViewById(R.id.items_container);
        titleView = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        inflater = LayoutInflater.from(this);
        // Loading starts only after the views are looked up, because setData writes into them when
        // the task finishes.
        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    @Override
    public void onBackPressed() {
        // Clearing both flags means neither the existence check nor a running InitDataTask touches
        // views after the user leaves.
        diffUpdateRun = false;
        if (initDataTask != null) {
            initDataRun = false;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // Set before the task starts and cleared by onBackPressed, so a result that arrives
        // after the user leaves is ignored.
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = true;
                // The background task takes its own helper from OpenHelperManager and releases it
                // in the finally block.
                SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(EventPreviewActivity.this, SQLiteDataHelper.class);
                Cursor cursor = null;
                try {
                    // The query is limited to this single event id and asks only for the _id
                    // column; a count of 0 means a diff update removed the event.
                    Set<Integer> ids = new HashSet<>();
                    ids.add(eventId);
                    cursor = dataHelper.getPreparedQueries().getEvents(Global.currentLanguage, null, ids, new String[]{"_id"});
                    success = cursor.getCount() == 0 ? false : true;
                } finally {
                    if (dataHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (diffUpdateRun) {
                    if (success) {
                        // A fresh InitDataTask is started so the preview reloads the changed event
                        // and rebuilds every row.
                        initDataTask = null;
                        initDataTask = new InitDataTask();
                        initDataTask.safeExecute();
                    } else {
                        // Marks the result as removed before finishing, so the calling screen
                        // knows this event no longer exists.
                        setResultRemoved();
                        finish();
                    }
                }
            }
        }.execute();
    }

    private void initData() {
        SQLiteDataHelper dataHelper = getHelperInternal(EventPreviewActivity.this);

        try {
            // The event id is read again on every load; a missing extra gives 0.
            eventId = getIntent().getIntExtra("event_id", 0);
            model = dataHelper.getEventsDAO().queryForId(eventId);
            interactiveTextColor = LFUtils.getInteractiveTextColor(dataHelper);
            price = model.getPrice();
            title = model.getTitle();
            // getDate reads model, so it must run after model is assigned above.
            date = getDate(getConfig().getEventsTimeZone());
            fullInfo = model.getDescription();
            registrationUrl = model.getRegistrationUrl();
            // The image is hidden when the event uses the configured default content-page image or
            // has no image (id -1).
            isDefaultImage = getConfig().getImagesDefaultContentPageId() == model.getImageId() || model.getImageId() == -1;
            // The returned id decides later whether the registration button is offered; -1 hides
            // it.
            currentTouristId = NetworkingUtils.ensureSelfUserExist(dataHelper);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    private void setData() {
        // Clearing first keeps a reload from appending a second copy of every row.
        itemsContainer.removeAllViews();
        if (isVisible(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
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

        // One full divider opens the date/price block, but only when at least one of the two rows
        // will appear.
        if (isVisible(date) || isVisible(price)) {
            addDivider(true);
        }
        // The date row gets a thin divider only when a price row follows; initDetailsButton skips
        // a row whose text is empty.
        initDetailsButton(date, -1, false, R.drawable.ic_date, null, isVisible(price));
        initDetailsButton(price, -1, false, R.drawable.ic_price, null, false);

        // Registration needs both a URL and a known self user id.
        if (isVisible(registrationUrl) && currentTouristId != -1) {
            addDivider(true);
            createRegistrationButton();
        }

        addDivider(true);

        createDownloadEvent();

        addDivider(true);
    }

    /**
     * Builds "<start date>, <start time>" plus " - <end time>" when an end exists; the date part
     * is lower-cased with dots stripped. With no start time it returns an empty string, so the
     * date row is not shown.
     */
    private String getDate(String timeZone) {
        StringBuilder builder = new StringBuilder();
        if (model.getStartTime() != null) {
            builder.append(DateUtils.getEventsWithTimeZone(timeZone, Global.currentLanguage).format(model.getStartTime())
                    .toLowerCase().replaceAll("\\.", ""));
            builder.append(", ");
            builder.append(DateUtils.getContentPagesToTimeWithTimeZone(timeZone).format(model.getStartTime()));
            if (model.getEndTime() != null) {
                builder.append(" - ");
                builder.append(DateUtils.getContentPagesToTimeWithTimeZone(timeZone).format(model.getEndTime()));
            }
        }
        return builder.toString();
    }

    /**
     * Inflates one icon-and-text row into itemsContainer, or adds nothing for empty text. An id of
     * -1 keeps the layout's own id, clickable only changes the text colour, and the listener is
     * attached separately.
     */
    private void initDetailsButton(String text, int id, boolean clickable, int resourceId, View.OnClickListener listener, boolean enableDivider) {
        if (!TextUtils.isEmpty(text)) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
            ((ImageView) viewGroup.findViewById(R.id.icon)).setImageResource(resourceId);
            TextView textView = (TextView) viewGroup.findViewById(R.id.text);
            textView.setText(text);
            if (id != -1) {
                textView.setId(id);
            }
            if (listener != null) {
                textView.setOnClickListener(listener);
            }
            if (clickable) {
                textView.setTextColor(interactiveTextColor);
                textView.setLinkTextColor(interactiveTextColor);
            } else {
                textView.setTextColor(getResources().getColor(R.color.black));
            }
            itemsContainer.addView(viewGroup);
            if (enableDivider) {
                addDivider(false);
            }
        }
    }

    /**
     * full picks the shadowed divider that separates sections; otherwise the thin divider between
     * rows of one section is used.
     */
    private void addDivider(boolean full) {
        itemsContainer.addView(
                inflater.inflate(
                        full ? R.layout.details_divider_full_with_shadow : R.layout.details_divider,
                        itemsContainer, false
                )
        );
    }

    private boolean isVisible(String text) {
        return !TextUtils.isEmpty(text);
    }

    private void initWebView() {
        fullDescriptionWebView = (DetailsWebView) findViewById(R.id.full_description_web_view);
        fullDescriptionWebView.setInteractiveTextColor(interactiveTextColor);
        ((View) fullDescriptionWebView.getParent()).setVisibility(View.VISIBLE);
        // The description HTML is loaded with a base URL in external storage, so relative paths in
        // it resolve against that directory.
        fullDescriptionWebView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(),
                fullInfo, "text/html", "utf-8", null);
    }

    private void createRegistrationButton() {
        Button button = new DrawableAlignedButton(this);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_registration, 0, 0, 0);
        button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
        button.setText(getString(R.string.event_registration));
        button.setTextColor(getResources().getColor(R.color.black));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
        LFUtils.setBgDrawable(button, getResources().getDrawable(R.drawable.networking_button));
        button.setId(R.id.registration);
        button.setOnClickListener(onClickListener);
        itemsContainer.addView(button);
    }

    private void createDownloadEvent() {
        Button button = new DrawableAlignedButton(this);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_event, 0, 0, 0);
        button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
        button.setText(getString(R.string.event_download));
        button.setTextColor(getResources().getColor(R.color.black));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
        LFUtils.setBgDrawable(button, getResources().getDrawable(R.drawable.networking_button));
        button.setId(R.id.download_event);
        button.setOnClickListener(onClickListener);
        itemsContainer.addView(button);
    }

    /**
     * Dispatches on the ids given to the two buttons in createRegistrationButton and
     * createDownloadEvent.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.registration :
                    startActivity(
                            new Intent(EventPreviewActivity.this, WebViewActivity.class).
                                    putExtra("url", registrationUrl).
                                    putExtra("title", title).
                                    putExtra("event_id", eventId)
                    );
                    break;
                case R.id.download_event :
                    // The event's code selects which public event DiffUpdateTask fetches.
                    downloadEvent(model.getCode());
                    break;
            }
        }
    };

    private void downloadEvent(String code) {
        if (Network.isNetworkAvailable(this)) {
            // The dialog cannot be cancelled, so the user waits until the task reports back.
            final CustomProgressDialog dialog = new CustomProgressDialog(this);
            dialog.setCancelable(false);
            dialog.show();
            DiffUpdateTask diffUpdateTask = new DiffUpdateTask(this, DiffUpdateTask.Mode.PUBLIC_EVENT, code, null, false, false) {
                @Override
                protected void onPostExecute(DiffUpdateTask.UpdateResult result) {
                    super.onPostExecute(result);
                    // isDestroyed exists only from API 17, hence the SDK check; once the activity
                    // is gone or finishing, the result is ignored.
                    if ((Build.VERSION.SDK_INT > 16 && EventPreviewActivity.this.isDestroyed())
                            || EventPreviewActivity.this.isFinishing()) return;
                    if (result.isSuccess()) {
                        // Clearing the flags stops pending loads or existence checks from touching
                        // this screen while it is replaced.
                        initDataRun = false;
                        diffUpdateRun = false;
                        // The details screen is opened with the computed action-bar title and this
                        // event id, and the preview then finishes.
                        EventPreviewActivity.this.startActivityForResult(
                                new Intent(EventPreviewActivity.this, EventDetailsActivity.class).
                                        putExtra("title", actionBarTitle).
                                        putExtra("event_id", eventId),
                                REQUEST_DETAILS
                        );
                        EventPreviewActivity.this.finish();
                    } else {
                        Toast.makeText(EventPreviewActivity.this, R.string.event_public_fail, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            };
            diffUpdateTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.tourist_details;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    /**
     * onPreExecute sets initDataRun and shows progress, doInBackground loads data, and
     * onPostExecute builds the views only if the flag is still set.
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
}
