/*
 * Builds a content page's screen from the database each time update runs. It loads the
 * ContentPages row and config row 0, then bind clears both containers and adds the views again in
 * a fixed order. Rows, social icons and buttons carry resource ids, and one shared onClickListener
 * switches on those ids to open the calendar, floor map, dialer, browser, mail, web view or share
 * screen. The video player is created lazily: bind shows only a preview and a start button, the
 * tap adds a child player fragment, and the initialization callbacks keep tubePlayer and the
 * full-screen flag that onBackPressed reads.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.ShareActivity;
import com.elvato.rrtrading.activities.WebViewActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.sharing.ObjectToShare;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.DetailsWebView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

/**
 * Shows one content page: image, title, HTML text, detail rows (contact person, date, price,
 * location, address, phone, website), social links, a "more info" link, a YouTube video and a
 * share button. Back while the video is full screen only leaves full screen (the host asks
 * getTubeFullScreen and forwards onBackPressed).
 */
public class ContentPageFragment extends BaseFragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Filled with the id from getYouTubeId to load the still image shown before any player exists.
     */
    private static final String PREVIEW_MAX = "http://img.youtube.com/vi/%s/maxresdefault.jpg";

    private int contentPageId;
    private String title;
    private boolean showTitle;
    private boolean navigationEnabled;
    private boolean hideImage;

    private LayoutInflater inflater;
    private ViewGroup itemsContainer;
    private ViewGroup stickyContainer;
    private TextView titleView;
    private ImageView image;
    private DetailsWebView webView;

    /**
     * Null when the row is missing, and bind then shows the nothing-to-show text. The click
     * listener reads it when a view is tapped, so clicks act on the model from the last update.
     */
    private ContentPageModel model;
    /**
     * Taken from the config. It formats the date row, the calendar event and the shared date, so
     * all three use the same zone.
     */
    private String eventsTimeZone;
    /**
     * Colour of clickable rows, the more-info button and the links in the HTML text.
     */
    private int interactiveTextColor;
    /**
     * Half the base margin in pixels, read once in onCreateView; used as the padding of the social
     * strip and of each icon in it.
     */
    private int baseMarginHalf;

    private View youtubeStartButton;
    private ImageView youtubePreview;
    private YouTubePlayerSupportFragment youTubePlayerFragment;
    /**
     * Set only by a fresh, successful player initialization; cleared whenever hideYoutubePlayer
     * drops the player.
     */
    private YouTubePlayer tubePlayer;
    private String tubeId;
    /**
     * Follows the player's full-screen callback and is reset to false whenever the player is
     * dropped.
     */
    private boolean tubeFullScreen;

    /**
     * @param contentPageId     id of the ContentPages row
     * @param title             title to show (and share) when the page's own title is empty
     * @param showTitle         the title is shown above the text, not only in the action bar
     * @param navigationEnabled rows and buttons that lead to other screens (floor map, more info,
     *                          share) are offered; off for pages shown where navigation is barred
     * @param hideImage         the page's image is not shown
     */
    public ContentPageFragment setData(int contentPageId, String title, boolean showTitle, boolean navigationEnabled, boolean hideImage) {
        this.contentPageId = contentPageId;
        this.title = title;
        this.showTitle = showTitle;
        this.navigationEnabled = navigationEnabled;
        this.hideImage = hideImage;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that bind can inflate dividers, rows and the video layout later, outside
        // onCreateView.
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.tourist_details, container, false);
        itemsContainer = (ViewGroup) root.findViewById(R.id.items_container);
        stickyContainer = (ViewGroup) root.findViewById(R.id.sticky_container);
        titleView = (TextView) root.findViewById(R.id.title);
        image = (ImageView) root.findViewById(R.id.image);
        webView = (DetailsWebView) root.findViewById(R.id.full_description_web_view);
        // getDimension already returns pixels as a float; the cast truncates it, e.g. 7.5 becomes
        // 7.
        baseMarginHalf = (int) getResources().getDimension(R.dimen.base_margin_half);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // update needs getView to be non-null, which holds once onCreateView has returned the
        // root.
        update();
    }

    public boolean getTubeFullScreen() {
        return tubeFullScreen;
    }

    /**
     * Leaves the video's full screen mode and pauses it.
     */
    public void onBackPressed() {
        // Without a player only the flag is cleared, so getTubeFullScreen reports false afterwards
        // in either case.
        if (tubeFullScreen && tubePlayer != null) {
            tubePlayer.pause();
            tubePlayer.setFullscreen(false);
        }
        tubeFullScreen = false;
    }

    /**
     * Reads the page again from the database and rebuilds the views.
     */
    public void update() {
        // Before onCreateView or after the view is destroyed there is nothing to fill, so the call
        // does nothing.
        if (getView() == null) {
            return;
        }
        // The helper stays borrowed for the whole bind because the share button runs prepared
        // queries on it; finally releases it even when a query throws.
        SQLiteDataHelper helper = getHelperInternal();
        try {
            model = helper.getContentPagesDAO().queryForId(contentPageId);
            // Config row with id 0; its time zone, default image id and sharing flag are all read
            // during bind.
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            eventsTimeZone = config.getEventsTimeZone();
            interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
            bind(config, helper);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    private void bind(ConfigModel config, SQLiteDataHelper helper) {
        // Any player from an earlier bind is dropped first, because the video layout that holds it
        // is removed with the other items on the next line.
        hideYoutubePlayer();
        itemsContainer.removeAllViews();
        stickyContainer.removeAllViews();
        // A missing row, or one marked not visible, shows only the nothing-to-show text; the rows,
        // video and share button stay removed.
        if (model == null || !model.isVisible()) {
            image.setVisibility(View.GONE);
            ((View) webView.getParent()).setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.nothing_to_show);
            return;
        }
        // A non-empty page title replaces the one from setData and is then used by the calendar,
        // web view and share actions as well.
        if (!TextUtils.isEmpty(model.getTitle())) {
            title = model.getTitle();
        }

        titleView.setText(title);
        // The title is shown only when setData asked for it and some title exists.
        titleView.setVisibility(showTitle && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);

        // The config's default content-page image is not worth showing.
        if (hideImage || model.getImageId() == -1 || config.getImagesDefaultContentPageId() == model.getImageId()) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            AsyncImageLoader.displayImage(image, model.getImageId());
        }

        String content = model.getContent();
        if (!TextUtils.isEmpty(content)) {
            ((View) webView.getParent()).setVisibility(View.VISIBLE);
            webView.setInteractiveTextColor(interactiveTextColor);
            // The external storage root is the base URL, so relative paths in the HTML resolve
            // against files there.
            webView.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), content, "text/html", "utf-8", null);
        } else {
            ((View) webView.getParent()).setVisibility(View.GONE);
        }

        String date = model.getDate(eventsTimeZone);
        // The date opens the calendar only when both a start and an end time exist; otherwise it
        // is plain text.
        boolean hasPeriod = model.getStartTime() != null && model.getEndTime() != null;
        String location = model.getLocation() != null && model.getLocation().isVisible() ? model.getLocation().getTitle() : null;
        // The location row opens the floor map by location id, so it is clickable only when
        // navigation is allowed and the location is visible and not fictive.
        boolean locationClickable = navigationEnabled && location != null && !model.getLocation().isFictive();

        // Rows appear in this order; an empty value adds nothing. Phone and website are clickable
        // whenever present, while contact person, price and address never are, which is why they
        // pass id -1.
        addRow(model.getContactPerson(), -1, R.drawable.ic_person, false);
        addRow(date, R.id.date, R.drawable.ic_date, hasPeriod);
        addRow(model.getPrice(), -1, R.drawable.ic_price, false);
        addRow(location, R.id.locations, R.drawable.ic_map, locationClickable);
        addRow(model.getAddress(), -1, R.drawable.ic_address, false);
        addRow(model.getPhone(), R.id.telephone, R.drawable.ic_phone, true);
        addRow(model.getWebSite(), R.id.website, R.drawable.ic_web, true);

        // The social strip and its divider are added only when at least one of the four links is
        // non-empty; inside it, addSocial skips the empty ones.
        if (isVisible(model.getEmail()) || isVisible(model.getLinkedIn()) || isVisible(model.getTwitter()) || isVisible(model.getFacebook())) {
            addDivider();
            LinearLayout socials = new LinearLayout(getActivity());
            socials.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
            socials.setBackgroundColor(getResources().getColor(R.color.white));
            addSocial(socials, model.getEmail(), R.id.email, R.drawable.ic_details_email);
            addSocial(socials, model.getLinkedIn(), R.id.linkedin, R.drawable.ic_details_linkedin);
            addSocial(socials, model.getTwitter(), R.id.twitter, R.drawable.ic_details_twitter);
            addSocial(socials, model.getFacebook(), R.id.facebook, R.drawable.ic_details_facebook);
            itemsContainer.addView(socials);
        }

        // The more-info button opens the PDF URL in WebViewActivity, so it also needs navigation
        // to be allowed.
        if (navigationEnabled && isVisible(model.getPdfUrl())) {
            addDivider();
            Button moreInfo = createButton(R.id.more_info, R.drawable.ic_web, getString(R.string.more_info));
            moreInfo.setTextColor(interactiveTextColor);
            itemsContainer.addView(moreInfo);
        }

        // The video layout has to be in the hierarchy before instantiateYoutube runs, because that
        // method finds its views from the fragment root.
        if (isVisible(model.getYoutube())) {
            addDivider();
            itemsContainer.addView(inflater.inflate(R.layout.youtube, itemsContainer, false));
            instantiateYoutube(model.getYoutube());
        }

        // The share button goes into the sticky container, not into the scrolling item list. Its
        // icon and colour come from the look-and-feel share module, and the container gets the
        // same colour.
        if (navigationEnabled && config.isSharingEnabled()) {
            String shareKey = String.valueOf(LooknFeelModel.MODULE_DET_SHARE);
            // Icon id 0 leaves the left drawable empty until the next line sets the look-and-feel
            // image.
            Button share = createButton(R.id.share, 0, getString(R.string.button_share));
            share.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(getActivity(),
                    helper.getPreparedQueries().getLooknFeelImage(shareKey, LooknFeelImage.TYPE_MAIN_IMAGE, LFUtils.getScreenDpi(getActivity()))), null, null, null);
            share.setTextColor(getResources().getColor(R.color.share_text));
            int shareColor = helper.getPreparedQueries().getLooknFeelColor(shareKey, 1);
            LFUtils.setBgDrawable(share, LFUtils.getMaskedSelector(shareColor));
            stickyContainer.setBackgroundColor(shareColor);
            stickyContainer.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    private boolean isVisible(String text) {
        return !TextUtils.isEmpty(text);
    }

    private void addDivider() {
        itemsContainer.addView(inflater.inflate(R.layout.details_divider_full_with_shadow, itemsContainer, false));
    }

    /**
     * An icon-and-text row; nothing for empty text. Clickable rows get the interactive colour and
     * the given id, by which onClickListener tells them apart.
     */
    private void addRow(String text, int id, int iconId, boolean clickable) {
        if (!isVisible(text)) {
            return;
        }
        // A row that directly follows another row (found by its String tag) gets the thin divider.
        // The first row, or a row after any untagged view, gets the full divider with shadow. With
        // a contact person and a date, for example, the contact row gets the shadowed divider and
        // the date row the thin one.
        if (itemsContainer.getChildCount() == 0 || !(itemsContainer.getChildAt(itemsContainer.getChildCount() - 1).getTag() instanceof String)) {
            addDivider();
        } else {
            itemsContainer.addView(inflater.inflate(R.layout.details_divider, itemsContainer, false));
        }
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
        // The tag marks this view as a row for the divider check above.
        row.setTag(text);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(iconId);
        TextView textView = (TextView) row.findViewById(R.id.text);
        textView.setText(text);
        if (clickable) {
            // Only clickable rows take the id, so the -1 passed with non-clickable rows is never
            // set on a view.
            textView.setId(id);
            textView.setTextColor(interactiveTextColor);
            textView.setOnClickListener(onClickListener);
        } else {
            textView.setTextColor(getResources().getColor(R.color.black));
        }
        itemsContainer.addView(row);
    }

    /**
     * An empty link adds no icon; each icon added carries the id that onClickListener switches on.
     */
    private void addSocial(ViewGroup socials, String link, int id, int icon) {
        if (isVisible(link)) {
            ImageView view = new ImageView(getActivity());
            view.setId(id);
            view.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
            view.setImageResource(icon);
            view.setOnClickListener(onClickListener);
            socials.addView(view);
        }
    }

    /**
     * Builds the more-info and share buttons; icon id 0 gives no left drawable. The text size is
     * set in pixels because getDimension already returns pixels.
     */
    private Button createButton(int id, int iconId, String text) {
        Button button = new DrawableAlignedButton(getActivity());
        button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(getActivity(), 8));
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
        LFUtils.setBgDrawable(button, getResources().getDrawable(R.drawable.white_selector));
        button.setId(id);
        button.setOnClickListener(onClickListener);
        return button;
    }

    /**
     * Shared by rows, social icons and buttons, which it tells apart only by view id, so each
     * clickable view needs a distinct id from this switch. Ids not listed do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.date:
                    ActivityUnits.createEventInGoogleCalendar(activity, title, model.getContent(), model.getAddress(),
                            model.getStartTime(), model.getEndTime(), eventsTimeZone);
                    break;
                case R.id.locations:
                    ActivityUnits.openFloorMapActivity(activity, model.getLocation().getId());
                    break;
                case R.id.telephone:
                    // Surrounding spaces are trimmed before the number reaches the dialer.
                    ActivityUnits.makeCall(activity, model.getPhone().trim());
                    break;
                case R.id.website:
                    ActivityUnits.goToWebSite(activity, model.getWebSite());
                    break;
                case R.id.email:
                    ActivityUnits.writeEmail(activity, model.getEmail());
                    break;
                case R.id.linkedin:
                    ActivityUnits.goToWebSite(activity, model.getLinkedIn());
                    break;
                case R.id.twitter:
                    ActivityUnits.goToWebSite(activity, model.getTwitter());
                    break;
                case R.id.facebook:
                    ActivityUnits.goToWebSite(activity, model.getFacebook());
                    break;
                case R.id.more_info:
                    startActivity(new Intent(activity, WebViewActivity.class)
                            .putExtra("url", model.getPdfUrl())
                            .putExtra("title", title));
                    break;
                case R.id.share:
                    ObjectToShare dataToShare = new ObjectToShare(title, model.getContent(), model.getWebSite(), title, model.getImage());
                    dataToShare.setEmail(model.getEmail());
                    dataToShare.setPhone(model.getPhone());
                    dataToShare.setPdfUrl(model.getPdfUrl());
                    dataToShare.setContactPerson(model.getContactPerson());
                    dataToShare.setLinkedId(model.getLinkedIn());
                    dataToShare.setTwitter(model.getTwitter());
                    dataToShare.setFacebook(model.getFacebook());
                    dataToShare.setPrice(model.getPrice());
                    dataToShare.setDate(model.getDate(eventsTimeZone));
                    // Started through the host activity, so any result with request code 0 goes to
                    // the activity's onActivityResult, not to this fragment.
                    activity.startActivityForResult(new Intent(activity, ShareActivity.class)
                            .putExtra("message_object", dataToShare)
                            .putExtra("quickshare", true), 0);
                    break;
            }
        }
    };

    /**
     * Video id from a YouTube link: the v parameter, else the last path piece; anything after '?'
     * is cut off.
     */
    private static String getYouTubeId(String link) {
        // For example, a watch link with v=abc123 gives abc123. A link without a v parameter
        // ending in /abc123?t=5 splits to the last piece abc123?t=5, which is cut at '?' to
        // abc123. split drops trailing empty pieces, so a link ending in '/' uses the piece before
        // that slash.
        Uri uri = Uri.parse(link);
        String id = uri.getQueryParameter("v");
        if (id == null) {
            String[] parts = link.split("/");
            id = parts[parts.length - 1];
        }
        int delimiterIndex = id.indexOf('?');
        return delimiterIndex >= 0 ? id.substring(0, delimiterIndex) : id;
    }

    /**
     * Shows the video's preview at window width (16:9 less the margins); the start button over it
     * puts a player in its place.
     */
    private void instantiateYoutube(String link) {
        tubeId = getYouTubeId(link);
        View root = getView();
        youtubePreview = (ImageView) root.findViewById(R.id.youtube_preview);
        // The preview comes from the image loader; the player itself is created only after the
        // start tap.
        ImageLoader.getInstance().displayImage(String.format(PREVIEW_MAX, tubeId), youtubePreview);
        int margin = (int) getResources().getDimension(R.dimen.youtube_margin);
        int width = (int) (ImageUtils.getXWindowSize(getActivity()) - 2 * margin);
        // Example: a 1000 px window with 20 px margins gives width 960 and height (int) (960 *
        // 0.5620689655172414) = 539.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 0.5620689655172414));
        params.setMargins(margin, margin, margin, margin);
        View frame = root.findViewById(R.id.youtube_frame_container);
        frame.setLayoutParams(params);
        frame.setVisibility(View.VISIBLE);

        youtubeStartButton = root.findViewById(R.id.youtube_start);
        // The start button fills the whole frame, so a tap anywhere on the preview starts the
        // video.
        youtubeStartButton.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        youtubeStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both must be null, so repeated taps cannot create a second player fragment while
                // one is initializing.
                if (tubePlayer == null && youTubePlayerFragment == null) {
                    youtubeStartButton.setVisibility(View.GONE);
                    youtubePreview.setVisibility(View.GONE);
                    youTubePlayerFragment = new YouTubePlayerSupportFragment();
                    // Initialization is asynchronous; the result comes back to this fragment's
                    // onInitializationSuccess or onInitializationFailure.
                    youTubePlayerFragment.initialize(getString(R.string.api_key), ContentPageFragment.this);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.youtube_frame_container, youTubePlayerFragment)
                            .commit();
                }
            }
        });
    }

    private void hideYoutubePlayer() {
        if (youTubePlayerFragment != null) {
            // commitAllowingStateLoss is used because commit throws IllegalStateException once the
            // activity state is saved, and this can run during a later update or a failed
            // initialization.
            getChildFragmentManager().beginTransaction().remove(youTubePlayerFragment).commitAllowingStateLoss();
            youTubePlayerFragment = null;
        }
        tubePlayer = null;
        tubeFullScreen = false;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Only a fresh initialization stores the player and starts the video; a restored one is
        // not touched here.
        if (!wasRestored) {
            tubePlayer = player;
            tubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean fullScreen) {
                    tubeFullScreen = fullScreen;
                }
            });
            // Lets the player handle the system bars while it is in full screen.
            tubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
            tubePlayer.loadVideo(tubeId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Drops the failed fragment and shows the preview and start button again. Player and
        // fragment are both null now, so the start button's check lets the user try again.
        hideYoutubePlayer();
        if (youtubeStartButton != null) {
            youtubeStartButton.setVisibility(View.VISIBLE);
            youtubePreview.setVisibility(View.VISIBLE);
        }
    }
}
