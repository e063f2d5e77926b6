/*
 * Shows the details screen for one event and builds its views in code. onCreate reads the event id
 * from the intent and loads the matching ContentPageModel through getModel. InitDataTask then runs
 * initData off the UI thread to read the EventModel and copy the model's fields, and setData runs
 * on the UI thread to build rows into itemsContainer and the share bar into stickyContainer.
 * Clicks go through two listeners: one switches on view ids and the other reads tags stored on
 * module buttons. The notification badge is refreshed on resume and on a custom broadcast, and
 * each database access takes the helper and releases it in a finally block.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.tasks.DeleteEventTask;
import com.elvato.rrtrading.tasks.RegisterEventNotifications;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.BadgeView;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.List;

public class EventDetailsActivity extends BaseActivity {

    /**
     * Title of the event's location, set by getFloor; null hides the location row.
     */
    private String locations;
    private String title;
    /**
     * Scrolling list that setData empties and refills on every run, so a reload never duplicates
     * rows.
     */
    private ViewGroup itemsContainer;
    /**
     * Holds the share bar, kept apart from the scrolling items.
     */
    private ViewGroup stickyContainer;
    private TextView titleView;
    private ImageView image;
    /**
     * HTML body of the page, shown in the web view and also used as the calendar description and
     * the share text.
     */
    private String fullInfo;
    /**
     * PDF link of the page, used only when building the share object.
     */
    private String moreInfoUrl;
    private String registrationUrl;
    /**
     * Read from the intent with a default of 0; getModel treats 0 as no event and the screen
     * closes.
     */
    private int eventId;
    /**
     * Half the base margin in pixels, used as padding; module buttons use twice this value
     * horizontally.
     */
    private int baseMarginHalf;
    /**
     * True when the page's image id equals the configured default image id, in which case the
     * header image is hidden.
     */
    private boolean isDefaultImage;
    private boolean shareEnabled;
    private ContentPageModel model;
    /**
     * Look-and-feel color for clickable detail rows and links in the description.
     */
    private int interactiveTextColor;
    private LayoutInflater inflater;
    private String date;
    private String webSite;
    private String email;
    private String twitter;
    private String facebook;
    private String linkedIn;
    private String contactPerson;
    private String phone;
    private String price;
    /**
     * Id from ensureSelfUserExist; -1 hides the registration button.
     */
    private int currentUserId;
    /**
     * Replaced with a new task on each reload, because an AsyncTask instance can be executed only
     * once.
     */
    private InitDataTask initDataTask = null;
    /**
     * Checked in InitDataTask.onPostExecute; when false the finished task builds no views.
     */
    private boolean initDataRun = false;
    private DetailsWebView fullDescriptionWebView;
    /**
     * Stays null until createMessagesButton runs, and updateNotificationBadge does nothing while
     * it is null.
     */
    private BadgeView notificationsBadge;
    private EventModel eventModel;
    /**
     * White is the marker for "no custom color": module buttons keep their selector background
     * unless this differs from white.
     */
    private int buttonsColor = Color.WHITE;
    /**
     * Copied from the event in initData so the delete flow can unregister notifications for this
     * code.
     */
    private String eventCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isResultUpdated(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The helper is taken and released within the background call, so it is never held
                // across threads.
                SQLiteDataHelper helper = OpenHelperManager.getHelper(EventDetailsActivity.this, SQLiteDataHelper.class);
                try {
                    return helper.getPreparedQueries().isEventAvailable(Global.currentLanguage, eventId);
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (diffUpdateRun) {
                    if (result) {
                        // The new task reads every field again and setData clears both containers,
                        // so the rebuilt screen matches the updated data.
                        initDataTask = null;
                        initDataTask = new InitDataTask();
                        initDataTask.safeExecute();
                    } else {
                        // Tells the caller the event is gone before closing this screen.
                        setResultRemoved();
                        finish();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notificationsBroadcast != null) {
            unregisterReceiver(notificationsBroadcast);
        }
    }

    /**
     * Registered at the end of onCreate for a custom action built from the activity; each
     * broadcast refreshes the badge count.
     */
    private BroadcastReceiver notificationsBroadcast;

    @Override
    protected void onResume() {
        super.onResume();
        updateNotificationBadge();
    }

    @Override
    public void onBackPressed() {
        if (initDataTask != null) {
            initDataRun = false;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // Sharing is enabled by the config row with id 0; when false, setData adds no share
            // bar.
            shareEnabled = helper.getConfigDAO().queryForId(0).isSharingEnabled();

            String title = getIntent().getStringExtra("title");
            // Uses the title passed in the intent, or falls back to a look-and-feel title from the
            // database when the extra is missing or empty.
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(27, helper) : title);

            currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
            itemsContainer = (ViewGroup) findViewById(R.id.items_container);
            stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);
            titleView = (TextView) findViewById(R.id.title);
            image = (ImageView) findViewById(R.id.image);
            inflater = LayoutInflater.from(this);
            eventId = getIntent().getIntExtra("event_id", 0);

        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        // Called after the helper above is released, because getModel takes and releases its own.
        boolean modelExist = getModel();
        if (!modelExist) {
            Toast.makeText(this, R.string.nothing_to_show, Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }

        initDataTask = new InitDataTask();
        initDataTask.safeExecute();

        notificationsBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotificationBadge();
            }
        };
        registerReceiver(notificationsBroadcast, new IntentFilter(ActivityUnits.buildCustomIntentAction(this, "notifications_broadcast")));
    }

    /**
     * Splits the database reads, which run in the background through initData, from view building
     * in setData, which runs on the UI thread once loading ends.
     */
    private class InitDataTask extends AsyncTaskCompat<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before background work. onBackPressed clears it to cancel the
            // view update.
            initDataRun = true;
            // The progress bar is hidden again only when the result is applied; a cancelled run
            // leaves it as it was.
            updateProgressBarVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (initDataRun) {
                setData();
                updateProgressBarVisibility(false);
            }
        }
    }

    private void initData() {
        // Runs on a background thread and only reads data into fields; no views are touched here.
        SQLiteDataHelper helper = getHelperInternal(this);

        try {
            // Takes the first event row whose _id equals eventId.
            eventModel = helper.getEventsDAO().queryForEq("_id", eventId).get(0);
            eventCode = eventModel.getCode();
            interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        baseMarginHalf = (int) getResources().getDimension(R.dimen.base_margin_half);
        // The phone number is trimmed and passed through clearNumber before it is shown and
        // dialed.
        phone = ViewUtils.clearNumber(model.getPhone().trim());
        webSite = model.getWebSite().replaceAll("https?://", "");
        contactPerson = model.getContactPerson();
        registrationUrl = eventModel.getRegistrationUrl();
        email = model.getEmail();
        twitter = model.getTwitter();
        facebook = model.getFacebook();
        linkedIn = model.getLinkedIn();
        fullInfo = model.getContent();
        // An invalid color string makes parseColor throw; the exception is logged and buttonsColor
        // keeps its earlier value, white on the first run.
        try {
            buttonsColor = Color.parseColor(model.getButtonsColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        price = model.getPrice();
        // The date text is formatted in the events time zone from the config.
        date = model.getDate(getConfig().getEventsTimeZone());
        title = model.getTitle();
        locations = getFloor();
        moreInfoUrl = model.getPdfUrl();
        isDefaultImage = getConfig().getImagesDefaultContentPageId() == model.getImageId();
    }

    private void setData() {
        // Both containers are cleared first because setData runs again after every diff update.
        itemsContainer.removeAllViews();
        stickyContainer.removeAllViews();

        // Views are added in a fixed order: title, header image, description, module buttons,
        // detail rows, socials, registration, delete, and finally the share bar in the sticky
        // container.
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

        createModuleButtons();

        // A full divider separates the module buttons from the detail rows, but only when at least
        // one detail row will be shown.
        if (isVisible(contactPerson) || isVisible(date) || isVisible(price) || isVisible(locations) || isVisible(phone) || isVisible(webSite)) {
            addDivider(true);
        }
        // Each row's last argument is true only when a later row is visible, so thin dividers
        // appear only between rows. For example, with only date and phone set, the date row gets a
        // divider because phone is visible, and the phone row gets none because website is empty.
        initDetailsButton(contactPerson, -1, false, R.drawable.ic_person, null, isVisible(date) || isVisible(price) || isVisible(locations) || isVisible(webSite) || isVisible(phone));
        // The date is colored and tappable only when both start and end times exist, since the
        // calendar entry needs both.
        initDetailsButton(date, R.id.date, model.getStartTime() != null && model.getEndTime() != null, R.drawable.ic_date, model.getStartTime() != null && model.getEndTime() != null ? onClickListener : null, isVisible(price) || isVisible(locations) || isVisible(webSite) || isVisible(phone));
        initDetailsButton(price, -1, false, R.drawable.ic_price, null, isVisible(locations) || isVisible(webSite) || isVisible(phone));
        // A fictive location is shown as plain text with no click handler, so it never opens the
        // floor map.
        boolean isVirtualLocation = model.getLocation() != null && model.getLocation().isFictive();
        initDetailsButton(locations, R.id.locations, !isVirtualLocation, R.drawable.ic_map, !isVirtualLocation ? onClickListener : null, isVisible(webSite) || isVisible(phone));
        initDetailsButton(phone, R.id.telephone, true, R.drawable.ic_phone, onClickListener, isVisible(webSite));
        initDetailsButton(webSite, R.id.website, true, R.drawable.ic_web, onClickListener, false);
        if (isVisible(email) || isVisible(linkedIn) || isVisible(twitter) || isVisible(facebook)) {
            addDivider(true);
            createSocials();
        }
        if (isVisible(registrationUrl) && currentUserId != -1) {
            addDivider(true);
            createRegistrationButton();
        }
        // The delete button is always added, after the optional socials and registration sections.
        addDivider(true);
        createDeleteEvent();
        // The share bar goes into the sticky container rather than the scrolling list.
        if (shareEnabled) {
            addDivider(true);
            createShareView();
        }
    }

    private void createSocials() {
        // Lays the social icons out in one row; each icon's id is matched by onClickListener to
        // open the right address.
        LinearLayout socialsContainer = new LinearLayout(this);
        socialsContainer.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
        socialsContainer.setBackgroundColor(getResources().getColor(R.color.white));

        if (isVisible(email)) {
            socialsContainer.addView(createSocial(R.id.email, R.drawable.ic_details_email));
        }
        if (isVisible(linkedIn)) {
            socialsContainer.addView(createSocial(R.id.linkedin, R.drawable.ic_details_linkedin));
        }
        if (isVisible(twitter)) {
            socialsContainer.addView(createSocial(R.id.twitter, R.drawable.ic_details_twitter));
        }
        if (isVisible(facebook)) {
            socialsContainer.addView(createSocial(R.id.facebook, R.drawable.ic_details_facebook));
        }
        itemsContainer.addView(socialsContainer);
    }

    private ImageView createSocial(int id, int icon) {
        // The id given here selects the branch in onClickListener, so it must be one of the ids
        // handled there.
        ImageView view = new ImageView(this);
        view.setId(id);
        view.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
        view.setImageResource(icon);
        view.setOnClickListener(onClickListener);
        return view;
    }

    private String getFloor() {
        // Returns the location's title, not its floor, and only when a location exists, has a
        // floor and is visible; otherwise it returns null, which hides the row.
        return model.getLocation() != null && model.getLocation().getFloor() != null && model.getLocation().isVisible() ? model.getLocation().getTitle() : null;
    }

    private void createShareView() {
        LinearLayout ll = new LinearLayout(this);
        // Full width with weight 1 lets the share button fill the bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);

        ll.addView(createShare(), layoutParams);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            SQLiteDataHelper.PreparedQueries looknFeel = helper.getPreparedQueries();
            // Bar background comes from the look-and-feel color for the share module.
            ll.setBackgroundColor(looknFeel.getLooknFeelColor(String.valueOf(LooknFeelModel.MODULE_DET_SHARE), 1));
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        stickyContainer.addView(ll);
    }

    private void createRegistrationButton() {
        // Shown only when a registration URL exists and a user id is known; the click opens the
        // URL in WebViewActivity.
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

    private Button createShare() {
        // Icon and background come from the look-and-feel data for the share module, with the icon
        // chosen by the screen's dpi.
        String shareId = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
        Button btn = new DrawableAlignedButton(this);
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            SQLiteDataHelper.PreparedQueries looknFeel = helper.getPreparedQueries();
            btn.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this, looknFeel.getLooknFeelImage(shareId, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(this))), null, null, null);
            btn.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            btn.setText(getString(R.string.button_share));
            btn.setTextColor(getResources().getColor(R.color.share_text));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            // The background is a masked selector built from the share color, so the button shows
            // pressed states.
            LFUtils.setBgDrawable(btn, LFUtils.getMaskedSelector(looknFeel.getLooknFeelColor(shareId, 1)));
            btn.setId(R.id.share);
            btn.setOnClickListener(onClickListener);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return btn;
    }

    private void createDeleteEvent() {
        // The click is routed through onClickListener to deleteEvent, which asks for confirmation
        // before anything is removed.
        Button button = new DrawableAlignedButton(this);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_event, 0, 0, 0);
        button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
        button.setText(getString(R.string.event_remove));
        button.setTextColor(getResources().getColor(R.color.black));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
        LFUtils.setBgDrawable(button, getResources().getDrawable(R.drawable.networking_button));
        button.setId(R.id.delete_event);
        button.setOnClickListener(onClickListener);
        itemsContainer.addView(button);
    }

    private void createModuleButton(Drawable icon, String text, ContentListModel.ContentType actionType, String actionData) {
        // Each module button gets a full divider above it. The tags set below carry type, title
        // and content to onContentListClickListener, which opens the target from them.
        addDivider(true);
        Button btn = new Button(this);
        // On API 21 and above, a null state list animator removes the default Material elevation
        // change when the button is pressed.
        if (Build.VERSION.SDK_INT >= 21) {
            btn.setStateListAnimator(null);
        }
        btn.setCompoundDrawablesWithIntrinsicBounds(icon, null, getResources().getDrawable(R.drawable.ic_arrow_right), null);
        btn.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
        // A null transformation method turns off the theme's all-caps text.
        btn.setTransformationMethod(null);
        btn.setTypeface(Typeface.DEFAULT_BOLD);
        btn.setText(text);
        btn.setTextColor(getResources().getColor(R.color.button_white_with_arrow_text));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
        LFUtils.setBgDrawable(btn, getResources().getDrawable(R.drawable.white_selector));
        btn.setTag(R.id.type, actionType);
        btn.setTag(R.id.title, text);
        btn.setTag(R.id.content, actionData);
        btn.setOnClickListener(onContentListClickListener);
        btn.setLines(1);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setPadding(2 * baseMarginHalf, 0, 2 * baseMarginHalf, 0);
        btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // A custom color replaces the white selector background, which also drops its pressed
        // state.
        if (buttonsColor != Color.WHITE) {
            btn.setBackgroundColor(buttonsColor);
        }
        itemsContainer.addView(btn);
    }

    private void createMessagesButton(Drawable icon, String text, ContentListModel.ContentType actionType, String actionData) {
        // Builds the same button as createModuleButton but wraps it in a FrameLayout so a
        // BadgeView can be attached for notification counts. The badge reference is stored in
        // notificationsBadge, replacing any earlier one.
        addDivider(true);
        FrameLayout container = new FrameLayout(this);
        Button btn = new Button(this);
        if (Build.VERSION.SDK_INT >= 21) {
            btn.setStateListAnimator(null);
        }
        btn.setCompoundDrawablesWithIntrinsicBounds(icon, null, getResources().getDrawable(R.drawable.ic_arrow_right), null);
        btn.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
        btn.setTransformationMethod(null);
        btn.setTypeface(Typeface.DEFAULT_BOLD);
        btn.setText(text);
        btn.setTextColor(getResources().getColor(R.color.button_white_with_arrow_text));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
        LFUtils.setBgDrawable(btn, getResources().getDrawable(R.drawable.white_selector));
        btn.setTag(R.id.type, actionType);
        btn.setTag(R.id.title, text);
        btn.setTag(R.id.content, actionData);
        btn.setOnClickListener(onContentListClickListener);
        btn.setLines(1);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setPadding(2 * baseMarginHalf, 0, 2 * baseMarginHalf, 0);
        btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        if (buttonsColor != Color.WHITE) {
            btn.setBackgroundColor(buttonsColor);
        }
        container.addView(btn);
        itemsContainer.addView(container);
        notificationsBadge = new BadgeView(this, container);
        notificationsBadge.setTextAppearance(this, android.R.style.TextAppearance_Small);
        notificationsBadge.setTextColor(getResources().getColor(R.color.badge_text_tab));
        notificationsBadge.setBackgroundResource(R.drawable.badge);
        notificationsBadge.setBadgePosition(2);
        // The arrow drawable's width is only used after layout, so the badge margin is set on the
        // first layout pass. The listener then removes itself so it runs once. For example, a 20
        // px badge, 24 px arrow and 16 px margin give an offset of 60 px.
        btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int badgeSize = (int) getResources().getDimension(R.dimen.badge_event);
                int leftOffset = (int) getResources().getDimension(R.dimen.base_margin);
                int arrowSize = btn.getCompoundDrawables()[2].getIntrinsicWidth();
                int offset = badgeSize + arrowSize + leftOffset;
                notificationsBadge.setBadgeMargin(offset, badgeSize);
                // The first count is shown here, once the badge is positioned.
                updateNotificationBadge();
                // removeOnGlobalLayoutListener exists from API 16; older versions only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void initDetailsButton(String text, int id, boolean colorText, int iconId, View.OnClickListener listener, boolean addDivider) {
        // Empty or null text adds nothing, not even the divider, which keeps the divider flags
        // computed in setData consistent.
        if (!TextUtils.isEmpty(text)) {
            ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
            ImageView icon = (ImageView) parent.findViewById(R.id.icon);
            icon.setImageResource(iconId);

            TextView textView = (TextView) parent.findViewById(R.id.text);
            textView.setText(text);
            // -1 keeps the layout's own id, so the row matches no case in onClickListener even
            // when a listener is given.
            if (id != -1) {
                textView.setId(id);
            }
            if (listener != null) {
                textView.setOnClickListener(listener);
            }
            if (colorText) {
                textView.setTextColor(interactiveTextColor);
                textView.setLinkTextColor(interactiveTextColor);
            } else {
                textView.setTextColor(getResources().getColor(R.color.black));
            }
            itemsContainer.addView(parent);

            if (addDivider) {
                addDivider(false);
            }
        }
    }

    private void addDivider(boolean full) {
        // true gives the full-width divider with shadow used between sections; false gives the
        // thin divider used between detail rows.
        itemsContainer.addView(inflater.inflate(full ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, itemsContainer, false));
    }

    private boolean isVisible(String data) {
        return !TextUtils.isEmpty(data);
    }

    private void initWebView() {
        // The web view's parent is made visible only here, so it stays hidden when the page has no
        // content.
        fullDescriptionWebView = (DetailsWebView) findViewById(R.id.full_description_web_view);
        fullDescriptionWebView.setInteractiveTextColor(interactiveTextColor);
        ((View) fullDescriptionWebView.getParent()).setVisibility(View.VISIBLE);
        // The base URL points at external storage, so relative file references in the HTML resolve
        // against that directory.
        fullDescriptionWebView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(),
                fullInfo, "text/html", "utf-8", null);
    }

    private void createModuleButtons() {
        // Adds one button per content-list entry for this event, in cursor order. The helper and
        // cursor stay open for the whole loop and are closed in the finally block.
        SQLiteDataHelper helper = getHelperInternal(this);
        Cursor cursor = null;
        try {
            final int userId = NetworkingUtils.ensureSelfUserExist(helper);
            // The numeric argument selects the content list used for this screen and is passed
            // through unchanged.
            cursor = helper.getPreparedQueries().getContentList(58, true, eventId, Global.currentLanguage, ContentListModel.COLUMN_NAMES_TO_SELECT);
            if (cursor.moveToFirst()) {
                boolean daysExist;
                boolean speakersExist;
                boolean exhibitorsExist;
                boolean participantsExist;

                // Program days count as present if either query variant, differing only in one
                // boolean flag, returns a row.
                daysExist = hasRows(helper.getPreparedQueries().programDays(Global.currentLanguage, eventId, true, false, null, null, false, "_id"))
                        || hasRows(helper.getPreparedQueries().programDays(Global.currentLanguage, eventId, true, false, null, null, true, "_id"));
                speakersExist = hasRows(helper.getPreparedQueries().getSpeakers(Global.currentLanguage, eventId, true, false, null, null, "_id"));
                participantsExist = hasRows(helper.getPreparedQueries().getParticipants(Global.currentLanguage, eventId, true, false, null, null, "_id"));
                exhibitorsExist = hasRows(helper.getPreparedQueries().getExhibitors(Global.currentLanguage, eventId, true, false, null, null, false, "_id"));

                // Icons are decoded from the image file and scaled to a square of this size; a
                // missing or unreadable file yields a null icon and a button without one.
                int iconSize = getResources().getDimensionPixelSize(R.dimen.content_page_menu_icon_size);
                int titleIndex = cursor.getColumnIndex("localized_title");
                int imageIndex = cursor.getColumnIndex("image");
                int typeIndex = cursor.getColumnIndex("content_type");
                int contentIndex = cursor.getColumnIndex("content");
                do {
                    // valueOf throws IllegalArgumentException when the stored type string matches
                    // no ContentType constant.
                    ContentListModel.ContentType type = ContentListModel.ContentType.valueOf(cursor.getString(typeIndex));
                    String content = cursor.getString(contentIndex);
                    String title = cursor.getString(titleIndex);
                    int imageId = cursor.getInt(imageIndex);
                    Resources res = getResources();
                    Bitmap bm = BitmapFactory.decodeFile(ImageUtils.getImageFile(imageId).getAbsolutePath());
                    Bitmap scaledBitmap = bm != null ? Bitmap.createScaledBitmap(bm, iconSize, iconSize, true) : null;
                    Drawable icon = scaledBitmap != null ? new BitmapDrawable(res, scaledBitmap) : null;

                    if (type == ContentListModel.ContentType.MODULE) {
                        // Module content holds a numeric module id; Integer.valueOf throws
                        // NumberFormatException if it is not numeric.
                        int moduleId = Integer.valueOf(content);
                        if(moduleId == 1 && !daysExist) {
                            // In a do-while loop, continue jumps to the moveToNext condition, so
                            // skipped rows still advance the cursor.
                            continue;
                        }
                        if (moduleId == 4 && !speakersExist) {
                            continue;
                        }
                        if (moduleId == 14 && !participantsExist) {
                            continue;
                        }
                        if (moduleId == 2 && !exhibitorsExist) {
                            continue;
                        }
                        // Notification modules get the badged button instead of the plain one, and
                        // continue stops a second button from being added.
                        if (LFUtils.isNotificationModule(moduleId)) {
                            createMessagesButton(icon, title, type, content);
                            continue;
                        }
                    }
                    // Web containers whose URL needs the {userId} placeholder are skipped when no
                    // user id is known.
                    if (type == ContentListModel.ContentType.WEB_CONTAINER && content.contains("{userId}") && userId == -1) {
                        continue;
                    }

                    createModuleButton(icon, title, type, content);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    private boolean hasRows(Cursor c) {
        // Reports whether the cursor has at least one row and always closes it, so each query
        // above is used once.
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Dispatches by view id. Ids come from initDetailsButton, createSocial, createShare,
     * createRegistrationButton and createDeleteEvent, and views with other ids do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.date:
                    // Passes the start and end times with the configured events time zone; the
                    // date row is clickable only when both times exist.
                    ActivityUnits.createEventInGoogleCalendar(EventDetailsActivity.this, title, fullInfo, null, model.getStartTime(), model.getEndTime(), getConfig().getEventsTimeZone());
                    break;
                case R.id.locations:
                    Bundle bundle = new Bundle();
                    bundle.putInt("event_id", eventId);
                    // The event id travels in the bundle so the floor map opens for this event's
                    // context.
                    ActivityUnits.openFloorMapActivityWithBundle(EventDetailsActivity.this, model.getLocation().getId(), bundle);
                    break;
                case R.id.telephone:
                    ActivityUnits.makeCall(EventDetailsActivity.this, phone);
                    break;
                case R.id.website:
                    ActivityUnits.goToWebSite(EventDetailsActivity.this, webSite);
                    break;
                case R.id.share:
                    // Collects the shown fields into an ObjectToShare. The result comes back
                    // through onActivityResult with request code 0.
                    ObjectToShare dataToShare = new ObjectToShare(title, fullInfo, webSite, title, model.getImage());
                    dataToShare.setEmail(email);
                    dataToShare.setPhone(phone);
                    dataToShare.setPdfUrl(moreInfoUrl);
                    dataToShare.setContactPerson(contactPerson);
                    dataToShare.setLinkedId(linkedIn);
                    dataToShare.setTwitter(twitter);
                    dataToShare.setFacebook(facebook);
                    dataToShare.setPrice(price);
                    dataToShare.setDate(date);
                    dataToShare.setLocation(locations);
                    dataToShare.setPdfUrl(moreInfoUrl);
                    startActivityForResult(new Intent(EventDetailsActivity.this, ShareActivity.class).putExtra("message_object", dataToShare).putExtra("quickshare", true)
                            .putExtra("share_event", true), 0);
                    break;
                case R.id.email:
                    ActivityUnits.writeEmail(EventDetailsActivity.this, email);
                    break;
                case R.id.linkedin:
                    ActivityUnits.goToWebSite(EventDetailsActivity.this, linkedIn);
                    break;
                case R.id.twitter:
                    ActivityUnits.goToWebSite(EventDetailsActivity.this, twitter);
                    break;
                case R.id.facebook:
                    ActivityUnits.goToWebSite(EventDetailsActivity.this, facebook);
                    break;
                case R.id.delete_event:
                    deleteEvent();
                    break;
                case R.id.registration:
                    // Opens the registration URL in the in-app WebViewActivity, with the event
                    // title and id as extras.
                    startActivity(new Intent(EventDetailsActivity.this, WebViewActivity.class)
                            .putExtra("url", registrationUrl)
                            .putExtra("title", title)
                            .putExtra("event_id", eventId));
                    break;

            }
        }
    };

    private View.OnClickListener onContentListClickListener = new View.OnClickListener() {
        // Reads the tags set in createModuleButton or createMessagesButton. Each branch passes a
        // bundle carrying the event id. Content-page and module entries parse the content string
        // as an integer id, and notification modules also set open_notifications.
        @Override
        public void onClick(View v) {
            String content = (String) v.getTag(R.id.content);
            String title = (String) v.getTag(R.id.title);
            ContentListModel.ContentType type = (ContentListModel.ContentType) v.getTag(R.id.type);
            Bundle bundle = new Bundle();
            bundle.putInt("event_id", eventId);

            switch (type) {
                case CONTENT_PAGE:
                    ActivityUnits.showContentPageById(EventDetailsActivity.this, Integer.valueOf(content), title, false, bundle);
                    break;
                case WEB_CONTAINER:
                    ActivityUnits.goToWebSiteFromContentList(EventDetailsActivity.this, content, title, bundle);
                    break;
                case MODULE:
                    int moduleId = Integer.valueOf(content);
                    if (LFUtils.isNotificationModule(moduleId)) {
                        bundle.putBoolean("open_notifications", true);
                    }
                    ActivityUnits.goToModuleFromContentList(EventDetailsActivity.this, moduleId, title, bundle);
                    break;

            }
        }
    };

    @Override
    public int getContentViewId() {
        // Layout resource for this screen; it must contain the views looked up in onCreate and
        // initWebView.
        return R.layout.tourist_details;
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
        return true;
    }

    private void deleteEvent() {
        // Asks for confirmation in a non-cancelable dialog. On OK it shows a blocking progress
        // dialog and runs DeleteEventTask. When that finishes, the event's notification
        // registration is removed, the event is marked as not downloaded, the change is saved, and
        // the screen closes.
        new AlertDialog.Builder(this)
                .setTitle(R.string.event_remove_dialog_title)
                .setMessage(R.string.event_remove_dialog_text)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .setPositiveButton(R.string.event_remove_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final ProgressDialog progressDialog = new ProgressDialog(EventDetailsActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.splash_text));
                        progressDialog.show();
                        new DeleteEventTask(EventDetailsActivity.this, eventId) {
                            @Override
                            protected void onPostExecute(Void v) {
                                progressDialog.dismiss();
                                // Unregisters push notifications for this event's code, captured
                                // earlier in initData.
                                new RegisterEventNotifications(EventDetailsActivity.this, RegisterEventNotifications.Mode.DELETE, eventCode).execute();
                                eventModel.setIsDownload(false);

                                // Without a network connection, the flag records that the link
                                // between the event and push notifications was not removed yet.
                                if (!Network.isNetworkAvailable(EventDetailsActivity.this)) {
                                    eventModel.setIsConnectionBetweenEventAndPushNotDeleted(true);
                                }

                                SQLiteDataHelper helper = getHelperInternal(EventDetailsActivity.this);
                                try {
                                    // Saves the flags changed above back to the events table.
                                    helper.getEventsDAO().createOrUpdate(eventModel);
                                } finally {
                                    if (helper != null) {
                                        releaseHelperInternal();
                                    }
                                }
                                onBackPressed();
                            }
                        }.execute();
                    }
                })
                .show();
    }

    public void updateNotificationBadge() {
        // Does nothing until a badged button exists. Otherwise it shows the stored count when
        // above zero and hides the badge at zero. It reads the database on the calling thread.
        if (notificationsBadge != null) {
            SQLiteDataHelper helper = getHelperInternal(this);
            try {
                int notificationCount = LFUtils.getBadgeCountForEvent(eventId, helper);
                if (notificationCount > 0) {
                    notificationsBadge.setText(String.valueOf(notificationCount));
                    notificationsBadge.show();
                } else {
                    notificationsBadge.hide();
                }
            } finally {
                if (helper != null) {
                    releaseHelperInternal();
                }
            }
        }
    }

    private boolean getModel() {
        // Returns false when the intent carried no id or no content page has this eventId.
        // Otherwise it keeps the first matching page in model. Exceptions are logged and the
        // method still returns true.
        if (eventId == 0) {
            return false;
        }
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            List<ContentPageModel> list = helper.getContentPagesDAO().queryForEq("eventId", eventId);
            if (list.size() == 0) {
                return false;
            }
            model = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return true;
    }

}
