/*
 * Shows a read-only details page for one bucket list entry, looked up in the local database by the
 * "id" intent extra. The page is built in code: rows are added in a fixed order to a vertical
 * LinearLayout inside a ScrollView, and the ScrollView is then placed in the layout's
 * top_content_container. The image is added as an empty view first and filled in only after the
 * download task reports success. The owner's user id is kept, so that when a child screen reports
 * an update or removal, a background check can close this page if that user no longer exists.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.BucketModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.CheckAndDownloadImageTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.AdjustableImageView;
import com.elvato.rrtrading.widgets.StarView;

/**
 * Custom details page for other bucket list
 */
public class BucketOtherDetailsActivity extends BaseActivity {

    /**
     * Entry id from the "id" extra, or -1 when the extra is absent; in that case no views are
     * built and the container stays empty.
     */
    private int id;
    private LayoutInflater inflater;
    private LinearLayout itemsContainer;
    private ScrollView scrollView;
    private int baseMargin;

    /**
     * Owner of the entry, kept for the existence check in onPerformDiffUpdatedResult; it stays -1
     * when the entry is missing, and that check then fails without a network call.
     */
    private int userId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        scrollView = new ScrollView(this);
        // The helper is needed only for the title lookup and the entry query, and is released in
        // the finally block below even if one of them throws.
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            setTitle(TextUtils.isEmpty(getIntent().getStringExtra("title"))
                    ? LFUtils.getTitle(65, helper)
                    : getIntent().getStringExtra("title"));

            id = getIntent().getIntExtra("id", -1);

            if (id != -1) {
                // A null result means the entry is no longer stored locally, which is handled by
                // the else branch that leaves the page.
                final BucketModel bucketListEntry = helper.getBucketsDAO().queryForId(id);
                if (bucketListEntry != null) {
                    userId = bucketListEntry.getUserId();
                    itemsContainer = new LinearLayout(this);
                    itemsContainer.setOrientation(LinearLayout.VERTICAL);
                    scrollView.setBackgroundColor(getResources().getColor(R.color.background));
                    scrollView.addView(itemsContainer);
                    // Must be read before any padding, divider or row below is built, because they
                    // all size themselves from it.
                    baseMargin = (int) getResources().getDimension(R.dimen.base_margin);

                    String details = bucketListEntry.getDescription();

                    final int imgId = bucketListEntry.getImageId();
                    // An image id of 0 means the entry has no image. Otherwise the view is added
                    // now so it stays at the top, and the bitmap is shown only if the download
                    // task returns true.
                    if (imgId != 0) {
                        final AdjustableImageView image = new AdjustableImageView(this);
                        image.setAdjustViewBounds(true);
                        image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        itemsContainer.addView(image);
                        new CheckAndDownloadImageTask(this, imgId, bucketListEntry.getImageUrl()) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                if (result) AsyncImageLoader.displayImage(image, imgId);
                            }
                        }.execute();
                    }

                    TextView title = new TextView(this);
                    title.setText(bucketListEntry.getTitle());
                    title.setTextColor(getResources().getColor(R.color.black));
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_title));
                    title.setBackgroundColor(getResources().getColor(R.color.white));
                    // The bottom padding is 1 px when a description follows, so title and text
                    // read as one white block; otherwise it is twice the margin. For example, a
                    // base margin of 8 px gives a bottom padding of 16 px.
                    title.setPadding(baseMargin, baseMargin * 2, baseMargin, isVisible(details) ? 1 : 2 * baseMargin);
                    itemsContainer.addView(title);

                    if (isVisible(details)) {
                        TextView content = new TextView(this);
                        content.setText(details);
                        content.setTextColor(getResources().getColor(R.color.black));
                        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
                        content.setBackgroundColor(getResources().getColor(R.color.white));
                        content.setPadding(baseMargin, baseMargin, baseMargin, baseMargin);
                        itemsContainer.addView(content);
                    }

                    // The full-width divider with a shadow closes the text block before the detail
                    // rows start.
                    addDivider(true);

                    // The due date row is left out when there is no date, while the achieved date
                    // below always shows, as "N/A" when it is missing. Both dates are formatted in
                    // the configured events time zone.
                    if (bucketListEntry.getDueDate() != null) {
                        initDetailsButton(DateUtils.getBucketWithTimeZone(getConfig().getEventsTimeZone()).format(bucketListEntry.getDueDate()), R.drawable.ic_date, true);
                    }

                    initPriority(bucketListEntry.getPriority());

                    addDivider(false);

                    // "%%" is a literal percent sign, so a status of 40 shows as "40%".
                    initDetailsButton(String.format("%s%%", bucketListEntry.getStatus()), R.drawable.ic_status, true);

                    initDetailsButton(bucketListEntry.getAchievedDate() == null
                            ? "N/A"
                            : DateUtils.getBucketWithTimeZone(getConfig().getEventsTimeZone()).format(bucketListEntry.getAchievedDate())
                            , R.drawable.ic_complete, true);

                    // The ScrollView is attached to the screen only after every row has been
                    // added.
                    addDivider(true);

                    ((ViewGroup) findViewById(R.id.top_content_container)).addView(scrollView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                } else {
                    // Leaves the page when the stored entry is gone.
                    onBackPressed();
                }
            }
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an updated or removed result from a child triggers the owner check; other results
        // only reach the base class.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds an icon-and-text row, where id is a drawable resource and shadows the field. Empty text
     * skips both the row and its optional divider.
     */
    private void initDetailsButton(String text, int id, boolean divider) {
        if (!TextUtils.isEmpty(text)) {
            // Inflating against itemsContainer without attaching gives the row the container's
            // layout params; it is then added explicitly.
            ViewGroup buttonContainer = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
            ((ImageView) buttonContainer.findViewById(R.id.icon)).setImageResource(id);
            TextView textView = (TextView) buttonContainer.findViewById(R.id.text);
            textView.setText(text);
            textView.setTextColor(getResources().getColor(R.color.black));

            itemsContainer.addView(buttonContainer);
            if (divider) addDivider(false);
        }
    }

    private void addDivider(boolean isBigMargin) {
        // A big margin selects the full-width divider with a shadow; otherwise the thin divider is
        // used.
        itemsContainer.addView(inflater.inflate(isBigMargin
                ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
    }

    private boolean isVisible(String fieldText) {
        return !TextUtils.isEmpty(fieldText);
    }

    /**
     * Builds a row with the priority icon and five stars, where the first `priority` stars use the
     * active colour. For example, priority 3 makes stars 0 to 2 active and stars 3 and 4 inactive.
     * Zero or less leaves all five inactive, and five or more makes all active.
     */
    private void initPriority(int priority) {
        LinearLayout container = new LinearLayout(this);
        container.setBackgroundColor(getResources().getColor(R.color.white));
        container.setOrientation(LinearLayout.HORIZONTAL);

        ImageView icon = new ImageView(this);
        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLayout.setMargins(baseMargin, baseMargin, baseMargin, baseMargin);
        icon.setLayoutParams(iconLayout);
        icon.setBackgroundResource(R.drawable.ic_priority);

        container.addView(icon);

        // Each star is a 24 dp square, converted to pixels for this screen.
        int px = LFUtils.getPixelsFromDp(this, 24);

        int colorActive = getResources().getColor(R.color.priority_active);
        int colorInactive = getResources().getColor(R.color.priority_inactive);
        // One params object is shared by all five stars; it centres them vertically against the
        // icon.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
        lp.gravity = Gravity.CENTER_VERTICAL;
        for (int i = 0; i < 5; i++) {
            StarView starView = new StarView(this);
            starView.setColor(priority > i ? colorActive : colorInactive);
            container.addView(starView, lp);
        }

        itemsContainer.addView(container);
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        new AsyncTaskCompat<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The check runs off the main thread. When userId is -1, the && returns false at
                // once, so the page is marked removed and finishes.
                return userId != -1 && NetworkingUtils.checkIfNetworkingUserExist(BucketOtherDetailsActivity.this, userId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // This runs on the UI thread, so finish() can be called here; a user who still
                // exists leaves the page open.
                if (!result) {
                    setResultRemoved();
                    finish();
                }
            }
        }.safeExecute();
    }

    @Override
    public int getContentViewId() {
        // This layout supplies the top_content_container that onCreate fills.
        return R.layout.frame_container_layout;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }
}
