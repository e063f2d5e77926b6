/*
 * Shows one sponsor's detail screen. It loads the sponsor record, its tags and its locations from
 * the local database on a background task, then builds icon-and-text rows, a strip of social
 * icons, an optional video block and a sticky bar with brochure and share buttons. onCreate reads
 * config and finds the views, then starts InitDataTask, which runs initData off the main thread
 * and setData on it. The two share the string fields, and setData treats an empty field as a row
 * to hide. One click listener handles every interactive view by its id. When a returning activity
 * reports changed or removed data, onPerformDiffUpdatedResult checks the sponsor again and either
 * reloads the screen or closes it with a removed result.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SponsorDetailsActivity extends DetailsYouTubeActivity {

    /**
     * Intent extra key; when true, the recheck query in onPerformDiffUpdatedResult groups by
     * "S._id" instead of "_id".
     */
    public static final String GROUP_BY = "group_by";

    /**
     * Request code for SelectLocationActivity; onActivityResult matches it to open the floor map
     * for the location the user picked.
     */
    private static final int REQUEST_SELECT_LOCATION_FOR_FLOORMAP = 1854;

    /**
     * Sponsor id from the "id" extra, read in initData and reused by the recheck query.
     */
    private int id;
    private SponsorModel model;

    private ViewGroup itemsContainer;
    private ViewGroup stickyContainer;
    private ImageView image;
    private TextView titleView;
    private LinearLayout header;
    private TextView fullInfoView;
    private ImageView fullDescriptionArrow;
    private LayoutInflater inflater;
    private int interactiveTextColor;
    private int baseMarginHalf;

    /**
     * True when the sponsor's image id equals the configured default sponsor image id; setData
     * then hides the image view instead of loading it.
     */
    private boolean isDefaultImage;

    /**
     * The fields from here to locations are filled by initData on the background thread and read
     * by setData and the click listener; null or empty means the matching row or button is not
     * shown.
     */
    private String title;
    private String phone;
    private String callPhone;
    private String email;
    private String webSite;
    private String address;
    private String contactPerson;
    private String facebook;
    private String twitter;
    private String tags;
    private String linkedIn;
    private String fullInfo;
    private String youtube;
    private String brochureLink;
    private String locations;

    /**
     * False while the description is collapsed to five lines; toggled by the arrow click.
     */
    private boolean fullInfoOpen = false;

    /**
     * Set in InitDataTask.onPreExecute and cleared by onBackPressed, so a load that finishes after
     * the user leaves does not call setData.
     */
    private boolean initDataRun = false;

    private InitDataTask initDataTask = null;
    private boolean fromSearchByTag = false;
    /**
     * Distinct ids of all location rows for this sponsor, rebuilt by generateLocations.
     */
    private HashSet<Integer> locationIDs = new HashSet<Integer>();
    /**
     * Number of location rows flagged fictive; compared with locationIDs.size() to decide whether
     * the locations row can open a floor map.
     */
    private int fictiveLocations = 0;
    /**
     * Id of the last non-fictive location row read; opened directly when it is the only
     * non-fictive one.
     */
    private int notFictiveLocation = 0;
    private boolean filterMode;
    private boolean isGroupByLocation;
    /**
     * Taken from the config row; controls whether the share button and its separator are added.
     */
    private boolean shareEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty "title" extra wins; otherwise the look-and-feel title for module 6 is used.
        String title = getIntent().getStringExtra("title");
        // The helper is acquired and released in finally; every database use in this class follows
        // this pattern.
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {
            // Reads the config row stored with id 0.
            ConfigModel configModel = dataHelper.getConfigDAO().queryForId(0);
            shareEnabled = configModel.isSharingEnabled();
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(6, dataHelper) : title);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
        ViewUtils.setDetailsHeaderImage(this, findViewById(R.id.header));

        itemsContainer = (ViewGroup) findViewById(R.id.items_container);
        stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
        titleView = (TextView) findViewById(R.id.title);
        image = (ImageView) findViewById(R.id.image);
        // The title's parent is kept because its height is reported by
        // getTopImageHeightForAbAnimation.
        header = (LinearLayout) titleView.getParent();
        fullInfoView = (TextView) findViewById(R.id.full_description_text_view);
        fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
        fullDescriptionArrow.setOnClickListener(onClickListener);

        inflater = LayoutInflater.from(this);

        // The load starts only after every view is found, because onPostExecute calls setData,
        // which writes into them.
        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag makes a pending InitDataTask skip setData; it is cleared only when a
        // task was created.
        if (initDataTask != null)
            this.initDataRun = false;

        super.onBackPressed();
    }

    /**
     * Runs on the background thread from InitDataTask.doInBackground. It reads the intent extras,
     * loads the sponsor and copies its fields into the activity.
     */
    private void initData() {
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            Bundle bundle = getIntent().getExtras();
            id = bundle.getInt("id");
            this.filterMode = bundle.getBoolean("filter_mode", false);
            this.isGroupByLocation = bundle.getBoolean(GROUP_BY, false);
            this.fromSearchByTag = bundle.getBoolean("from_search_by_tag", false);
            model = helper.getSponsorsDAO().queryForId(id);
            baseMarginHalf = (int) getResources().getDimension(R.dimen.base_margin_half);
            interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
            // The phone is trimmed and then cleaned by ViewUtils.clearNumber; the cleaned value is
            // both displayed and dialed.
            phone = ViewUtils.clearNumber(model.getPhone().trim());
            callPhone = model.getCellPhone();
            webSite = model.getWebsite().replaceAll("https?://", "");
            address = model.getPostAddress();
            contactPerson = model.getContactPerson();
            // Tags for action type 6 in the current language, as one string for the tags row.
            tags = helper.getPreparedQueries().getTagsListForDetails(Global.currentLanguage, model.getId(), 6, false);
            email = model.getEmail();
            twitter = model.getTwitter();
            facebook = model.getFacebook();
            linkedIn = model.getLinkedInUrl();
            fullInfo = model.getFullDescription();
            title = model.getTitle();
            // Besides the display text, this fills locationIDs and the fictive counters used by
            // setData and the click listener.
            locations = generateLocations();
            youtube = model.getYoutube();
            brochureLink = model.getBrochureLink();
            isDefaultImage = getConfig().getImagesDefaultSponsorsId() == model.getImageId();
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Runs on the main thread from InitDataTask.onPostExecute. Both containers are cleared first,
     * so a reload after a diff update does not duplicate rows.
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

        // The text is made invisible and its collapse is posted, so the line count is measured
        // after layout and a long text never shows uncollapsed. For example, 8 lines are capped at
        // 5 and show the down arrow, while 3 lines are shown in full with no arrow.
        if (isVisible(fullInfo)) {
            // Collapse long descriptions once the text has been laid out
            fullInfoView.post(new Runnable() {
                @Override
                public void run() {
                    if (fullInfoView.getLineCount() > 5) {
                        fullInfoView.setMaxLines(5);
                        fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
                        fullDescriptionArrow.setVisibility(View.VISIBLE);
                    }
                    ((View) fullInfoView.getParent()).setBackgroundColor(getResources().getColor(R.color.white));
                    fullInfoView.setVisibility(View.VISIBLE);
                }
            });
            fullInfoView.setVisibility(View.INVISIBLE);
            fullInfoView.setText(fullInfo);
            ViewUtils.setWebUrlPattern(fullInfoView);
            fullInfoView.setLinkTextColor(interactiveTextColor);
        }

        // A full divider opens the group when any of its four rows will appear.
        if (isVisible(locations) || isVisible(webSite) || isVisible(phone) || isVisible(address)) {
            addDivider(true);
        }
        // The last argument adds a thin divider only if a later row in the same group is visible.
        // Location text is tinted as interactive unless every location row is fictive; its
        // listener is attached either way.
        initDetailsButton(locations, R.id.locations, locationIDs.size() != fictiveLocations ? true : false, R.drawable.ic_map, onClickListener, isVisible(webSite) || isVisible(phone) || isVisible(address));
        initDetailsButton(webSite, R.id.website, true, R.drawable.ic_web, onClickListener, isVisible(phone) || isVisible(address));
        initDetailsButton(phone, R.id.telephone, true, R.drawable.ic_phone, onClickListener, isVisible(address));
        // The address is shown as plain black text with no click action.
        initDetailsButton(address, View.NO_ID, false, R.drawable.ic_address, null, false);

        // Each group below gets its own full divider only when one of its rows is visible.
        if (isVisible(contactPerson) || isVisible(callPhone)) {
            addDivider(true);
        }
        initDetailsButton(contactPerson, View.NO_ID, false, R.drawable.ic_person, null, isVisible(callPhone));
        initDetailsButton(callPhone, R.id.mobile, true, R.drawable.ic_mobile, onClickListener, false);

        if (isVisible(tags)) {
            addDivider(true);
            initDetailsButton(tags, View.NO_ID, false, R.drawable.ic_tags, null, false);
        }

        if (isVisible(email) || isVisible(linkedIn) || isVisible(twitter) || isVisible(facebook)) {
            addDivider(true);
            createSocials();
        }

        if (isVisible(youtube)) {
            addDivider(true);
            itemsContainer.addView(inflater.inflate(R.layout.youtube, itemsContainer, false));
            instantiateYoutube(youtube);
        }
        // A trailing full divider always ends the scroll content; the buttons go into the separate
        // sticky container.
        addDivider(true);
        createMoreInfoAndShare();
    }

    /**
     * Returns one line per location row, with no trailing newline. Lines read "floor, location"
     * when more than one floor exists, otherwise just the location. For example, with two floors
     * and rows Ground/Hall A and First/Hall B, the result is "Ground, Hall A\nFirst, Hall B". It
     * also rebuilds locationIDs and the fictive counters.
     */
    private String generateLocations() {
        StringBuilder builder = new StringBuilder();
        locationIDs.clear();
        // The counters are reset so that a reload after a diff update recounts from zero.
        fictiveLocations = 0;
        notFictiveLocation = 0;
        SQLiteDataHelper helper = getHelperInternal(this);
        Cursor c = null;
        try {
            long floorsCount = helper.getFloorsDAO().countOf();
            // Floor names add nothing when there is only one floor, so they are shown only when
            // the count is above one.
            boolean showFloorsNames = floorsCount > 1;
            String[] columns = new String[]{String.format("SLOC.%s", "localizedSponsorTitle"),
                    String.format("L.%s", "_id"), String.format("L.%s", "fictive"),
                    String.format("LLOC.%s", "localizedLocationTitle"),
                    String.format("FLOC.%s", "localizedFloorTitle")};
            c = helper.getPreparedQueries().getLocationsForSponsor(Global.currentLanguage, model.getId(), -1, true, columns);
            if (c.moveToFirst()) {
                do {
                    int locationId = c.getInt(c.getColumnIndex("_id"));
                    locationIDs.add(locationId);
                    int fict = c.getInt(c.getColumnIndex("fictive"));
                    if (fict == 1) {
                        fictiveLocations++;
                    } else {
                        notFictiveLocation = locationId;
                    }
                    if (showFloorsNames) {
                        String floor = c.getString(c.getColumnIndex("localizedFloorTitle"));
                        builder.append(floor).append(", ");
                    }
                    String location = c.getString(c.getColumnIndex("localizedLocationTitle"));
                    builder.append(location);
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
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return builder.toString();
    }

    /**
     * Builds one row of icons in a fixed order (email, LinkedIn, Twitter, Facebook), skipping any
     * empty value, and appends it to the items container.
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
     * The id routes the icon's click through the shared listener to the matching action.
     */
    private ImageView createSocial(int id, int image) {
        ImageView view = new ImageView(this);
        view.setId(id);
        view.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
        view.setImageResource(image);
        view.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * Builds the brochure button in the MODULE_DET_BROCHURE look-and-feel: an icon chosen for the
     * screen dpi, that module's font colour, and a masked selector built from its colour 1.
     */
    private Button createMoreInfo() {
        String looknFeelId = String.valueOf(LooknFeelModel.MODULE_DET_BROCHURE);
        Button button = new DrawableAlignedButton(this);
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            button.setCompoundDrawablesWithIntrinsicBounds(
                    LFUtils.getDrawableForImage(this,
                            helper.getPreparedQueries().getLooknFeelImage(looknFeelId, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this))), null, null, null);
            button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            button.setTextColor(LFUtils.getFontColor(helper, looknFeelId));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            LFUtils.setBgDrawable(button,
                    LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(looknFeelId, 1)));
            button.setId(R.id.more_info);
            button.setOnClickListener(onClickListener);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return button;
    }

    /**
     * Lays out the sticky bar. Buttons share weight 1 and so split the width equally, and the 2dp
     * separator is added only when both buttons are present. With a brochure and sharing on, the
     * bar is [more info][separator][share]; with neither, it is an empty bar with the share
     * module's background colour.
     */
    private void createMoreInfoAndShare() {
        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        if (isVisible(brochureLink)) {
            container.addView(createMoreInfo(), params);
            ImageView view = new ImageView(this);
            view.setBackgroundColor(getResources().getColor(R.color.background));
            if (shareEnabled) {
                container.addView(view, new LinearLayout.LayoutParams(LFUtils.getPixelsFromDp(this, 2), ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
        }

        if (shareEnabled)
            container.addView(createShare(), params);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            container.setBackgroundColor(helper.getPreparedQueries().getLooknFeelColor(String.valueOf(LooknFeelModel.MODULE_DET_SHARE), 1));
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        stickyContainer.addView(container);
    }

    /**
     * Builds the share button with the MODULE_DET_SHARE icon and selector, like createMoreInfo,
     * but with fixed text and a fixed text colour.
     */
    private Button createShare() {
        String looknFeelId = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
        Button button = new DrawableAlignedButton(this);
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            button.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this, helper.getPreparedQueries().getLooknFeelImage(looknFeelId, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this))), null, null, null);
            button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            button.setText(getString(R.string.button_share));
            button.setTextColor(getResources().getColor(R.color.share_text));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            LFUtils.setBgDrawable(button,
                    LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(looknFeelId, 1)));
            button.setId(R.id.share);
            button.setOnClickListener(onClickListener);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_LOCATION_FOR_FLOORMAP && resultCode == RESULT_OK) {
            // Uses -1 when the picker returned no selected id.
            int result = data.getIntExtra("selected_location_id", -1);
            ActivityUnits.openFloorMapActivity(this, result);
        }
        // Whatever the request code, a result flagged as updated or removed triggers a recheck of
        // this sponsor.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds one icon-and-text row to the items container, or nothing when data is empty. The text
     * view takes the given id only when it is not View.NO_ID, so the click listener can switch on
     * it. A thin divider follows the row when addDivider is true.
     */
    private void initDetailsButton(String data, int id, boolean isInteractive, int icon, View.OnClickListener listener, boolean addDivider) {
        if (TextUtils.isEmpty(data))
            return;
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
        ImageView image = (ImageView) container.findViewById(R.id.icon);
        image.setImageResource(icon);
        TextView text = (TextView) container.findViewById(R.id.text);
        text.setText(data);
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
     * True inflates the full-width divider with shadow that separates groups; false inflates the
     * plain divider used between rows of one group.
     */
    private void addDivider(boolean isAddDivider) {
        itemsContainer.addView(inflater.inflate(isAddDivider ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
    }

    /**
     * Null and "" count as hidden; a string of spaces counts as visible.
     */
    private boolean isVisible(String data) {
        return !TextUtils.isEmpty(data);
    }

    /**
     * Checks again in the background whether this sponsor should still be shown, then either
     * reloads the screen or marks it removed and closes.
     */
    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        diffUpdateRun = true;
        new AsyncTaskCompat<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                SQLiteDataHelper helper = getHelperInternal(SponsorDetailsActivity.this);
                Cursor c = null;
                try {
                    Set<Integer> ids = new HashSet<Integer>();
                    ids.add(id);

                    Set<Integer> checkedIds = null;
                    // When the screen was opened from a tag search, the tag ids checked there,
                    // taken from the intent, narrow the tag match.
                    if (fromSearchByTag) {
                        checkedIds = new HashSet<Integer>();
                        checkedIds.addAll(getIntent().getIntegerArrayListExtra("checked_tags_ids"));
                    }

                    // In filter mode, a sponsor with no matching tags for action type 6 is treated
                    // as removed, without querying for the sponsor itself.
                    if (filterMode && helper.getPreparedQueries().tagsByActionType(6, ids, checkedIds, 0, false,
                            Global.currentLanguage, !fromSearchByTag, false, false).isEmpty()) {
                        return false;
                    }
                    c = helper.getPreparedQueries().getSponsors(
                            Global.currentLanguage, ids, null, false, false, isGroupByLocation ? "S._id" : "_id");
                    // True when the sponsor query returns at least one row, meaning the sponsor
                    // still exists.
                    return c.getCount() == 0 ? false : true;
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Acts only while diffUpdateRun is still set.
                if (diffUpdateRun) {
                    if (result) {
                        initDataTask = null;
                        // A fresh task is needed because an AsyncTask runs at most once; setData
                        // clears the old rows before rebuilding.
                        initDataTask = new InitDataTask();
                        initDataTask.safeExecute();
                    } else {
                        // Marks the result as removed for the caller, then closes this screen.
                        setResultRemoved();
                        model = null;
                        finish();
                    }
                }
            }
        }.safeExecute();
    }

    /**
     * Loads the data in the background and fills the views on the main thread. It shows the
     * progress bar before loading and hides it only when setData runs.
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
        return header.getHeight();
    }

    @Override
    public int getContentViewId() {
        return R.layout.sponsor_details;
    }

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
    public boolean isHidingActionBar() {
        return true;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the view id set by initDetailsButton, createSocial, createMoreInfo and
            // createShare, or by the layout for the arrow.
            switch (v.getId()) {
                case R.id.telephone:
                    ActivityUnits.makeCall(SponsorDetailsActivity.this, phone);
                    break;
                case R.id.locations:
                    // Does nothing when every location row is fictive.
                    if (locationIDs.size() != fictiveLocations) {
                        ArrayList<Integer> ids = new ArrayList<Integer>(locationIDs.size());
                        ids.addAll(locationIDs);
                        // Exactly one non-fictive location opens its map directly. For example,
                        // ids {4, 7, 9} with 7 and 9 fictive give 3 - 2 = 1, so location 4 opens.
                        if (locationIDs.size() - fictiveLocations == 1) {
                            ActivityUnits.openFloorMapActivity(SponsorDetailsActivity.this, notFictiveLocation);
                        } else if (ids.size() == 1) {
                            ActivityUnits.openFloorMapActivity(SponsorDetailsActivity.this, ids.get(0));
                        } else if (ids.size() > 1) {
                            startActivityForResult(new Intent(SponsorDetailsActivity.this, SelectLocationActivity.class).putIntegerArrayListExtra("location_ids", ids), REQUEST_SELECT_LOCATION_FOR_FLOORMAP);
                        }
                    }
                    break;
                case R.id.mobile:
                    ActivityUnits.makeCall(SponsorDetailsActivity.this, callPhone);
                    break;
                case R.id.full_description_arrow:
                    // Switches between the five-line collapse and unlimited lines, swapping the
                    // arrow icon to match.
                    if (fullInfoOpen) {
                        fullInfoView.setMaxLines(5);
                        fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
                    } else {
                        fullInfoView.setMaxLines(Integer.MAX_VALUE);
                        fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_black));
                    }
                    fullInfoOpen = !fullInfoOpen;
                    break;
                case R.id.website:
                    ActivityUnits.goToWebSite(SponsorDetailsActivity.this, webSite);
                    break;
                case R.id.email:
                    ActivityUnits.writeEmail(SponsorDetailsActivity.this, email);
                    break;
                case R.id.twitter:
                    ActivityUnits.goToWebSite(SponsorDetailsActivity.this, twitter);
                    break;
                case R.id.facebook:
                    ActivityUnits.goToWebSite(SponsorDetailsActivity.this, facebook);
                    break;
                case R.id.linkedin:
                    ActivityUnits.goToWebSite(SponsorDetailsActivity.this, linkedIn);
                    break;
                case R.id.more_info:
                    ActivityUnits.goToWebSite(SponsorDetailsActivity.this, brochureLink);
                    break;
                case R.id.share:
                    // Uses the title twice and the stripped website. The other contact fields are
                    // taken straight from the model, so the phone is sent uncleaned.
                    ObjectToShare object = new ObjectToShare(title, fullInfo, webSite, title, model.getImage());
                    object.setEmail(model.getEmail());
                    object.setPhone(model.getPhone());
                    object.setAddress(model.getPostAddress());
                    object.setWebSite2(model.getWebsite2());
                    object.setWebSite3(model.getWebsite3());
                    startActivityForResult(new Intent(SponsorDetailsActivity.this, ShareActivity.class).putExtra("message_object", object), 0);
                    break;
            }
        }
    };
}
