/*
 * Shows the details screen for one participant, chosen by the "id" intent extra. InitDataTask
 * loads the participant and copies its fields into plain strings on a background thread. setData
 * then builds the header, the description, the contact rows, the social icons and a sticky
 * favorite bar from those strings on the UI thread. The favorite buttons write the model back
 * through the participants DAO, and leaving the screen reports whether the favorite flag differs
 * from its value at load time. A diff update checks the participant again and then reloads the
 * screen, finishes it as removed, or leaves to another module.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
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
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.ParticipantModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.CircularImageView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ParticipantDetailsActivity extends BaseActivity {

    // Variables
    private int baseMarginHalf;
    /**
     * True while the description shows all of its lines. The arrow click toggles it between that
     * and the five-line limit.
     */
    private boolean fullInfoOpen = false;
    /**
     * Read from the "id" extra in initData. The diff update later uses it as the only participant
     * id in its queries.
     */
    private int id;

    // Runners
    private boolean initDataRun = false;
    /**
     * From the "filter_mode" extra. In a diff update the participant counts as removed if no
     * matching tags remain.
     */
    private boolean filterMode;
    /**
     * From the "from_search_by_tag" extra. When true, the diff update limits the tag check to the
     * ids in the "checked_tags_ids" extra.
     */
    private boolean fromSearchByTag = false;

    // Data
    private ParticipantModel model;
    /**
     * Filled by initData on the background thread and read by setData and the click listener on
     * the UI thread once the task has finished.
     */
    private String email,
            twitter,
            linkedIn,
            facebook,
            fullInfo,
            position,
            company,
            title,
            phone,
            webSite,
            address;

    // Tasks
    private InitDataTask initDataTask = null;

    /**
     * Look-and-feel color used for clickable text and links.
     */
    private int interactiveTextColor;
    /**
     * Holds every row that setData builds. It is emptied at the start of each setData so that a
     * reload does not duplicate rows.
     */
    private ViewGroup itemsContainer;
    /**
     * Holds only the favorite bar, and is cleared together with itemsContainer.
     */
    private ViewGroup stickyContainer;

    /**
     * Parent of the title view. Its height is reported as the top image height for the action bar
     * animation.
     */
    private LinearLayout header;

    /**
     * Both buttons stay null until createFavorites runs, and onResume uses that to skip refreshing
     * before the first build.
     */
    private Button favoriteAdd;
    private Button favoriteRemove;

    /**
     * Favorite flag as loaded by initData. It is compared against on back press and passed to the
     * participant query in a diff update.
     */
    private boolean isFavoriteFromStart;

    private CircularImageView image;
    private TextView titleView;
    private TextView fullInfoView;
    private ImageView fullDescriptionArrow;
    private LinearLayout companyView;
    private LinearLayout positionView;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty "title" extra wins. Otherwise the title comes from look-and-feel for action
        // type 14.
        String activityTitle = getIntent().getStringExtra("title");
        // Each helper obtained here is released in a finally block, so the reference count stays
        // balanced even if a query throws.
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            setTitle(TextUtils.isEmpty(activityTitle) ? LFUtils.getTitle(14, helper) : activityTitle);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }


        ViewUtils.setDetailsHeaderImage(this, findViewById(R.id.header));

        // Find views
        itemsContainer = (ViewGroup) findViewById(R.id.items_container);
        stickyContainer = (ViewGroup) findViewById(R.id.sticky_container);

        titleView = (TextView) findViewById(R.id.title);

        image = (CircularImageView) findViewById(R.id.image);
        companyView = (LinearLayout) findViewById(R.id.company);
        positionView = (LinearLayout) findViewById(R.id.position);

        // The header is taken as the parent of the title view, so this cast depends on that layout
        // nesting.
        header = (LinearLayout) titleView.getParent();

        fullInfoView = (TextView) findViewById(R.id.full_description_text_view);
        fullDescriptionArrow = (ImageView) findViewById(R.id.full_description_arrow);
        // The arrow shares the screen-wide listener, which tells clicks apart by view id.
        fullDescriptionArrow.setOnClickListener(onClickListener);

        inflater = LayoutInflater.from(this);

        // Views are looked up before the task starts because its onPostExecute uses them at once.
        initDataTask = new InitDataTask();
        initDataTask.safeExecute();
    }

    @Override
    public void onBackPressed() {
        // Clearing initDataRun makes a pending onPostExecute skip setData, so no views are built
        // after leaving the screen.
        if (null != initDataTask) {
            initDataRun = false;
        }

        if (null != model) {
            // Reuses the base class result intent if it has one. Code 10001 and
            // "favorite_is_changed" are sent only once a model has loaded.
            Intent resIntent = getResultIntent();
            boolean favoriteIsChanged = isFavoriteFromStart != model.isFavorite();
            resIntent = resIntent == null ? new Intent() : resIntent;
            resIntent.putExtra("favorite_is_changed", favoriteIsChanged);

            setResult(10001, resIntent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The buttons exist only after setData, so the first resume does nothing. Later resumes,
        // for example after the email screen, re-read the participant so the buttons match the
        // stored favorite flag.
        if (favoriteAdd != null && favoriteRemove != null) {
            SQLiteDataHelper dbClient = getHelperInternal(this);

            try {
                model = dbClient.getParticipantsDAO().queryForId(getIntent().getExtras().getInt("id"));

                if (null != model) {
                    updateFavoritesButtons();
                }
            } finally {
                if (dbClient != null) {
                    releaseHelperInternal();
                }
            }
        }
    }

    /**
     * Runs inside InitDataTask.doInBackground. It only reads the database and resources into
     * fields and touches no views.
     */
    private void initData() {
        SQLiteDataHelper helper = getHelperInternal(this);

        try {
            // Variables
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            id = bundle.getInt("id");
            filterMode = bundle.getBoolean("filter_mode", false);
            fromSearchByTag = bundle.getBoolean("from_search_by_tag", false);

            // Each load replaces the model, and isFavoriteFromStart is reset from it.
            model = helper.getParticipantsDAO().queryForId(id);
            isFavoriteFromStart = model.isFavorite();

            baseMarginHalf = (int) getResources().getDimension(R.dimen.base_margin_half);
            interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
            phone = model.getPhoneNumber();
            webSite = model.getWebsite().replaceAll("https?://", "");

            address = model.getAddress();
            email = model.getEmail();
            twitter = model.getTwitterUrl();
            linkedIn = model.getLinkedinUrl();
            facebook = model.getFacebook();
            fullInfo = model.getFullInfo();

            position = model.getPosition();
            company = model.getCompanyName();

            // The name title and the insertion each carry their own trailing space only when
            // present. So Dr, Ann, van, Berg gives "Dr Ann van Berg", and with no title or
            // insertion it is "Ann Berg".
            String namePrefix = TextUtils.isEmpty(model.getNameTitle()) ? "" : String.format("%s ", model.getNameTitle());
            String nameInsertion = TextUtils.isEmpty(model.getInsertion()) ? "" : String.format("%s ", model.getInsertion());

            title = String.format("%s%s %s%s", namePrefix, model.getFirstName(), nameInsertion, model.getLastName());
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Runs on the UI thread after each InitDataTask. It rebuilds all dynamic content from the
     * fields initData filled.
     */
    private void setData() {
        // Prepare content
        updateEventId(model.getEventId());
        itemsContainer.removeAllViews();
        stickyContainer.removeAllViews();

        // Title & image
        if (isVisible(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        image.setBorderColor(Color.WHITE);
        image.setBorderWidth(LFUtils.getPixelsFromDp(this, 2));
        // The image loads asynchronously, so it can appear after the text rows.
        AsyncImageLoader.displayImage(image, model.getImageId());

        // Company & position
        if (isVisible(company)) {
            ((TextView) companyView.findViewById(R.id.text)).setText(company);
            ((ImageView) companyView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_company_white));
            companyView.findViewById(R.id.arrow).setVisibility(View.GONE);
            companyView.setVisibility(View.VISIBLE);
        } else {
            companyView.setVisibility(View.GONE);
        }

        if (isVisible(position)) {
            ((TextView) positionView.findViewById(R.id.text)).setText(position);
            ((ImageView) positionView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_position_white));
            positionView.findViewById(R.id.arrow).setVisibility(View.GONE);
            positionView.setVisibility(View.VISIBLE);
        } else {
            positionView.setVisibility(View.GONE);
        }

        if (isVisible(fullInfo)) {
            // The runnable runs after the text below is set and laid out, so getLineCount reflects
            // the wrapped lines. Eight lines are capped to five and the arrow appears; three lines
            // show no arrow.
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
            // INVISIBLE rather than GONE keeps the view in layout so its lines can be measured,
            // while the uncapped text stays hidden until the runnable decides on the limit.
            fullInfoView.setVisibility(View.INVISIBLE);
            fullInfoView.setText(fullInfo);
            ViewUtils.setWebUrlPattern(fullInfoView);
            fullInfoView.setLinkTextColor(interactiveTextColor);
        }

        // Contacts
        if (isVisible(webSite) || isVisible(phone) || isVisible(address)) {
            addDivider(true);
        }

        // Website
        initDetailsButton(webSite, R.id.website, true, R.drawable.ic_web, onClickListener, isVisible(phone) || isVisible(address));

        // Phone
        initDetailsButton(phone, R.id.telephone, true, R.drawable.ic_phone, onClickListener, isVisible(address));

        // Address
        initDetailsButton(address, -1, false, R.drawable.ic_address, null, false);

        // Socials
        if (isVisible(email) || isVisible(linkedIn) || isVisible(twitter) || isVisible(facebook)) {
            // The social row gets a full divider of its own and only exists when at least one of
            // the four links is non-empty.
            addDivider(true);
            createSocials();
        }


        // Always adds a closing full divider to the scrolling items. The favorite bar goes into
        // stickyContainer instead.
        addDivider(true);

        // Assigns favoriteAdd and favoriteRemove, and onResume relies on them being set.
        createFavorites();
    }

    /**
     * Needs model and both buttons to be non-null. Exactly one of the two buttons is visible at a
     * time.
     */
    private void updateFavoritesButtons() {
        favoriteAdd.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
        favoriteRemove.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);
    }

    // Social block
    // ---------------------------------------------------------------------------------------------
    private void createSocials() {
        // The default horizontal orientation lays the social icons out in a single row.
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
     * The given id is the key the click listener switches on to choose which link to open.
     */
    private ImageView createSocial(int id, int image) {
        ImageView social = new ImageView(this);
        social.setId(id);
        social.setPadding(baseMarginHalf, baseMarginHalf, baseMarginHalf, baseMarginHalf);
        social.setImageResource(image);
        social.setOnClickListener(onClickListener);
        return social;
    }

    // Favorite block
    // ---------------------------------------------------------------------------------------------
    private void createFavorites() {
        LinearLayout container = new LinearLayout(this);
        // Both buttons take weight 1, but one is always GONE, so the visible one fills the width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        favoriteAdd = createFavorite(true);
        favoriteRemove = createFavorite(false);

        container.addView(favoriteAdd, lp);
        container.addView(favoriteRemove, lp);

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // The bar background is look-and-feel color index 1 of the favorites module.
            container.setBackgroundColor(helper.getPreparedQueries()
                    .getLooknFeelColor(String.valueOf(LooknFeelModel.MODULE_DET_FAV), 1));
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        // createFavorite shows the add button by default, and this corrects visibility from the
        // loaded model.
        updateFavoritesButtons();
        stickyContainer.addView(container);
    }

    /**
     * Builds either the add or the remove button. Each call gets and releases its own helper.
     */
    private Button createFavorite(boolean isForAdd) {
        String screenId = String.valueOf(LooknFeelModel.MODULE_DET_FAV);

        Button favorite = new DrawableAlignedButton(this);
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // The add button uses the module's main image and the remove button its additional
            // image, both at the screen dpi.
            favorite.setCompoundDrawablesWithIntrinsicBounds(LFUtils.getDrawableForImage(this,
                    helper.getPreparedQueries().getLooknFeelImage(screenId,
                            isForAdd ? LooknFeelImage.TYPE_MAIN_IMAGE : LooknFeelImage.TYPE_ADDITIONAL_IMAGE, LFUtils.getScreenDpi(this))),
                    null, null, null);
            favorite.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(this, 8));
            favorite.setText(getString(isForAdd ? R.string.button_favorite_add : R.string.button_favorite));
            favorite.setTextColor(getResources().getColor(isForAdd ? R.color.favorite_add_text : R.color.favorite_delete_text));
            // getDimension already returns pixels, so the size is applied as pixels to avoid
            // scaling it a second time.
            favorite.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            if (isForAdd) {
                // The add button gets a pressed-state selector built from the module color, while
                // the remove button gets a flat color.
                LFUtils.setBgDrawable(favorite,
                        LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(screenId, 1)));
            } else {
                favorite.setBackgroundColor(getResources().getColor(R.color.favorite_delete));
            }
            favorite.setId(isForAdd ? R.id.favorite_add : R.id.favorite_remove);
            favorite.setOnClickListener(onClickListener);
            favorite.setVisibility(isForAdd ? View.VISIBLE : View.GONE);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        return favorite;
    }

    // View initialization
    // ---------------------------------------------------------------------------------------------
    private void initDetailsButton(String text, int id, boolean interactive, int icon, View.OnClickListener listener, boolean divider) {
        // Empty text adds nothing. The caller sets divider true only when a later row follows: the
        // website row gets one if phone or address is shown, the phone row if address is shown,
        // and the address row never does.
        if (!TextUtils.isEmpty(text)) {
            ViewGroup btn = (ViewGroup) inflater.inflate(R.layout.details_item, itemsContainer, false);
            ((ImageView) btn.findViewById(R.id.icon)).setImageResource(icon);
            TextView textView = (TextView) btn.findViewById(R.id.text);
            textView.setText(text);
            // -1 means no id. The address row passes -1 and a null listener, so it is not
            // clickable.
            if (id != -1) {
                textView.setId(id);
            }
            if (null != listener) {
                textView.setOnClickListener(listener);
            }
            if (interactive) {
                textView.setTextColor(interactiveTextColor);
                textView.setLinkTextColor(interactiveTextColor);
            } else {
                textView.setTextColor(getResources().getColor(R.color.black));
            }

            itemsContainer.addView(btn);

            if (divider) {
                addDivider(false);
            }
        }
    }

    // Helpers
    // ---------------------------------------------------------------------------------------------
    private void addDivider(boolean isFull) {
        // A full divider with shadow separates blocks, and the plain one separates rows within a
        // block.
        itemsContainer.addView(inflater.inflate(isFull ? R.layout.details_divider_full_with_shadow
                : R.layout.details_divider, itemsContainer, false));
    }

    /**
     * Returns false for both null and empty strings.
     */
    private boolean isVisible(String data) {
        return !TextUtils.isEmpty(data);
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        // diffUpdateRun lets onPostExecute ignore the result if the flag has been cleared in the
        // meantime.
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // This task gets its own helper through OpenHelperManager and releases it in the
                // finally block, along with any open cursor.
                SQLiteDataHelper propertyHelper = OpenHelperManager.getHelper(ParticipantDetailsActivity.this, SQLiteDataHelper.class);
                Cursor cursor = null;
                try {
                    int eventId = model.getEventId();
                    // Event id 0 skips the availability check. An unavailable event falls through
                    // and returns null.
                    if (0 == eventId || propertyHelper.getPreparedQueries().isEventAvailable(Global.currentLanguage, eventId)) {
                        Set<Integer> partIds = new HashSet<>();
                        partIds.add(id);
                        Set<Integer> tagIds = null;
                        // The tag set stays null unless the screen was opened from a tag search,
                        // in which case it holds the checked tag ids.
                        if (fromSearchByTag){
                            tagIds = new HashSet<>();
                            ArrayList<Integer> selTagIds = getIntent().getIntegerArrayListExtra("checked_tags_ids");
                            tagIds.addAll(selTagIds);

                        }
                        // In filter mode, an empty tag result for action type 14 means the
                        // participant no longer matches, so the result is false.
                        if (filterMode && propertyHelper.getPreparedQueries()
                                .tagsByActionType(14, partIds, tagIds, 0,
                                        false, Global.currentLanguage, !fromSearchByTag, false, false).isEmpty()) {
                            return false;
                        }
                        // A non-empty cursor means the participant is still listed with the same
                        // event, in-event and favorite criteria, so the result is true.
                        cursor = propertyHelper.getPreparedQueries().getParticipants(Global.currentLanguage,
                                eventId, model.isInEvent(), isFavoriteFromStart, partIds,
                                null, null, "_id");
                        return cursor.getCount() != 0;
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (null != propertyHelper) {
                        OpenHelperManager.releaseHelper();
                    }
                    if (null != cursor && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                // Event is no longer available
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (diffUpdateRun) {
                    // If the event is gone, the screen goes to the module for action type 27 with
                    // "clear_top_flag" set.
                    if (null == result) {
                        Bundle b = new Bundle();
                        b.putBoolean("clear_top_flag", true);
                        ActivityUnits.goToModuleByActionType(27, ParticipantDetailsActivity.this, getConfig(), "", b);
                        return;
                    }

                    if (result) {
                        // A fresh task instance is built for each reload, and it runs the same
                        // initData and setData path as onCreate.
                        initDataTask = null;
                        initDataTask = new InitDataTask();
                        initDataTask.safeExecute();
                    } else {
                        // If the participant is gone, the removed result is set before the screen
                        // finishes.
                        setResultRemoved();
                        ParticipantDetailsActivity.this.finish();
                    }
                }

            }


        }.execute();
    }


    @Override
    public int getTopImageHeightForAbAnimation() {
        return header.getHeight();
    }

    @Override
    public int getContentViewId() {
        return R.layout.speaker_details;
    }

    @Override
    public boolean isHidingActionBar() {
        return true;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }

    /**
     * onPreExecute sets initDataRun and shows the progress bar. onPostExecute builds views only if
     * back press has not cleared the flag.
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

    // Listeners
    // ---------------------------------------------------------------------------------------------
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views are told apart by id. These ids are set in createFavorite, createSocial and
            // initDetailsButton, or come from the layout for the arrow.
            switch (v.getId()) {
                case R.id.favorite_add:
                    // The button is disabled during the synchronous DAO update, then re-enabled
                    // after the visibility swap.
                    v.setEnabled(false);

                    model.setFavorite(true);
                    SQLiteDataHelper dbClient = getHelperInternal(ParticipantDetailsActivity.this);

                    try {
                        // Writes the whole model row, not just the favorite flag.
                        dbClient.getParticipantsDAO().update(model);
                    } finally {
                        if (dbClient != null) {
                            releaseHelperInternal();
                        }
                    }

                    updateFavoritesButtons();

                    v.setEnabled(true);

                    break;
                case R.id.favorite_remove:
                    v.setEnabled(false);

                    model.setFavorite(false);

                    SQLiteDataHelper dbClient2 = getHelperInternal(ParticipantDetailsActivity.this);

                    try {
                        dbClient2.getParticipantsDAO().update(model);
                    } finally {
                        if (dbClient2 != null) {
                            releaseHelperInternal();
                        }
                    }

                    updateFavoritesButtons();

                    v.setEnabled(true);

                    break;
                case R.id.full_description_arrow:
                    // Switches between the five-line limit and no limit, and flips the arrow icon
                    // to match.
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
                    ActivityUnits.goToWebSite(ParticipantDetailsActivity.this, webSite);
                    break;
                case R.id.telephone:
                    ActivityUnits.makeCall(ParticipantDetailsActivity.this, phone);
                    break;
                case R.id.email:
                    // When the participants-contact setting is 1, the in-app email screen opens
                    // with the model's email as recipient. Otherwise an external mail is written,
                    // and onResume re-reads the model on return.
                    if (getConfig().getParticipantsContact() == 1) {
                        startActivityForResult(new Intent(ParticipantDetailsActivity.this,
                                        SendEmailActivity.class).putExtra("recipient", model.getEmail()),
                                0);
                    } else {
                        ActivityUnits.writeEmail(ParticipantDetailsActivity.this, email);
                    }
                    break;
                case R.id.linkedin:
                    ActivityUnits.goToWebSite(ParticipantDetailsActivity.this, linkedIn);
                    break;
                case R.id.twitter:
                    ActivityUnits.goToWebSite(ParticipantDetailsActivity.this, twitter);
                    break;
                case R.id.facebook:
                    ActivityUnits.goToWebSite(ParticipantDetailsActivity.this, facebook);
                    break;
                default:
                    break;
            }
        }
    };


}
