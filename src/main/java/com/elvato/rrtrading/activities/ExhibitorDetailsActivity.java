/*
 * Shows the full details of one exhibitor, chosen by the integer "id" extra: contact rows, social
 * icons, description, YouTube preview and a favourite toggle. InitDataTask reads the model and
 * derived strings on a background thread in initData, then setData rebuilds both the scrolling
 * item list and the sticky favourites bar; a missing exhibitor closes the screen with a removed
 * result. generateLocations builds the locations text and counts fictive locations, which decide
 * whether the locations row opens a floor map directly or a picker. Favourite changes are stored
 * at once and reported back on the back press.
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.ArrayList;
import java.util.HashSet;

public class ExhibitorDetailsActivity extends DetailsYouTubeActivity {
    public static final String ARG_GROUP_BY = "group_by_locations";

    /**
     * Request code for SelectLocationActivity, matched in onActivityResult to open the chosen
     * floor map.
     */
    private static final int REQUEST_SELECT_LOCATION_FOR_FLOORMAP = 1854;

    private int id;
    private ExhibitorModel model;
    /**
     * Favourite state as loaded, compared with the current state when the user goes back.
     */
    private boolean isFavoriteFromStart;
    private boolean isDefaultImage;
    private boolean initDataRun = false;
    private InitDataTask initDataTask = null;

    private ViewGroup itemsContainer;
    private ViewGroup stickyContainer;
    private ImageView image;
    private TextView titleView;
    private DetailsWebView fullDescriptionWebView;
    private ImageView fullDescriptionArrow;
    private Button favoriteAdd, favoriteRemove;
    private LayoutInflater inflater;
    private int interactiveTextColor;
    private int baseMarginHalf;
    /**
     * Cap for the collapsed description height, about 6.9 text lines; with a 16 px text size it is
     * (int) 110.4 = 110 px.
     */
    private int maxFullInfoHeight;

    private String title;
    private String phone;
    private String email;
    private String webSite;
    private String address;
    private String facebook;
    private String twitter;
    private String linkedIn;
    private String fullInfo;
    private String youtube;
    private String locations;

    /**
     * Filled by generateLocations: all location ids, how many are fictive, and the id of the last
     * non-fictive one seen.
     */
    private HashSet<Integer> locationIDs = new HashSet<Integer>();
    private int fictiveLocations = 0;
    private int notFictiveLocation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // An empty or absent "title" extra falls back to the look-and-feel title of module 2.
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(2, helper) : title);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        ViewUtils.setDetailsHeaderImage(this, findViewById(R.id.header));

        itemsContainer = (ViewGroup) findViewById(R.id.items_container);
        stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
        titleView = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        fullDescriptionWebView = (DetailsWebView) findViewById(R.id.full_description_web_view);
        fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
        fullDescriptionArrow.setOnClickListener(onClickListener);

        inflater = LayoutInflater.from(this);

        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag makes a pending InitDataTask skip setData.
        if (initDataTask != null)
            initDataRun = false;
        if (model != null) {
            Intent intent = getResultIntent();
            if (intent == null) {
                intent = new Intent();
            }
            // The exhibitor lists reload when the favourite state differs from the one loaded.
            intent.putExtra("favorite_is_changed", isFavoriteFromStart != model.isFavorite());
            // The extras are merged into any existing result intent rather than replacing it.
            setResult(10001, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_LOCATION_FOR_FLOORMAP && resultCode == RESULT_OK) {
            // The picked location's floor map opens; a missing extra gives -1.
            ActivityUnits.openFloorMapActivity(this, data.getIntExtra("selected_location_id", -1));
        }
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // The exhibitor is read again; InitDataTask closes the screen when it no longer exists.
        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    private void initData() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // Read from the extras, so a missing "id" gives 0 and a missing extras bundle throws.
            id = getIntent().getExtras().getInt("id");
            model = helper.getExhibitorsDAO().queryForId(id);
            if (model == null) {
                // Returning here leaves model null, which InitDataTask treats as a removed
                // exhibitor.
                return;
            }
            isFavoriteFromStart = model.isFavorite();
            baseMarginHalf = (int) getResources().getDimension(R.dimen.base_margin_half);
            maxFullInfoHeight = (int) (6.9 * getResources().getDimension(R.dimen.default_text_size));
            interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
            title = model.getTitle();
            phone = model.getPhone();
            email = model.getEmail();
            webSite = TextUtils.isEmpty(model.getWebSite()) ? null : model.getWebSite().replaceAll("https?://", "");
            address = model.getAddress();
            facebook = model.getFacebook();
            twitter = model.getTwitter();
            linkedIn = model.getLinkedInUrl();
            fullInfo = model.getFullInfo();
            youtube = model.getYoutube();
            locations = generateLocations(helper);
            // The image is hidden when the exhibitor uses the configured default exhibitor image.
            isDefaultImage = getConfig().getImagesDefaultExhibitorsId() == model.getImageId();
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    private void setData() {
        // Both containers are cleared so a reload after a diff update does not duplicate rows or
        // the favourites bar.
        itemsContainer.removeAllViews();
        stickyContainer.removeAllViews();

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

        if (isVisible(youtube)) {
            instantiateYoutube(youtube);
        } else {
            hideYoutube();
        }

        // One full divider opens the location/website/phone/address block only when at least one
        // of those rows will appear.
        if (isVisible(locations) || isVisible(webSite) || isVisible(phone) || isVisible(address)) {
            addDivider(true);
        }
        // The locations row is interactive only when at least one location is not fictive.
        initDetailsButton(locations, R.id.locations, locationIDs.size() != fictiveLocations, R.drawable.ic_map, onClickListener, isVisible(webSite) || isVisible(phone) || isVisible(address));
        // Each row's divider flag is true only if a later row in the block will show. Example:
        // with only website and address, website gets a thin divider, phone is skipped, and
        // address gets none.
        initDetailsButton(webSite, R.id.website, true, R.drawable.ic_web, onClickListener, isVisible(phone) || isVisible(address));
        initDetailsButton(phone, R.id.telephone, true, R.drawable.ic_phone, onClickListener, isVisible(address));
        // The address is the map pin when the exhibitor has coordinates.
        boolean onMap = ViewUtils.isCoordinatesValid(model.getLatitude(), model.getLongitude());
        // Without valid coordinates the address is plain black text with no click listener.
        initDetailsButton(address, R.id.address, onMap, R.drawable.ic_address, onMap ? onClickListener : null, false);

        // Social icons get their own section, only when at least one link exists.
        if (isVisible(email) || isVisible(linkedIn) || isVisible(twitter) || isVisible(facebook)) {
            addDivider(true);
            createSocials();
        }

        addDivider(true);
        // The favourites bar goes into the sticky container, not the item list.
        createFavorites();
    }

    /**
     * Fills locationIDs, fictiveLocations and notFictiveLocation, and returns one location per
     * line, prefixed with its floor when there is more than one floor.
     */
    private String generateLocations(SQLiteDataHelper helper) {
        StringBuilder builder = new StringBuilder();
        locationIDs.clear();
        fictiveLocations = 0;
        notFictiveLocation = 0;
        Cursor c = null;
        try {
            // Floor names are prefixed only when the database holds more than one floor.
            boolean showFloorsNames = helper.getFloorsDAO().countOf() > 1;
            // The columns are qualified with table aliases for the query but read back by their
            // bare names from the cursor.
            String[] columns = new String[]{String.format("L.%s", "_id"), String.format("L.%s", "fictive"),
                    String.format("LLOC.%s", "localizedLocationTitle"),
                    String.format("FLOC.%s", "localizedFloorTitle")};
            c = helper.getPreparedQueries().getLocationsForExhibitor(Global.currentLanguage, model.getId(), -1, true, columns);
            if (c.moveToFirst()) {
                do {
                    int locationId = c.getInt(c.getColumnIndex("_id"));
                    locationIDs.add(locationId);
                    // A fictive value of 1 counts the location as fictive; any other value makes
                    // it the current non-fictive id.
                    if (c.getInt(c.getColumnIndex("fictive")) == 1) {
                        fictiveLocations++;
                    } else {
                        notFictiveLocation = locationId;
                    }
                    if (showFloorsNames) {
                        builder.append(c.getString(c.getColumnIndex("localizedFloorTitle"))).append(", ");
                    }
                    builder.append(c.getString(c.getColumnIndex("localizedLocationTitle")));
                    // Entries are separated by newlines with none after the last. Example: two
                    // rows on floors "A" and "B" give "A, Hall 1\nB, Hall 2".
                    if (!c.isLast())
                        builder.append("\n");
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return builder.toString();
    }

    private void initWebView() {
        fullDescriptionWebView.setInteractiveTextColor(interactiveTextColor);
        ((View) fullDescriptionWebView.getParent()).setVisibility(View.VISIBLE);
        // The description height is known only after layout, so the cap check runs in a global
        // layout listener.
        fullDescriptionWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Waits for the first nonzero height, caps a tall description and shows the arrow.
                if (fullDescriptionWebView.getHeight() > 0) {
                    if (fullDescriptionWebView.getHeight() > maxFullInfoHeight) {
                        // Capping fixes the height at maxFullInfoHeight, and the down arrow shows
                        // that more text is hidden.
                        fullDescriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxFullInfoHeight));
                        fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
                        fullDescriptionArrow.setVisibility(View.VISIBLE);
                    }
                    // The listener removes itself after its first nonzero-height pass, so later
                    // relayouts, including the one the cap causes, do not re-run it; the older
                    // method name is used before API 16.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fullDescriptionWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        fullDescriptionWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
        fullDescriptionWebView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), fullInfo, "text/html", "utf-8", null);
    }

    /**
     * Builds one horizontal row of icon buttons, adding only those whose link or address is
     * present.
     */
    private void createSocials() {
        LinearLayout container = new LinearLayout(this);
        container.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
        container.setBackgroundColor(getResources().getColor(R.color.white));

        if (isVisible(email)) {
            container.addView(createSocial(R.id.email, R.drawable.ic_details_email));
        }
        if (isVisible(linkedIn)) {
            container.addView(createSocial(R.id.linkedin, R.drawable.ic_details_linkedin));
        }
        if (isVisible(twitter)) {
            container.addView(createSocial(R.id.twitter, R.drawable.ic_details_twitter));
        }
        if (isVisible(facebook)) {
            container.addView(createSocial(R.id.facebook, R.drawable.ic_details_facebook));
        }
        itemsContainer.addView(container);
    }

    /**
     * The given id is what the shared onClickListener dispatches on.
     */
    private ImageView createSocial(int id, int image) {
        ImageView view = new ImageView(this);
        view.setId(id);
        view.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
        view.setImageResource(image);
        view.setOnClickListener(onClickListener);
        return view;
    }

    private void createFavorites() {
        LinearLayout container = new LinearLayout(this);
        // Both buttons share weight 1, but one of them is always GONE, so the visible one fills
        // the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        favoriteAdd = createFavorite(true);
        favoriteRemove = createFavorite(false);
        container.addView(favoriteAdd, params);
        container.addView(favoriteRemove, params);
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // The bar's background is the look-and-feel colour of the favourites detail module.
            container.setBackgroundColor(helper.getPreparedQueries().getLooknFeelColor(String.valueOf(LooknFeelModel.MODULE_DET_FAV), 1));
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        updateFavoritesButtons();
        stickyContainer.addView(container);
    }

    private Button createFavorite(boolean isAdd) {
        String looknFeelId = String.valueOf(LooknFeelModel.MODULE_DET_FAV);
        Button button = new DrawableAlignedButton(this);
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            button.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this,
                    helper.getPreparedQueries().getLooknFeelImage(looknFeelId, isAdd ? LooknFeelImage.TYPE_MAIN_IMAGE : LooknFeelImage.TYPE_ADDITIONAL_IMAGE, LFUtils.getScreenDpi(this))), null, null, null);
            button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            button.setText(getString(isAdd ? R.string.button_favorite_add : R.string.button_favorite));
            button.setTextColor(getResources().getColor(isAdd ? R.color.favorite_add_text : R.color.favorite_delete_text));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            if (isAdd) {
                // The add button's background is a selector built from the look-and-feel colour;
                // the remove button uses a fixed colour.
                LFUtils.setBgDrawable(button, LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(looknFeelId, 1)));
            } else {
                button.setBackgroundColor(getResources().getColor(R.color.favorite_delete));
            }
            button.setId(isAdd ? R.id.favorite_add : R.id.favorite_remove);
            button.setOnClickListener(onClickListener);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return button;
    }

    /**
     * Exactly one of the two buttons is visible, chosen by the model's current favourite flag.
     */
    private void updateFavoritesButtons() {
        favoriteAdd.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
        favoriteRemove.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the new flag at once through the DAO, then swaps the buttons. isFavoriteFromStart
     * stays unchanged, so toggling twice reports no change on back.
     */
    private void setFavorite(boolean favorite) {
        model.setFavorite(favorite);
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            helper.getExhibitorsDAO().update(model);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        updateFavoritesButtons();
    }

    private void initDetailsButton(String data, int id, boolean isInteractive, int icon, View.OnClickListener listener, boolean addDivider) {
        if (TextUtils.isEmpty(data))
            return;
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
        ((ImageView) container.findViewById(R.id.icon)).setImageResource(icon);
        TextView text = (TextView) container.findViewById(R.id.text);
        text.setText(data);
        // View.NO_ID keeps the layout's own id on the text view.
        if (id != View.NO_ID)
            text.setId(id);
        if (listener != null) {
            text.setOnClickListener(listener);
        }
        if (isInteractive) {
            text.setTextColor(interactiveTextColor);
            text.setLinkTextColor(interactiveTextColor);
        } else {
            text.setTextColor(getResources().getColor(R.color.black));
        }
        itemsContainer.addView(container);
        if (addDivider) {
            addDivider(false);
        }
    }

    /**
     * true picks the shadowed section divider, false the thin divider between rows.
     */
    private void addDivider(boolean isAddDivider) {
        itemsContainer.addView(inflater.inflate(isAddDivider ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
    }

    private boolean isVisible(String data) {
        return !TextUtils.isEmpty(data);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.telephone:
                    ActivityUnits.makeCall(ExhibitorDetailsActivity.this, phone);
                    break;
                case R.id.website:
                    ActivityUnits.goToWebSite(ExhibitorDetailsActivity.this, webSite);
                    break;
                case R.id.email:
                    ActivityUnits.writeEmail(ExhibitorDetailsActivity.this, email);
                    break;
                case R.id.linkedin:
                    ActivityUnits.goToWebSite(ExhibitorDetailsActivity.this, linkedIn);
                    break;
                case R.id.twitter:
                    ActivityUnits.goToWebSite(ExhibitorDetailsActivity.this, twitter);
                    break;
                case R.id.facebook:
                    ActivityUnits.goToWebSite(ExhibitorDetailsActivity.this, facebook);
                    break;
                case R.id.address:
                    ActivityUnits.goToMap(ExhibitorDetailsActivity.this, model.getLatitude(), model.getLongitude(), title);
                    break;
                case R.id.locations:
                    // A single non-fictive location opens its floor map; several ask which one.
                    if (locationIDs.size() != fictiveLocations) {
                        // The picker receives every location id, fictive ones included.
                        ArrayList<Integer> ids = new ArrayList<Integer>(locationIDs);
                        // Example: three locations with two fictive give 3 - 2 = 1, so the floor
                        // map opens for the one non-fictive id.
                        if (locationIDs.size() - fictiveLocations == 1) {
                            ActivityUnits.openFloorMapActivity(ExhibitorDetailsActivity.this, notFictiveLocation);
                        } else {
                            // The picked id comes back through onActivityResult under
                            // REQUEST_SELECT_LOCATION_FOR_FLOORMAP.
                            startActivityForResult(new Intent(ExhibitorDetailsActivity.this, SelectLocationActivity.class).putIntegerArrayListExtra("location_ids", ids), REQUEST_SELECT_LOCATION_FOR_FLOORMAP);
                        }
                    }
                    break;
                case R.id.favorite_add:
                    setFavorite(true);
                    break;
                case R.id.favorite_remove:
                    setFavorite(false);
                    break;
                case R.id.full_description_arrow:
                    // The height from before the toggle decides: a capped view expands, a full one
                    // collapses to the cap.
                    fullDescriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            fullDescriptionWebView.getHeight() > maxFullInfoHeight ? maxFullInfoHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
                    fullDescriptionArrow.setImageDrawable(getResources().getDrawable(
                            fullDescriptionWebView.getHeight() > maxFullInfoHeight ? R.drawable.ic_arrow_down_black : R.drawable.ic_arrow_up_black));
                    break;
            }
        }
    };

    /**
     * onPreExecute sets initDataRun and shows progress, doInBackground runs initData, and
     * onPostExecute acts only while the flag is still set.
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
                // Progress is hidden before the null check, so it is cleared both when the screen
                // closes and when it is filled.
                updateProgressBarVisibility(false);
                if (model == null) {
                    // A null model means the exhibitor is gone, so the caller gets a removed
                    // result and this screen closes.
                    setResultRemoved();
                    finish();
                } else {
                    setData();
                }
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.exhibitor_details;
    }

    /**
     * Supplies the scroll and YouTube view ids from this activity's exhibitor_details layout.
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
    protected int getYoutubeStartButtonId() {
        return R.id.youtube_start;
    }

    @Override
    protected int getYoutubePreviewImageId() {
        return R.id.youtube_preview;
    }

    @Override
    public boolean isHidingActionBar() {
        return true;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }
}
