/*
 * Shows the details screen for a single facility: a background task reads the facility row, its
 * tags, location and auction, and the UI thread then builds a vertical list of rows (title, image,
 * collapsible HTML description, exhibitors, map link, tags, auction, share) from that data.
 * onCreate reads the sharing flag and title, binds the fixed views and starts InitDataTask. That
 * task fills the fields through initData, and its onPostExecute hands them to setData, which
 * clears and refills itemsContainer and stickyContainer. A single click listener sends each click,
 * by view id, to the map, exhibitor, auction or share screen, or to the description expand toggle.
 * When a child screen reports changed data, onPerformDiffUpdatedResult checks in the background
 * whether the facility, and its group or auction, still exists, then either reloads or marks the
 * result as removed and closes.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.AuctionModel;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The starting intent must carry extras, because initData calls getExtras() and reads the required
 * "id" from it. The optional extras are "title", GROUP_ID, "from_auctions" and
 * ARG_FROM_FACILITY_MODULE.
 */
public class FacilityDetailsActivity extends BaseActivity {

    /**
     * Optional extra. When it is absent, groupId becomes -1, and the update check then tests only
     * the facility's own visibility instead of whether it still belongs to that category group.
     */
    public static final String GROUP_ID = "group_id";
    public static final String ARG_FROM_FACILITY_MODULE = "fromFacilityModule"; // if TRUE, the map is opened with FLAG_ACTIVITY_CLEAR_TOP
    /**
     * Set to true in InitDataTask.onPreExecute and cleared by onBackPressed. onPostExecute binds
     * views only while this flag is still true.
     */
    private boolean initDataRun = false;

    private LayoutInflater inflater;

    /**
     * HTML body of the description. The web view is shown only when this is non-empty.
     */
    private String fullInfo;
    private DetailsWebView fullDescriptionWebView;
    private ImageView fullDescriptionArrow;

    private TextView titleView;
    private ImageView image;
    private String title;
    private AuctionModel auction;
    private FacilityModel model;
    private String location;
    private String tags;

    private ViewGroup itemsContainer;
    private ViewGroup stickyContainer;

    private int interactiveTextColor;

    private boolean isDefaultImage;

    /**
     * Pixel height at which the description is cut off and the expand arrow appears. It is
     * computed in initData.
     */
    private int maxFullInfoHeight;

    /**
     * Replaced by a new task each time a data update triggers a reload. onBackPressed also reads
     * it.
     */
    private InitDataTask initDataTask = null;

    private int id;
    /**
     * Holds -1 when GROUP_ID was not passed, and onPerformDiffUpdatedResult branches on that
     * value.
     */
    private int groupId;

    /**
     * Taken from the "from_auctions" extra. It decides whether the auction button closes this
     * screen and whether the update check first verifies that the auction still exists.
     */
    private boolean launchFromAuctions;
    private boolean shareEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller's title takes priority. The look-and-feel title is used only when this extra
        // is null or empty.
        String paramTitle = getIntent().getStringExtra("title");

        SQLiteDataHelper sqLiteDataHelper = getHelperInternal(this);
        try {
            // Sharing is read once from the config row with id 0, so a change to that setting
            // takes effect only when the screen is recreated.
            ConfigModel configModel = sqLiteDataHelper.getConfigDAO().queryForId(0);
            shareEnabled = configModel.isSharingEnabled();
            if (TextUtils.isEmpty(paramTitle)) {
                paramTitle = LFUtils.getTitle (29, sqLiteDataHelper);
            }
            setTitle(paramTitle);
        } finally {
            // The helper is released in finally, so a failing query still returns it.
            if (sqLiteDataHelper != null) {
                releaseHelperInternal();
            }
        }

        itemsContainer = (ViewGroup) findViewById(R.id.items_container);
        stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
        titleView = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
        // The arrow shares the activity-wide listener and is told apart by its id,
        // full_description_arrow.
        fullDescriptionArrow.setOnClickListener(onClickListener);

        inflater = LayoutInflater.from(this);

        // Loading starts only after every fixed view has been looked up, because setData writes to
        // those views when the task completes.
        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    @Override
    public int getContentViewId() {
        return R.layout.tourist_details;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }

    @Override
    public int getTopImageHeightForAbAnimation () {
        return 0;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag makes a task that is still running skip setData, so no views are bound
        // while the activity is finishing.
        if (initDataTask != null) {
            initDataRun = false;
        }
        super.onBackPressed();
    }

    /**
     * Database reads happen in doInBackground through initData, and view binding happens on the UI
     * thread in onPostExecute. setData depends on every field that initData assigns, so the two
     * must run in this order.
     */
    private class InitDataTask extends AsyncTaskCompat<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            initDataRun = true;
            // The progress indicator is hidden again only on the bound path in onPostExecute.
            // After a back press it stays as it is.
            updateProgressBarVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // False when the user pressed back while the query was still running.
            if (initDataRun) {
                setData();
                updateProgressBarVisibility(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen (map, exhibitor, auction or share) reports through its result data
        // whether data changed. Only then is the facility checked again.
        if (isResultUpdated(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    /**
     * Runs on the background thread and fills the fields that setData reads later. It needs an
     * "id" extra that matches an existing facility row, because model is dereferenced right after
     * the query.
     */
    private void initData() {
        // read data from database
        SQLiteDataHelper sqLiteDataHelper = getHelperInternal(this);
        try {
            Bundle extras = getIntent().getExtras();
            id = extras.getInt("id");
            // -1 is the sentinel for "no group". See onPerformDiffUpdatedResult.
            groupId = extras.getInt(GROUP_ID, -1);
            model = sqLiteDataHelper.getFacilitiesDao().queryForId(id);
            launchFromAuctions = extras.getBoolean("from_auctions", false);
            tags = sqLiteDataHelper.getPreparedQueries().getTagsListForDetails(Global.currentLanguage, id, 29, false);
            // The description is capped at 6.9 text lines. For example, a default text size of 16
            // px gives (int) 110.4, which is 110 px.
            maxFullInfoHeight = (int) ((6.9) * getResources().getDimension(R.dimen.default_text_size));
            interactiveTextColor = LFUtils.getInteractiveTextColor(sqLiteDataHelper);

            title = model.getTitle();
            fullInfo = model.getFullInfo();
            location = getFloor();

            // When the facility uses the configured default facility image, setData hides the
            // image view instead of loading a placeholder.
            isDefaultImage = getConfig().getImagesDefaultFacilitiesId() == model.getImageId();
            auction = model.getAuction();
        } finally {
            if (sqLiteDataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    private void setData() {
        // Clearing both containers first lets a reload after a data update rebuild the rows
        // without duplicating them.
        itemsContainer.removeAllViews();
        stickyContainer.removeAllViews();

        if (isVisible(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // A default image hides the view entirely. Otherwise the image is loaded asynchronously by
        // its id.
        if (isDefaultImage) {
            image.setVisibility(View.GONE);
        } else {
            AsyncImageLoader.displayImage(image, model.getImageId());
        }
        if (isVisible(fullInfo)) {
            initWebView();
        }

        createExhibitors();

        // One shadowed divider separates the location and tags block from the rows above. It is
        // added only if at least one of the two rows will appear.
        if (isVisible(location) || isVisible(tags)) {
            addDivider(true);
        }
        if (isVisible(location)) {
            // A thin divider follows the map row only when a tags row comes after it.
            initDetailsButton(getString(R.string.view_on_map), R.id.locations, true, R.drawable.ic_map, onClickListener, isVisible(tags));
        }
        // Passes no id and no listener, so the tags row is plain black text. initDetailsButton
        // adds nothing when tags is empty.
        initDetailsButton(tags, -1, false, R.drawable.ic_tags, null, false);

        // The auction row is shown only when the auction exists, is visible, and does not use the
        // configured default auction image.
        if (auction != null && auction.isVisible() && getConfig().getImagesDefaultAuctionsId() != auction.getImageId()) {
            addDivider(true);
            createAction();
        }

        if (shareEnabled) {
            // The divider goes into itemsContainer, but the share button itself goes into
            // stickyContainer.
            addDivider(true);
            createShareView();
        }
    }

    /**
     * Adds a header and one row per exhibitor linked to this facility, using the current language.
     * Nothing is added when the query returns no rows.
     */
    private void createExhibitors(){
        String[] columns = new String[]{"_id", "image", "title"};
        SQLiteDataHelper sqLiteDataHelper = getHelperInternal(this);

        Cursor cursor = null;
        try {
            cursor = sqLiteDataHelper.getPreparedQueries().exhibitorsInFacility(Global.currentLanguage, id, columns);
            // The shadowed divider and the header are added only when there is at least one row.
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                addDivider(true);
                ViewGroup header = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
                TextView headerTitle = (TextView) header.findViewById(R.id.title);
                headerTitle.setText(LFUtils.getTitle(2, sqLiteDataHelper));
                itemsContainer.addView(header);
                // Walks the cursor from its first row, advancing once per iteration. Plain
                // dividers go between rows but not after the last one, so 3 exhibitors produce 2
                // dividers.
                for (int i = 0; i < count; i++) {
                    int exhibitorId = cursor.getInt(cursor.getColumnIndex("_id"));
                    int imageId = cursor.getInt(cursor.getColumnIndex("image"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    itemsContainer.addView(createExhibitorRow(exhibitorId, imageId, title));
                    if (i != count - 1) {
                        addDivider(false);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed before the helper is released, including when a row fails to
            // read.
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
            if (sqLiteDataHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Each row uses the shared id R.id.exhibitor, so the listener recognizes an exhibitor click by
     * that id and reads which exhibitor it was from the tag.
     */
    private View createExhibitorRow(int exhibitorId, int imageId, String title){
        View row = (ViewGroup) inflater.inflate(R.layout.details_exhibitor_list_row, itemsContainer, false);
        row.setId(R.id.exhibitor);
        // Stored as a boxed Integer. onClick casts it back with (Integer) v.getTag().
        row.setTag(exhibitorId);
        row.setOnClickListener(onClickListener);
        TextView titleView = (TextView) row.findViewById(R.id.title);
        titleView.setText(title);
        String locations = ExhibitorModel.getLocations(this, exhibitorId);
        TextView subTitlte = (TextView) row.findViewById(R.id.sub_title);
        // Rows without locations hide the subtitle, so the title does not sit above an empty line.
        if (!TextUtils.isEmpty(locations)) {
            subTitlte.setText(locations);
            subTitlte.setVisibility(View.VISIBLE);
        } else {
            subTitlte.setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView) row.findViewById(R.id.image);
        AsyncImageLoader.displayImage(imageView, imageId);

        return row;
    }

    /**
     * Returns the location's title, not the floor's. It returns null when the location is missing,
     * has no floor, is hidden or is marked fictive, and that null hides the map row in setData.
     */
    private String getFloor() {
        if (model.getLocation() != null && model.getLocation().getFloor() != null && model.getLocation().isVisible() && ! model.getLocation().isFictive()) {
            return model.getLocation().getTitle();
        } else {
            return null;
        }
    }

    private void createShareView() {
        LinearLayout shareLayout = new LinearLayout(this);
        // A weight of 1 with MATCH_PARENT width makes the single button fill the sticky bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        Button shareButton = createShare();
        shareLayout.addView(shareButton, params);

        SQLiteDataHelper sqLiteDataHelper = getHelperInternal(this);
        try {
            // The bar background and the button selector both use look-and-feel colour index 1 for
            // the MODULE_DET_SHARE key.
            int color = sqLiteDataHelper.getPreparedQueries().getLooknFeelColor(String.valueOf(LooknFeelModel.MODULE_DET_SHARE), 1);
            shareLayout.setBackgroundColor(color);
        } finally {
            if (sqLiteDataHelper != null) {
                releaseHelperInternal();
            }
        }
        stickyContainer.addView(shareLayout);
    }

    /**
     * Builds the share button with its icon, text, colours and selector background. The icon is
     * picked for the current screen density.
     */
    private Button createShare() {
        String looknFeelKey = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
        Button shareButton = new DrawableAlignedButton(this);
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            Drawable drawable = LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(looknFeelKey, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this)));
            shareButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // The 8 dp gap between icon and text is converted to pixels for this device.
            shareButton.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            shareButton.setText(getString(R.string.button_share));
            shareButton.setTextColor(getResources().getColor(R.color.share_text));
            shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            // Wraps the look-and-feel colour in a masked selector to make the button background.
            LFUtils.setBgDrawable(shareButton, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(looknFeelKey, 1)));
            shareButton.setId(R.id.share);
            shareButton.setOnClickListener(onClickListener);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return shareButton;
    }

    /**
     * Builds the auction button from the MODULE_DET_AUCTION look-and-feel key and appends it to
     * itemsContainer. Clicks arrive in the listener as R.id.action.
     */
    private void createAction() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            String looknFeelKey = String.valueOf(LooknFeelModel.MODULE_DET_AUCTION);
            Button actionButton = new DrawableAlignedButton(this);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_promotion, 0, 0, 0);
            actionButton.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            // The text colour comes from the look-and-feel font colour for the auction key, not
            // from a resource colour.
            actionButton.setTextColor(LFUtils.getFontColor(helper, looknFeelKey));
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            LFUtils.setBgDrawable(actionButton, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(looknFeelKey, 1)));
            actionButton.setId(R.id.action);
            actionButton.setOnClickListener(onClickListener);
            itemsContainer.addView(actionButton);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Inflates one icon and text row. Rows with an empty title are skipped, and that skip includes
     * the trailing divider.
     */
    private void initDetailsButton(String title, int viewId, boolean isClickable, int drawable, View.OnClickListener onClickListener, boolean withDivider) {
        if (!TextUtils.isEmpty(title)) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
            ImageView icon = (ImageView) item.findViewById(R.id.icon);
            icon.setImageResource(drawable);
            TextView titleView = (TextView) item.findViewById(R.id.text);
            titleView.setText(title);
            // -1 keeps the id from the layout, so only rows with a real id reach the shared click
            // listener's switch.
            if (viewId != -1) {
                titleView.setId(viewId);
            }
            if (onClickListener != null) {
                titleView.setOnClickListener(onClickListener);
            }
            // Clickable rows use the look-and-feel interactive colour, which is also applied to
            // links. Other rows use the black resource colour.
            if (isClickable) {
                titleView.setTextColor(interactiveTextColor);
                titleView.setLinkTextColor(interactiveTextColor);
            } else {
                titleView.setTextColor(getResources().getColor(R.color.black));
            }
            itemsContainer.addView(item);
            if (withDivider) {
                addDivider(false);
            }
        }
    }

    /**
     * Shadowed full-width dividers separate sections, and plain dividers separate rows within a
     * section.
     */
    private void addDivider(boolean hasShadow) {
        itemsContainer.addView(inflater.inflate(hasShadow ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
    }

    private boolean isVisible(String param) {
        return !TextUtils.isEmpty(param);
    }

    /**
     * Shows the description container and loads fullInfo as HTML. A one-time layout listener then
     * decides whether to clamp the description height.
     */
    private void initWebView() {
        fullDescriptionWebView = (DetailsWebView) findViewById(R.id.full_description_web_view);
        fullDescriptionWebView.setInteractiveTextColor(interactiveTextColor);
        ((View) fullDescriptionWebView.getParent()).setVisibility(View.VISIBLE);

        // The rendered height is known only after layout, so the clamp waits for a layout pass.
        fullDescriptionWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Layout passes that report a height of zero leave the listener registered, so it
                // checks again after the content has rendered.
                if (fullDescriptionWebView.getHeight() > 0) {
                    // Oversized content is cut to maxFullInfoHeight, and the down arrow offers to
                    // expand it.
                    if (fullDescriptionWebView.getHeight() > maxFullInfoHeight) {
                        fullDescriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxFullInfoHeight));
                        fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
                        fullDescriptionArrow.setVisibility(View.VISIBLE);
                    }
                    // removeOnGlobalLayoutListener exists only from API 16. Older versions need
                    // the deprecated method.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fullDescriptionWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        fullDescriptionWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
        // Relative references inside the HTML resolve against the external storage directory.
        fullDescriptionWebView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), fullInfo, "text/html", "utf-8", null);
    }

    /**
     * The single listener for every interactive view on this screen. Each case is selected by the
     * clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.locations:
                    SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(FacilityDetailsActivity.this, SQLiteDataHelper.class);
                    int locationId = model.getLocation().getId();
                    try {
                        // The map opens only when the location's floor is localized for the
                        // current language. Otherwise the click does nothing.
                        if (sqLiteDataHelper.getPreparedQueries().isFloorLocalizedByLocationId(locationId, Global.currentLanguage)) {
                            // The target screen receives the location as a one-element list under
                            // "booths".
                            ArrayList<Integer> locations = new ArrayList<>();
                            locations.add(locationId);
                            Intent intent = new Intent(FacilityDetailsActivity.this, FacilitiesActivity.class)
                                    .putExtra("booths", locations)
                                    .putExtra("open_mpa", true);
                            if (getIntent().getBooleanExtra(ARG_FROM_FACILITY_MODULE, false)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            startActivityForResult(intent, 0);
                        }
                    } finally {
                        if (sqLiteDataHelper != null) {
                            OpenHelperManager.releaseHelper();
                        }
                    }
                    break;
                case R.id.full_description_arrow:
                    // Toggles the height. getHeight still returns the height from before the
                    // change: a collapsed view equals the cap, so it expands to WRAP_CONTENT, and
                    // an expanded view is taller, so it collapses back to the cap.
                    fullDescriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fullDescriptionWebView.getHeight() > maxFullInfoHeight ? maxFullInfoHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Uses the same pre-change height, so the arrow points up after expanding and
                    // down after collapsing.
                    fullDescriptionArrow.setImageDrawable(getResources().getDrawable(fullDescriptionWebView.getHeight() > maxFullInfoHeight ? R.drawable.ic_arrow_down_black : R.drawable.ic_arrow_up_black));
                    break;
                case R.id.exhibitor:
                    startActivityForResult(new Intent(FacilityDetailsActivity.this, ExhibitorDetailsActivity.class).putExtra("id", (Integer) v.getTag()), 0);
                    break;
                case R.id.action:
                    // When this screen was opened from an auction, the button closes it instead of
                    // stacking another auction details screen on top.
                    if (launchFromAuctions) {
                        finish();
                    } else {
                        startActivityForResult(new Intent(FacilityDetailsActivity.this, AuctionDetails.class)
                                .putExtra("id", auction.getId()).putExtra("title", getIntent().getStringExtra("title"))
                                .putExtra("from_details", true), 0);
                    }
                    break;
                case R.id.share:
                    // Built from the facility's title and full HTML info. ShareActivity is started
                    // in quickshare mode.
                    final ObjectToShare objectToShare = new ObjectToShare(model.getTitle(), model.getFullInfo(), null, model.getTitle(), "");
                    startActivityForResult(new Intent(FacilityDetailsActivity.this, ShareActivity.class)
                            .putExtra("quickshare", true).putExtra("message_object", objectToShare), 0);
                    break;
            }
        }
    };

    /**
     * Runs after a child screen reports changed data. It checks in the background whether this
     * facility may still be shown.
     */
    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        // onPostExecute acts only while this flag is still set.
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... unused) {

                boolean result = false;
                Cursor data = null;
                Cursor facilityData = null;
                SQLiteDataHelper sqLiteDataHelper = OpenHelperManager.getHelper(FacilityDetailsActivity.this, SQLiteDataHelper.class);
                try {
                    // Holds this single facility id and is used to filter the auction query.
                    Set<Integer> facilityIds = new HashSet<Integer>();
                    facilityIds.add(id);
                    // when opened from an auction, the auction must still exist before the facility checks below
                    if (launchFromAuctions) {
                        Set<Integer> auctionIds = new HashSet<Integer>();
                        if (auction != null) {
                            auctionIds.add(auction.getId());
                        }
                        Cursor auctionData = null;
                        try {
                            auctionData = sqLiteDataHelper.getPreparedQueries().getAuctions(Global.currentLanguage, auctionIds, null, facilityIds, "F._id");
                            // No matching auction means it was removed, so the screen is closed.
                            // The outer finally still releases the helper on this early return.
                            if (auctionData.getCount() == 0) {
                                return false;
                            }
                        } finally {
                            if (auctionData != null && !auctionData.isClosed()) {
                                auctionData.close();
                            }
                        }
                    }
                    // With no group, the facility only has to exist and be visible.
                    if (groupId == -1) {
                        FacilityModel facilityModel = sqLiteDataHelper.getFacilitiesDao().queryForId(id);
                        if (facilityModel != null && facilityModel.isVisible()) {
                            result = true;
                        }
                    } else {
                        Set<Integer> groupIds = new HashSet<Integer>();
                        groupIds.add(groupId);
                        // The group must still appear in the category query for the facility to be
                        // kept.
                        data = sqLiteDataHelper.getPreparedQueries().categoriesInFacilities(Global.currentLanguage, groupIds, null, null, false, new String[]{"C._id"});
                        if (data.getCount() == 0) {
                            result = false;
                        } else {
                            facilityIds = new HashSet<Integer>();
                            facilityIds.add(id);
                            // The facility must still be listed under that category. An empty
                            // cursor means it was removed from the group.
                            facilityData = sqLiteDataHelper.getPreparedQueries().facilitiesByCategory(Global.currentLanguage, groupId, facilityIds, null);
                            if (facilityData.getCount() != 0) {
                                result = true;
                            } else {
                                result = false;
                            }
                        }
                    }
                } finally {
                    // Both cursors are closed here. They stay null when their branch was not
                    // reached.
                    if (sqLiteDataHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                    if (data != null && !data.isClosed()) {
                        data.close();
                    }
                    if (facilityData != null && !facilityData.isClosed()) {
                        facilityData.close();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean toBeUpdated) {
                super.onPostExecute(toBeUpdated);
                if (diffUpdateRun) {
                    // true reloads all data through a new InitDataTask. false marks the facility
                    // as removed and closes the screen.
                    if (toBeUpdated) {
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
}
