/*
 * Shows one tourist-info record, loaded by id from the local database, as a scrolling details
 * screen. That screen holds a title, an image, a collapsible HTML description, a map button, a
 * date-grouped program schedule, contact rows, a brochure button, an optional YouTube block and a
 * sticky favorite/share bar. onCreate reads the intent and config, then starts InitDataTask; its
 * background step initData copies model fields, and its post step setData rebuilds both containers
 * from them. One shared click listener dispatches on view ids. onBackPressed returns result code
 * 10001, and a diff update either reloads the data or finishes with a removed result.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TouristInfoDetailsActivity extends DetailsYouTubeActivity {

    /**
     * Intent extra key for the category id; initData falls back to -1 when it is absent, and the
     * diff-update check queries that group.
     */
    public static final String GROUP_ID = "group_id";

    private LayoutInflater inflater;

    private ViewGroup itemsContainer;
    private ViewGroup stickyContainer;

    private TextView titleView;
    private DetailsWebView fullDescriptionWebView;
    private ImageView image;

    private Button favoriteAdd;
    private Button favoriteRemove;

    /**
     * Loaded in initData and reloaded in onResume; null until the first load finishes, which
     * onBackPressed checks before reading it.
     */
    private TouristInfoModel model;
    private int id;
    private int groupId;
    private int status;
    private String phone;
    private String webSite;
    private String address;
    private String email;
    private String fullInfo;
    private String tags;
    private String title;
    private String youtube;
    private String moreInfoUrl;

    private ImageView fullDescriptionArrow;

    private boolean shareEnabled;
    private boolean isTouristInfoA;
    private int interactiveTextColor;
    /**
     * Pixel height the description web view is clipped to before the arrow toggle is offered; set
     * in initData.
     */
    private int maxFullInfoHeight;
    /**
     * Favorite flag as first loaded, compared with the current flag on back to report whether it
     * changed.
     */
    private boolean isFavoriteFromStart;
    private boolean isDefaultImage;
    private String actionBarTitle;
    /**
     * Set by a tap on the address row just before onBackPressed runs, so the result or the
     * navigation asks for the map; cleared after use.
     */
    private boolean goToMap = false;
    /**
     * True while a load is wanted; InitDataTask only builds views in onPostExecute if this is
     * still true when it finishes.
     */
    private boolean initDataRun = false;
    /**
     * True when this screen was opened from a screen other than its own list, which changes how
     * back handles the map request.
     */
    private boolean cameFromOtherModule = false;
    public static final String ARG_CAME_FROM_OTHER_MODULE = "came_from_other_module";
    private InitDataTask initDataTask = null;
    public static final String AGR_IS_TOURIST_INFO_A = "isTouristInfoA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Optional caller-supplied title; when empty the module title from the database is used
        // instead.
        String title = getIntent().getStringExtra("title");

        cameFromOtherModule = getIntent().getBooleanExtra(ARG_CAME_FROM_OTHER_MODULE, false);

        isTouristInfoA = getIntent().getBooleanExtra(AGR_IS_TOURIST_INFO_A, true);

        // Each database access in this class takes the helper and releases it in a finally block,
        // so the helper is released even when a query throws.
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // Sharing is read from the config row with id 0; it decides later whether
            // createShareAndFavorites adds the share button.
            shareEnabled = helper.getConfigDAO().queryForId(0).isSharingEnabled();

            actionBarTitle = TextUtils.isEmpty(title) ? LFUtils.getTitle(15, helper) : title;
        } finally {
            if (helper != null) releaseHelperInternal();
        }
        setTitle(actionBarTitle);

        // These views come from the layout returned by getContentViewId, which the superclass
        // onCreate is assumed to set before this point.
        itemsContainer = (ViewGroup) findViewById(R.id.items_container);
        stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);

        titleView = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
        fullDescriptionArrow.setOnClickListener(onClickListener);

        inflater = LayoutInflater.from(this);

        // The task is kept in a field so back handling and a diff update can see or replace the
        // current load.
        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag makes a load still in flight skip setData when it completes, so no
        // views are built for a closing screen.
        if (initDataTask != null) {
            initDataRun = false;
        }

        // Before the model has loaded, back closes the screen without a result; the result extras
        // and navigation below all read it.
        if (model != null) {
            Intent intent = getResultIntent();
            if (intent == null) {
                intent = new Intent();
            }
            // Extras for the caller: whether the favorite flag differs from its value on load,
            // whether the map was requested, and which record this was.
            intent.putExtra("favorite_is_changed", isFavoriteFromStart != model.isFavorite());
            intent.putExtra("show_map", goToMap);
            intent.putExtra("id", id);
            setResult(10001, intent);

            // When opened from another module there is no list screen to show the map, so the
            // tourist module is opened directly with show_map and the id in its arguments instead
            // of finishing.
            if (cameFromOtherModule && goToMap) {
                Bundle args = new Bundle();
                args.putBoolean("show_map", true);
                args.putInt("id", id);
                ActivityUnits.goToModuleByActionType(15, TouristInfoDetailsActivity.this, getConfig(), actionBarTitle, args);
            } else {
                setResult(10001, new Intent().putExtra("favorite_is_changed", isFavoriteFromStart != model.isFavorite()).putExtra("show_map", goToMap).putExtra("id", id));
                super.onBackPressed();
            }
            goToMap = false;

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The favorite buttons exist only after setData has run, so this reload happens only when
        // returning to an already built screen. It picks up a favorite flag that may have changed
        // in a screen opened from here, but it refreshes only the model, not the copied text
        // fields.
        if (favoriteAdd != null && favoriteRemove != null) {
            SQLiteDataHelper helper = getHelperInternal(this);
            try {
                model = helper.getTouristDAO().queryForId(id);
                if (model != null) {
                    updateFavoritesButtons();
                }
            } finally {
                if (helper != null) releaseHelperInternal();
            }
        }
    }

    /**
     * Runs on the background thread of InitDataTask. It copies everything setData needs into
     * fields so the UI step only reads them; it assumes the extras and the record exist.
     */
    private void initData() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            Bundle extras = getIntent().getExtras();
            // The record id is required; no default is given here.
            id = extras.getInt("id");
            groupId = extras.getInt(GROUP_ID, -1);

            model = helper.getTouristDAO().queryForId(id);

            isFavoriteFromStart = model.isFavorite();

            // Example: with a default text size of 16 px the limit is 6.9 × 16 = 110.4, truncated
            // to 110 px, roughly six and a half lines.
            maxFullInfoHeight = (int) (6.9 * getResources().getDimension(R.dimen.default_text_size));
            interactiveTextColor = LFUtils.getInteractiveTextColor(helper);

            status = model.getStatus();
            phone = model.getPhone();
            webSite = model.getWebSite().replaceAll("https?://", "");
            address = model.getAddress();
            email = model.getEMail();
            fullInfo = model.getFullDescription();
            title = model.getTitle();
            youtube = model.getYoutube();
            moreInfoUrl = model.getPdfUrl();
            // The image is treated as a placeholder when its id equals the configured default
            // image for the matching variant (A or B); setData then hides the image view.
            isDefaultImage = (isTouristInfoA ? getConfig().getImagesDefaultTouristicInfoId() : getConfig().getImagesDefaultTouristicInfoBId()) == model.getImageId();
            // The tag list is looked up with a module type chosen by isTouristInfoA, so the A and
            // B variants read their own tags.
            tags = helper.getPreparedQueries().getTagsListForDetails(Global.currentLanguage, id, isTouristInfoA ? 15 : 35, false);
        } finally {
            if (helper != null) releaseHelperInternal();
        }
    }

    /**
     * Loads in the background and builds the UI on completion. The progress bar is shown in
     * onPreExecute and hidden only if initDataRun is still set when the task ends.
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

    /**
     * Clears both containers first, so a second run after a diff update rebuilds the screen
     * instead of appending a duplicate. The order of calls below is the on-screen order: title,
     * image, description, map button, programs, details rows, brochure, YouTube, then the sticky
     * bar.
     */
    private void setData() {
        itemsContainer.removeAllViews();
        stickyContainer.removeAllViews();

        if (isVisible(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (isDefaultImage)
            image.setVisibility(View.GONE);
        else {
            AsyncImageLoader.displayImage(image, model.getImageId());
        }

        // Status 0 means no status row; any other value gets a row, but only 1, 2 and 3 have a
        // label and icon.
        boolean statusVisible = status != 0;

        //region fullInfo
        if (isVisible(fullInfo))
            initWebView();
        //endregion

        //region navigate
        if (ViewUtils.isCoordinatesValid(model.getLatitude(), model.getLongitude())) {
            // A full-width divider with shadow separates sections; one is placed before each
            // section that is shown.
            addDivider(true, false);
            createNavigate();
        }
        //endregion

        //region schedules
        createPrograms();
        //endregion

        if (statusVisible || isVisible(phone) || isVisible(address) || isVisible(webSite) || isVisible(email) || isVisible(tags)) {
            addDivider(true, false);
        }

        //region details items
        if (statusVisible) {
            // For a status outside 1 to 3 the label stays null, and initDetailsButton skips null
            // or empty text, so no row appears.
            String statusString = null;
            int drawable = 0;
            SQLiteDataHelper helper = getHelperInternal(this);
            try {
                switch (status) {
                    case 1:
                        statusString = LabelsModel.getLabel(helper, "TouristInfoStatus_Free");
                        drawable = R.drawable.ic_tourist_status_1;
                        break;
                    case 2:
                        statusString = LabelsModel.getLabel(helper, "TouristInfoStatus_Busy");
                        drawable = R.drawable.ic_tourist_status_2;
                        break;
                    case 3:
                        statusString = LabelsModel.getLabel(helper, "TouristInfoStatus_Full");
                        drawable = R.drawable.ic_tourist_status_3;
                        break;
                }
            } finally {
                if (helper != null) releaseHelperInternal();
            }
            // The last argument says whether a later details row will be shown, so a thin divider
            // goes only between rows. For example, with only phone and email present, the phone
            // row gets a divider because email is visible, while the email row gets none because
            // tags are empty.
            initDetailsButton(statusString, -1, false, drawable, onClickListener, isVisible(phone) || isVisible(address) || isVisible(webSite) || isVisible(email) || isVisible(tags));
        }
        initDetailsButton(phone, R.id.telephone, true, R.drawable.ic_phone, onClickListener, isVisible(address) || isVisible(webSite) || isVisible(email) || isVisible(tags));
        // The address is shown in the interactive colour only when the coordinates are valid,
        // matching the click handler, which only acts in that case.
        initDetailsButton(address, R.id.address, ViewUtils.isCoordinatesValid(model.getLatitude(), model.getLongitude()), R.drawable.ic_address, onClickListener, isVisible(webSite) || isVisible(email) || isVisible(tags));
        initDetailsButton(webSite, R.id.website, true, R.drawable.ic_web, onClickListener, isVisible(email) || isVisible(tags));
        initDetailsButton(email, R.id.email, true, R.drawable.ic_email, onClickListener, isVisible(tags));
        // Tags are never clickable and are always the last row, so they never need a trailing
        // divider.
        initDetailsButton(tags, -1, false, R.drawable.ic_tags, null, false);
        //endregion

        //region moreInfo
        if (isVisible(moreInfoUrl)) {
            addDivider(true, false);
            createMoreInfo();
        }
        //endregion

        //region youtube
        if (isVisible(youtube)) {
            addDivider(true, false);
            // The YouTube layout must be in the container before instantiateYoutube, which is
            // assumed to look up the frame, preview and start-button ids returned by the overrides
            // at the end of the class.
            itemsContainer.addView(inflater.inflate(R.layout.youtube, itemsContainer, false));
            instantiateYoutube(youtube);
        }
        //endregion

        addDivider(true, false);

        // Built last because its buttons are what onResume checks to know the screen has been
        // populated.
        createShareAndFavorites();
    }

    /**
     * Exactly one of the two favorite buttons is visible, chosen by the model's current flag.
     */
    private void updateFavoritesButtons() {
        favoriteAdd.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
        favoriteRemove.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);
    }

    /**
     * Both favorite buttons share one slot with weight 1, and only one of them is visible. When
     * sharing is enabled, a 2 dp coloured strip with weight 0 and the share button with weight 1
     * follow. The bar goes into the sticky container, so it stays outside the scrolling items.
     */
    private void createShareAndFavorites() {
        LinearLayout buttonsContainer = new LinearLayout(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 1);

        favoriteAdd = createFavorite(true);
        favoriteRemove = createFavorite(false);
        buttonsContainer.addView(favoriteAdd, params);
        buttonsContainer.addView(favoriteRemove, params);

        if (shareEnabled) {
            ImageView divider = new ImageView(this);
            divider.setBackgroundColor(getResources().getColor(R.color.background));

            buttonsContainer.addView(divider, new LinearLayout.LayoutParams(LFUtils.getPixelsFromDp(this, 2), FrameLayout.LayoutParams.MATCH_PARENT, 0));
            buttonsContainer.addView(createShare(), params);
        }

        // Corrects the initial visibility set in createFavorite to the loaded favorite state.
        updateFavoritesButtons();

        stickyContainer.addView(buttonsContainer);
    }

    /**
     * The icon and the masked background selector come from the look-and-feel tables for the share
     * module key at the current screen density.
     */
    private Button createShare() {
        String key = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
        Button button = new DrawableAlignedButton(this);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            Drawable drawable = LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(key, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this)));
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            button.setText(getString(R.string.button_share));
            button.setTextColor(getResources().getColor(R.color.share_text));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(key, 1)));
            button.setId(R.id.share);
            button.setOnClickListener(onClickListener);
        } finally {
            if (helper != null) releaseHelperInternal();
        }

        return button;
    }

    /**
     * The add variant uses the main look-and-feel image and a themed selector background. The
     * remove variant uses the additional image and a fixed background colour. The two get distinct
     * ids so the click handler can tell them apart, and the remove variant starts hidden.
     */
    private Button createFavorite(boolean addButton) {
        String key = String.valueOf(LooknFeelModel.MODULE_DET_FAV);
        Button button = new DrawableAlignedButton(this);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            Drawable drawable = LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(key, addButton ? LooknFeelImage.TYPE_MAIN_IMAGE : LooknFeelImage.TYPE_ADDITIONAL_IMAGE, LFUtils.getScreenDpi(this)));
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            button.setText(getString(addButton ? R.string.button_favorite_add : R.string.button_favorite));
            button.setTextColor(getResources().getColor(addButton ? R.color.favorite_add_text : R.color.favorite_delete_text));
            if (addButton) {
                LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(key, 1)));
            } else {
                button.setBackgroundColor(getResources().getColor(R.color.favorite_delete));
            }
            button.setId(addButton ? R.id.favorite_add : R.id.favorite_remove);
            button.setOnClickListener(onClickListener);

            button.setVisibility(addButton ? View.VISIBLE : View.GONE);
        } finally {
            if (helper != null) releaseHelperInternal();
        }

        return button;
    }

    /**
     * Adds a button themed for the brochure module; tapping it opens moreInfoUrl in
     * WebViewActivity. Its text is not set here.
     */
    private void createMoreInfo() {
        String key = String.valueOf(LooknFeelModel.MODULE_DET_BROCHURE);
        Button button = new DrawableAlignedButton(this);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            Drawable drawable = LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(key, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this)));
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            button.setTextColor(LFUtils.getFontColor(helper, key));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(key, 1)));
            button.setId(R.id.more_info);
            button.setOnClickListener(onClickListener);
        } finally {
            if (helper != null) releaseHelperInternal();
        }

        itemsContainer.addView(button);
    }

    /**
     * Inflates one icon-and-text row when data is non-empty, otherwise adds nothing. An id of -1
     * keeps the layout's own id, so the click listener has no case for that row. A null listener
     * leaves the text unclickable. Interactive rows use the look-and-feel colour for text and
     * links; the others are black.
     */
    private void initDetailsButton(String data, int id, boolean interactive, int drawable, View.OnClickListener onClickListener, boolean divider) {
        if (!TextUtils.isEmpty(data)) {
            ViewGroup container = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
            ImageView icon = (ImageView) container.findViewById(R.id.icon);
            icon.setImageResource(drawable);
            TextView text = (TextView) container.findViewById(R.id.text);
            text.setText(data);
            if (id != -1) text.setId(id);
            if (onClickListener != null) text.setOnClickListener(onClickListener);
            if (interactive) {
                text.setTextColor(interactiveTextColor);
                text.setLinkTextColor(interactiveTextColor);
            } else text.setTextColor(getResources().getColor(R.color.black));
            itemsContainer.addView(container);
            if (divider) addDivider(false, false);
        }
    }

    /**
     * full selects the shadowed section divider, otherwise the thin row divider. colored only
     * matters for a thin divider, where the line is recoloured and set to 2 dp with base-margin
     * insets on both sides.
     */
    private void addDivider(boolean full, boolean colored) {
        View divider = inflater.inflate(full ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false);
        if (!full && colored) {
            View line = divider.findViewById(R.id.divider);
            line.setBackgroundColor(interactiveTextColor);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LFUtils.getPixelsFromDp(this, 2));
            int margin = (int) getResources().getDimension(R.dimen.base_margin);
            params.setMargins(margin, 0, margin, 0);
            line.setLayoutParams(params);
        }
        itemsContainer.addView(divider);
    }

    /**
     * Null and empty strings both count as absent, following TextUtils.isEmpty.
     */
    private boolean isVisible(String data) {
        return !TextUtils.isEmpty(data);
    }

    /**
     * The web view and its parent live in the fixed layout, not in itemsContainer, so making the
     * parent visible reveals it. The listener measures the first real layout: a height above
     * maxFullInfoHeight is clipped to that limit and the down arrow is shown.
     */
    private void initWebView() {
        fullDescriptionWebView = (DetailsWebView) findViewById(R.id.full_description_web_view);
        fullDescriptionWebView.setInteractiveTextColor(interactiveTextColor);

        ((View) fullDescriptionWebView.getParent()).setVisibility(View.VISIBLE);

        fullDescriptionWebView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout passes before the content is measured report height 0; the
                        // listener waits for a real height and removes itself only then, so the
                        // clipping check runs once.
                        if (fullDescriptionWebView.getHeight() > 0) {
                            if (fullDescriptionWebView.getHeight() > maxFullInfoHeight) {
                                fullDescriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, maxFullInfoHeight));
                                fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
                                fullDescriptionArrow.setVisibility(View.VISIBLE);
                            }

                            // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older
                            // versions only have removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fullDescriptionWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                fullDescriptionWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                }
        );
        // The HTML is loaded with a base URL that points at external storage, so relative resource
        // paths in it resolve against that directory.
        fullDescriptionWebView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), fullInfo, "text/html", "utf-8", null);
    }

    /**
     * After a data update, checks in the background whether this record still belongs to its
     * group. If it does, the screen is reloaded; if not, the screen finishes with a removed
     * result.
     */
    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        diffUpdateRun = true;

        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDataHelper helper = getHelperInternal(TouristInfoDetailsActivity.this);
                Cursor categories = null, tourists = null;
                try {
                    Set<Integer> categoryId = new HashSet<>();
                    categoryId.add(groupId);
                    // First query: does the category groupId still exist for this variant? A zero
                    // count skips the second query and returns false.
                    categories = helper.getPreparedQueries()
                            .categoriesInTourists(Global.currentLanguage,
                                    new String[]{"C._id"},
                                    categoryId,
                                    false,
                                    isTouristInfoA,
                                    null,
                                    null,
                                    false);

                    if (categories.getCount() != 0) {
                        Set<Integer> touristId = new HashSet<>();
                        touristId.add(id);
                        // Second query: is this record's id among the records of that category? A
                        // non-zero count means the record still exists there.
                        tourists = helper.getPreparedQueries().touristsByCategory(
                                Global.currentLanguage,
                                groupId,
                                touristId,
                                false,
                                isTouristInfoA,
                                null,
                                null);
                        return tourists.getCount() != 0;
                    } else {
                        return false;
                    }
                } finally {
                    if (helper != null) OpenHelperManager.releaseHelper();
                    if (tourists != null && !tourists.isClosed()) tourists.close();
                    if (categories != null && !categories.isClosed()) categories.close();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // The inherited diffUpdateRun flag is set above and checked here, so the result is
                // only acted on while it is still set.
                if (diffUpdateRun) {
                    if (result) {
                        initDataTask = null;
                        // A fresh task runs initData again, and setData then clears and rebuilds
                        // both containers.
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
     * Adds a schedule section only when the record has programs. The section has a header titled
     * from the database, then one row per program. Date headers go above the first row and above
     * every row whose start date differs from the previous row's; rows on the same date are
     * separated by thin dividers.
     */
    private void createPrograms() {
        String[] projection = new String[]{
                "L._id",
                "localizedProgramsTitle",
                "startTime",
                "endTime"
        };

        SQLiteDataHelper helper = getHelperInternal(this);
        Cursor c = null;
        try {
            c = helper.getPreparedQueries().programsInTourists(Global.currentLanguage, id, isTouristInfoA, projection);
            if (c.moveToFirst()) {
                // The rows are read by count, advancing the cursor once per row at the bottom of
                // the loop.
                int rows = c.getCount();

                //region instantiate data
                addDivider(true, false);

                ViewGroup header = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
                TextView title = (TextView) header.findViewById(R.id.title);
                title.setText(LFUtils.getTitle(1, helper));
                itemsContainer.addView(header);
                //endregion

                Date date = new Date();
                for (int i = 0; i < rows; i++) {
                    // Falls back to the previous row's date if this row's date can't be parsed
                    Date rowDate = date;
                    try {
                        //region date
                        rowDate = DateUtils.parseSqlDateForTourist(c.getString(c.getColumnIndex("startTime")).substring(0, 10));
                        // The first row seeds the comparison date, so it never counts as new but
                        // still gets a header through the i == 0 check.
                        if (i == 0) date = rowDate;
                        boolean isNewDate = rowDate.getTime() != date.getTime();

                        // Example: start dates D1, D1, D2 give a header for D1, row one, a thin
                        // divider, row two, a header for D2, then row three.
                        if (!isNewDate && i != 0) addDivider(false, false);
                        if (isNewDate || i == 0) {
                            header = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
                            title = (TextView) header.findViewById(R.id.title);
                            title.setTextColor(interactiveTextColor);
                            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
                            // The date is formatted in the current app language. Only the first
                            // character is then uppercased and everything else lowercased, so the
                            // day name is capitalised and the month name is lowercased.
                            String text = new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale(Global.currentLanguage)).format(rowDate);
                            title.setText(String.format("%s%s", text.substring(0, 1).toUpperCase(), text.substring(1).toLowerCase()));
                            title.setTypeface(null, Typeface.BOLD);
                            itemsContainer.addView(header);
                        }
                        //endregion
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    itemsContainer.addView(createProgramRow(c.getInt(c.getColumnIndex("_id")),
                            c.getString(c.getColumnIndex("localizedProgramsTitle")),
                            c.getString(c.getColumnIndex("startTime")),
                            c.getString(c.getColumnIndex("endTime"))));
                    c.moveToNext();
                    // Carrying this row's date forward is what lets the next row detect a date
                    // change.
                    date = rowDate;
                }
            }
        } finally {
            if (c != null && !c.isClosed()) c.close();
            if (helper != null) releaseHelperInternal();
        }
    }

    /**
     * The tag holds the program id, which the click handler passes to ProgramDetailsActivity. A
     * time that fails to parse leaves the time text as in the layout. The speakers line is built
     * from a separate query and shown only when at least one speaker is found.
     */
    private View createProgramRow(int id, String title, String startTime, String endTime) {
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.details_tourist_schedules_list_row, itemsContainer, false);
        row.setId(R.id.program);
        row.setTag(id);
        row.setOnClickListener(onClickListener);

        TextView rowTitle = (TextView) row.findViewById(R.id.title);
        rowTitle.setText(title);

        try {
            //region time
            Date start = DateUtils.parseSqlDate(startTime);
            Date end = DateUtils.parseSqlDate(endTime);
            TextView time = (TextView) row.findViewById(R.id.date);
            time.setText(String.format("%s - %s", DateUtils.PROGRAMS_TO_TIME.format(start), DateUtils.PROGRAMS_TO_TIME.format(end)));
            //endregion
        } catch (Exception e) {
            e.printStackTrace();
        }

        //region speakers
        StringBuilder speakers = new StringBuilder();
        String[] projection = new String[]{
                "localizedSpeakerFirstName",
                "localizedSpeakerFullName",
                "insertion"
        };
        Set<Integer> ids = new HashSet<>();
        ids.add(id);

        SQLiteDataHelper helper = getHelperInternal(this);
        Cursor c = null;
        try {
            String name;
            c = helper.getPreparedQueries().speakersInProgramByIds(Global.currentLanguage, ids, projection);
            if (c.moveToFirst()) {
                do {
                    if (speakers.length() > 0)
                        speakers.append(", ");
                    // Each speaker is written as first name, the optional insertion, then full
                    // name, with ", " between speakers. For example, two speakers give "A B, C ins
                    // D".
                    speakers.append(c.getString(c.getColumnIndex("localizedSpeakerFirstName"))).append(' ');
                    name = c.getString(c.getColumnIndex("insertion"));
                    if (isVisible(name)) speakers.append(name).append(' ');
                    speakers.append(c.getString(c.getColumnIndex("localizedSpeakerFullName")));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
            if (helper != null) releaseHelperInternal();
        }

        if (isVisible(speakers.toString())) {
            TextView speakersView = (TextView) row.findViewById(R.id.speakers);
            speakersView.setText(speakers);
            speakersView.setVisibility(View.VISIBLE);
        }
        //endregion

        return row;
    }

    private void createTourists() {
        //region data
        String[] projection = new String[]{
                "T._id",
                "localizedTitle",
                "T.image",
                "localizedCategoryTitle",
                "status"
        };

        int rows;

        SQLiteDataHelper helper = getHelperInternal(this);
        Cursor c = null;
        try {
            c = helper.getPreparedQueries().touristsInTourist(Global.currentLanguage, id, isTouristInfoA, projection);

            if (c.moveToFirst()) {
                rows = c.getCount();
                //endregion data

                String groupTmp = null;
                boolean group;
                //region instantiate data
                for (int i = 0; i < rows; i++) {
                    //region get categories
                    String categoryTitle = c.getString(c.getColumnIndex("localizedCategoryTitle"));
                    if (i == 0) groupTmp = categoryTitle;
                    group = !categoryTitle.equals(groupTmp);
                    //endregion

                    if (!group && i != 0) addDivider(false, false);

                    if (group || i == 0) {
                        addDivider(true, false);

                        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
                        TextView title = (TextView) header.findViewById(R.id.title);
                        title.setText(categoryTitle);
                        itemsContainer.addView(header);
                    }

                    itemsContainer.addView(createTouristRow(c.getInt(c.getColumnIndex("_id")),
                            c.getInt(c.getColumnIndex("image")),
                            c.getString(c.getColumnIndex("localizedTitle")),
                            c.getInt(c.getColumnIndex("status"))));
                    c.moveToNext();
                    groupTmp = categoryTitle;
                }
                //endregion instantiate data
            }
        } finally {
            if (c != null && !c.isClosed()) c.close();
            if (helper != null) releaseHelperInternal();
        }
    }

    private View createTouristRow(int id, int imageId, String title, int status) {
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.details_tourist_list_row, itemsContainer, false);
        row.setId(R.id.tourists);
        row.setTag(id);
        row.setOnClickListener(onClickListener);

        TextView rowTitle = (TextView) row.findViewById(R.id.title);
        rowTitle.setText(title);

        ImageView image = (ImageView) row.findViewById(R.id.image);
        AsyncImageLoader.displayImage(image, imageId);

        ImageView statusIcon = (ImageView) row.findViewById(R.id.status);
        if (status != 0) {
            statusIcon.getBackground().setLevel(status);
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);
        }

        return row;
    }

    private void createNavigate() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            String key = String.valueOf(LooknFeelModel.MODULE_DET_BROCHURE);
            Button button = new DrawableAlignedButton(this);
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map, 0, 0, 0);
            button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            button.setTextColor(LFUtils.getFontColor(helper, key));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(key, 1)));
            button.setId(R.id.google_map);
            button.setOnClickListener(onClickListener);

            itemsContainer.addView(button);
        } finally {
            if (helper != null) releaseHelperInternal();
        }
    }

    /**
     * Single listener shared by every clickable view created here; it dispatches on the id each
     * view was given when it was built.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.more_info:
                    startActivityForResult(new Intent(TouristInfoDetailsActivity.this, WebViewActivity.class)
                            .putExtra("url", moreInfoUrl)
                            .putExtra("title", actionBarTitle), 0);
                    break;
                case R.id.program:
                    startActivity(new Intent(TouristInfoDetailsActivity.this, ProgramDetailsActivity.class)
                            .putExtra("id", (Integer) view.getTag()));
                    break;
                case R.id.tourists:
                    // Opens another instance of this screen for the record id in the row's tag,
                    // keeping the same variant and marking it as opened from another module.
                    startActivityForResult(new Intent(TouristInfoDetailsActivity.this, TouristInfoDetailsActivity.class)
                                    .putExtra("id", (Integer) view.getTag())
                                    .putExtra(AGR_IS_TOURIST_INFO_A, isTouristInfoA)
                                    .putExtra(ARG_CAME_FROM_OTHER_MODULE, true),
                            REQUEST_DETAILS);
                    break;
                case R.id.google_map:
                    ActivityUnits.goToMapRoute(TouristInfoDetailsActivity.this, (float) model.getLatitude(), (float) model.getLongitude());
                    break;
                case R.id.full_description_arrow:
                    // The height read here is from before the new params apply. If the view is
                    // taller than the limit it collapses to the limit with a down arrow;
                    // otherwise, when it is already clipped to exactly the limit, it expands to
                    // wrap its content with an up arrow.
                    fullDescriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fullDescriptionWebView.getHeight() > maxFullInfoHeight ? maxFullInfoHeight : FrameLayout.LayoutParams.WRAP_CONTENT));
                    fullDescriptionArrow.setImageDrawable(getResources().getDrawable(fullDescriptionWebView.getHeight() > maxFullInfoHeight ? R.drawable.ic_arrow_down_black : R.drawable.ic_arrow_up_black));
                    break;
                case R.id.telephone:
                    ActivityUnits.makeCall(TouristInfoDetailsActivity.this, phone);
                    break;
                case R.id.website:
                    ActivityUnits.goToWebSite(TouristInfoDetailsActivity.this, webSite);
                    break;
                case R.id.email:
                    ActivityUnits.writeEmail(TouristInfoDetailsActivity.this, email);
                    break;
                // The address opens the map by leaving this screen: goToMap makes onBackPressed
                // either report show_map to the caller or open the tourist module's map directly.
                case R.id.address:
                    if (ViewUtils.isCoordinatesValid(model.getLatitude(), model.getLongitude())) {
                        goToMap = true;
                        onBackPressed();
                    }
                    break;
                case R.id.favorite_add:
                    // The button is disabled while the flag is written to the database and the
                    // button pair is swapped, then re-enabled.
                    view.setEnabled(false);
                    model.setFavorite(true);
                    SQLiteDataHelper helper = getHelperInternal(TouristInfoDetailsActivity.this);
                    try {
                        helper.getTouristDAO().update(model);
                        updateFavoritesButtons();
                    } finally {
                        if (helper != null) releaseHelperInternal();
                    }
                    view.setEnabled(true);
                    break;
                case R.id.favorite_remove:
                    view.setEnabled(false);
                    model.setFavorite(false);
                    helper = getHelperInternal(TouristInfoDetailsActivity.this);
                    try {
                        helper.getTouristDAO().update(model);
                        updateFavoritesButtons();
                    } finally {
                        if (helper != null) releaseHelperInternal();
                    }
                    view.setEnabled(true);
                    break;
                case R.id.share:
                    // The title is passed twice to the share object, and the copied contact
                    // fields, brochure URL and brief description are attached for ShareActivity.
                    ObjectToShare objectToShare = new ObjectToShare(title, fullInfo, webSite, title, model.getImage());
                    objectToShare.setBriefInfo(model.getBriefDescription());
                    objectToShare.setEmail(email);
                    objectToShare.setPhone(phone);
                    objectToShare.setPdfUrl(moreInfoUrl);
                    objectToShare.setAddress(address);
                    startActivityForResult(new Intent(TouristInfoDetailsActivity.this, ShareActivity.class)
                            .putExtra("message_object", objectToShare)
                            .putExtra("quickshare", true), 0);
                    break;
            }
        }
    };

    /**
     * These ids tell the superclass which scroll view and YouTube views in the tourist_details
     * layout to use.
     */
    @Override
    protected int getMainScrollId() {
        return R.id.scroll;
    }

    @Override
    protected int getYoutubeFrameContainerId() {
        return R.id.youtube_frame_container;
    }

    @Override
    protected int getYoutubePreviewImageId() {
        return R.id.youtube_preview;
    }

    @Override
    protected int getYoutubeStartButtonId() {
        return R.id.youtube_start;
    }

    @Override
    public int getContentViewId() {
        return R.layout.tourist_details;
    }

    /**
     * Zero and false here mean there is no top image height for action bar animation and the
     * action bar is not hidden on this screen.
     */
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
        return true;
    }
}
