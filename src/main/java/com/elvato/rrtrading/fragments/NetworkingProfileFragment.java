/*
 * Shows a networking profile screen for one user or for the author of a message, reading
 * everything from the local ORMLite database through a helper that is acquired and released around
 * each piece of work. onCreateView binds the views, onActivityCreated loads configuration and
 * picks the profile source from userId or messageId, and getUserData then fills the screen through
 * updateFields. For another user the fields are filled at once; for the current user's own profile
 * they are filled after a background DiffUpdateTask finishes. Own profiles get edit, password and
 * account-linking controls, whose results come back through onActivityResult and call getUserData
 * again. Other profiles get chat, invite, bucket list and favorite buttons, and the ids set
 * through setUserId or setMessage are carried across recreation in the saved state.
 */
package com.elvato.rrtrading.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.BucketsActivity;
import com.elvato.rrtrading.activities.ExhibitorDetailsActivity;
import com.elvato.rrtrading.activities.NetworkingChangePasswordActivity;
import com.elvato.rrtrading.activities.NetworkingChatActivity;
import com.elvato.rrtrading.activities.NetworkingRegisterActivity;
import com.elvato.rrtrading.activities.SendEmailActivity;
import com.elvato.rrtrading.activities.SendInviteActivity;
import com.elvato.rrtrading.activities.WebViewOauthActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.MMOtherModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.elvato.rrtrading.tasks.GetBucketListTask;
import com.elvato.rrtrading.tasks.LinkAccountTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.ViewUtils;
import com.elvato.rrtrading.widgets.CircularImageView;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.HashSet;

/**
 * Handles the own-profile controls: the four network link buttons, account editing and password
 * change. Detail rows, favorites, chat and similar buttons use onClickListener, and the read-only
 * social icons use socialClick.
 */
public class NetworkingProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Extra key under which attachAccount passes the request code to WebViewOauthActivity.
     */
    public static final String ARG_USER_INFO = "user_info";
    /**
     * Boolean extra read from the host activity's intent. When it is true, the own profile hides
     * password change and the connected-socials panel but still shows the bucket list.
     */
    public static final String ARG_CURRENT_USER_FROM_LIST = "current_user_from_list";

    /**
     * Request code for NetworkingRegisterActivity in update mode; a RESULT_OK reply reloads the
     * profile.
     */
    public static final int REQUEST_EDIT = 100;

    /**
     * Request codes for linking a network. onActivityResult turns the LinkedIn, Twitter and
     * Facebook codes into a LinkAccountTask type.
     */
    public static final int REQUEST_NETWORKING_LINKEDIN = 10111;
    public static final int REQUEST_NETWORKING_TWITTER = 10222;
    public static final int REQUEST_NETWORKING_FACEBOOK = 10333;
    public static final int REQUEST_NETWORKING_GOOGLE = 10444;
    public static final int REQUEST_NETWORKING_REGISTER = 10176;

    /**
     * Keys used by onSaveInstanceState; onActivityCreated reads them back into userId, messageId
     * and messageType.
     */
    private static final String MSG_ID_KEY = "message_id";
    private static final String MSG_TYPE_KEY = "message_type";
    private static final String USER_ID_KEY = "user_id";

    private LinearLayout header;
    private View headerDivider;
    private CircularImageView image;
    private TextView name;
    private TextView scoreView;

    private ViewGroup itemsContainer;
    private ViewGroup tagsContainer;
    private ViewGroup stickyContainer;

    private View dividerForHeader;
    private View companyView;
    private View positionView;
    private View expertiseView;
    private View sectorView;
    private TextView company;
    private TextView position;
    private TextView sector;

    private TextView expertise;
    private LinearLayout socialsContainer;
    private ImageView ivTwitterLogo;
    private ImageView ivLinkedinLogo;
    private ImageView ivFacebookLogo;
    private ImageView ivGoogleLogo;
    private ImageView emailLogo;
    private LinearLayout connectedSocials;

    private String linkedinUrl;
    private String twitterUrl;
    private String facebookUrl;
    private String googleUrl;
    private Button btEditAcc;
    private Button changePassword;
    private ImageView linkedin;
    private ImageView twitter;
    private ImageView facebook;
    private ImageView google;

    /**
     * -1 means no message was given, so onActivityCreated shows userId's profile directly.
     */
    private int messageId = -1;
    private int messageType = -1;
    /**
     * -1 means there is no profile to show, and getUserData returns at once in that case.
     */
    private int userId = -1;
    /**
     * Id of the signed-in user, taken from NetworkingUtils.ensureSelfUserExist and compared with
     * the shown id to tell an own profile from another's. It is -1 when no such user exists.
     */
    private int currentUserId = -1;
    private String locationInteractive;
    private String location;
    private String webSite;
    private String phone;
    private String address;
    private String email;
    private Button mChat;
    private Button invite;
    private Button bucketList;
    private Button favoriteAdd;
    private Button favoriteRemove;
    private int score = -1;
    /**
     * Format string from R.string.invite_score; updateFields fills it with score.
     */
    private String scorePattern;
    private String about;
    private String tags;
    private LayoutInflater inflater;
    private int interactiveTextColor;
    private TextView fullInfoView;
    private ImageView fullDescriptionArrow;
    /**
     * Whether the about text is expanded beyond five lines; the arrow click flips it.
     */
    private boolean fullInfoOpen;
    private boolean bucketListEnabled;
    private boolean currentUserFromList;
    /**
     * Favorite flag as last loaded from the database, so isFavoriteChanged can report a toggle
     * made since then.
     */
    private boolean isFavoriteFromStart;
    /**
     * Names of the Google accounts on the device. It stays null if reading them throws.
     */
    private String[] mExistedAccounts;
    /**
     * Answer from the attachAccount dialog, later passed to LinkAccountTask as its rewrite flag.
     */
    private boolean rewriteAccount;
    /**
     * Guards the DiffUpdateTask callback. onDestroy clears it, so a result that arrives late
     * leaves the views alone.
     */
    private boolean isTaskRun = false;
    private boolean isScoreEnabled = false;
    private boolean hideHeaderDivider = false;
    /**
     * Profile row last loaded by updateFields or onResume. The favorite buttons write it back, and
     * editAcc reads it, so both need it to be non-null.
     */
    private MMUserModel model;
    private DiffUpdateTask task = null;
    /**
     * Tag ids of the shown profile; editAcc passes them to the edit screen as a serializable
     * HashSet.
     */
    private HashSet<Integer> tagsIds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each details row reuses one layout with an icon, a text and an arrow. For these four
        // rows the arrow is hidden and a fixed white icon is set.
        View view = inflater.inflate(R.layout.networking_profile, container, false);
        header = (LinearLayout) view.findViewById(R.id.header);
        headerDivider = view.findViewById(R.id.header_divider);
        image = (CircularImageView) view.findViewById(R.id.image);
        name = (TextView) view.findViewById(R.id.title);
        scoreView = (TextView) view.findViewById(R.id.score);

        companyView = view.findViewById(R.id.company);
        companyView.findViewById(R.id.arrow).setVisibility(View.GONE);
        company = (TextView) companyView.findViewById(R.id.text);
        ((ImageView) companyView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_company_white));

        positionView = view.findViewById(R.id.position);
        positionView.findViewById(R.id.arrow).setVisibility(View.GONE);
        position = (TextView) positionView.findViewById(R.id.text);
        ((ImageView) positionView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_position_white));

        sectorView = view.findViewById(R.id.sector);
        sectorView.findViewById(R.id.arrow).setVisibility(View.GONE);
        sector = (TextView) sectorView.findViewById(R.id.text);
        ((ImageView) sectorView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_sector_white));

        expertiseView = view.findViewById(R.id.expertise);
        expertiseView.findViewById(R.id.arrow).setVisibility(View.GONE);
        expertise = (TextView) expertiseView.findViewById(R.id.text);
        ((ImageView) expertiseView.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_expertise_white));

        socialsContainer = (LinearLayout) view.findViewById(R.id.user_socials_container);

        // These read-only icons show the networks already stored on the profile, and tapping one
        // opens its URL through socialClick.
        View socials = view.findViewById(R.id.user_socials);
        ivTwitterLogo = (ImageView) socials.findViewById(R.id.twitter);
        ivLinkedinLogo = (ImageView) socials.findViewById(R.id.linkedin);
        ivFacebookLogo = (ImageView) socials.findViewById(R.id.facebook);
        ivGoogleLogo = (ImageView) socials.findViewById(R.id.google);
        emailLogo = (ImageView) socials.findViewById(R.id.email);
        btEditAcc = (Button) view.findViewById(R.id.button_edit_acc);
        changePassword = (Button) view.findViewById(R.id.change_password);

        // Link buttons for attaching a network to the own profile; they route through this class's
        // onClick.
        linkedin = (ImageView) view.findViewById(R.id.button_linkedin);
        twitter = (ImageView) view.findViewById(R.id.button_twitter);
        facebook = (ImageView) view.findViewById(R.id.button_facebook);
        google = (ImageView) view.findViewById(R.id.button_google);
        connectedSocials=(LinearLayout) view.findViewById(R.id.connected_socials);
        mChat = (Button) view.findViewById(R.id.networking_profile_chat);
        mChat.setOnClickListener(onClickListener);

        bucketList = (Button) view.findViewById(R.id.networking_profile_bucketlist);
        bucketList.setOnClickListener(onClickListener);

        invite = (Button) view.findViewById(R.id.invite);
        invite.setOnClickListener(onClickListener);

        itemsContainer = (ViewGroup) view.findViewById(R.id.items_container);
        tagsContainer = (ViewGroup) view.findViewById(R.id.tags_container);
        stickyContainer = (ViewGroup) view.findViewById(R.id.sticky_container);
        ivTwitterLogo.setOnClickListener(socialClick);
        ivLinkedinLogo.setOnClickListener(socialClick);
        ivFacebookLogo.setOnClickListener(socialClick);
        ivGoogleLogo.setOnClickListener(socialClick);
        // When the config enables user contact, the address goes to the in-app SendEmailActivity;
        // otherwise ActivityUnits.writeEmail receives it.
        emailLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getConfig().isUsersContactEnabled()) {
                    startActivity(new Intent(getActivity(), SendEmailActivity.class).putExtra("recipient", email));
                } else {
                    ActivityUnits.writeEmail(getActivity(), email);
                }
            }
        });
        linkedin.setOnClickListener(this);
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);
        google.setOnClickListener(this);
        btEditAcc.setOnClickListener(this);
        changePassword.setOnClickListener(this);

        // The about text and its expand arrow; updateFields decides whether the arrow appears.
        fullInfoView = (TextView) view.findViewById(R.id.full_description_text_view);
        fullDescriptionArrow = (ImageView) view.findViewById(R.id.full_description_arrow);
        fullDescriptionArrow.setOnClickListener(onClickListener);

        dividerForHeader = view.findViewById(R.id.divider_for_header);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The favorite buttons exist only after createFavorites has run, so the first resume skips
        // this. Later resumes reload the row, so the buttons follow whatever flag is stored by
        // then.
        if (favoriteAdd != null && favoriteRemove != null) {
            SQLiteDataHelper helper = getHelperInternal();
            try {
                model = helper.getMMUserDAO().queryForId(userId);
                // A missing row leaves the buttons unchanged, and the finally block still releases
                // the helper.
                if (model == null) {
                    return;
                }
                isFavoriteFromStart = model.isFavorite();
                updateFavoritesButtons();
            } finally {
                if (helper != null) {
                    releaseHelperInternal();
                }
            }
        }
    }

    /**
     * Chainable setter. When the value is true, getUserData hides the header divider and removes
     * the header padding.
     */
    public NetworkingProfileFragment setData(boolean hideHeaderDivider) {
        this.hideHeaderDivider = hideHeaderDivider;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // The score pattern is read here because updateFields formats score with it on every
        // reload.
        scorePattern = getString(R.string.invite_score);

        ViewUtils.setDetailsHeaderImage(getActivity(), header);
        image.setBorderColor(Color.WHITE);
        image.setBorderWidth(LFUtils.getPixelsFromDp(getActivity(), 2));
        SQLiteDataHelper helper = getHelperInternal();
        try {
            RuntimeExceptionDao<ConfigModel, Integer> dao = helper.getConfigDAO();
            // Configuration is read from the row with id 0. It supplies the score and bucket-list
            // switches that getUserData and updateFields check later.
            ConfigModel configModel = dao.queryForId(0);
            isScoreEnabled = configModel.isScoreEnabled();
            interactiveTextColor = LFUtils.getInteractiveTextColor(helper);
            bucketListEnabled = configModel.isBucketListButtonEnabled();
            currentUserFromList = getActivity().getIntent().getBooleanExtra(ARG_CURRENT_USER_FROM_LIST, false);
            // Values from the saved state replace whatever setUserId or setMessage set before
            // recreation.
            if (savedInstanceState != null) {
                userId = savedInstanceState.getInt(USER_ID_KEY);
                messageId = savedInstanceState.getInt(MSG_ID_KEY);
                messageType = savedInstanceState.getInt(MSG_TYPE_KEY);
            }
            // With no message set, the profile of userId is shown directly.
            if (messageId == -1) {
                getUserData();
            } else {
                // A message of type 2 comes from the other-messages table, and only its author
                // name is shown.
                if (messageType == 2) {
                    MMOtherModel message = helper.getMessageOtherDAO().queryForId(messageId);
                    name.setText(message.getForeignauthor());
                } else {
                    MMmodel message = helper.getMessageMbDAO().queryForId(messageId);
                    // An author id of 0 marks an author without a profile, so only the name and an
                    // optional image are shown. Any other id becomes userId and loads that full
                    // profile.
                    if (message.getAuthorId() == 0) {
                        name.setText(message.getForeignauthor());
                        if (message.getImage() != null) {
                            AsyncImageLoader.displayImage(image, message.getImage().getId());
                        }
                    } else {
                        userId = message.getAuthorId();
                        getUserData();
                    }
                }
            }
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        try {
            // Collects the names of Google accounts into mExistedAccounts. Any exception is only
            // logged, so the screen still opens.
            Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
            mExistedAccounts = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                mExistedAccounts[i] = accounts[i].name;
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the flag; the task keeps running, but its onPostExecute then skips the view
        // updates.
        if (task != null) {
            isTaskRun = false;
        }
    }

    /**
     * Public entry point for reloading the profile from outside, using the current userId.
     */
    public void update() {
        getUserData();
    }

    public int getHeaderHeight() {
        // Returns 0 before the view exists or before the header has been laid out.
        return header != null ? header.getHeight() : 0;
    }

    /**
     * Sets the controls that depend on who is being viewed, then fills the fields. The own profile
     * goes through a DiffUpdateTask first; other profiles are filled directly.
     */
    private void getUserData() {
        if (userId == -1) {
            return;
        }
        SQLiteDataHelper helper = getHelperInternal();
        try {
            RuntimeExceptionDao<ConfigModel, Integer> dao = helper.getConfigDAO();
            ConfigModel configModel = dao.queryForId(0);
            currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
            // Score between the viewed user and the signed-in user, shown later through
            // scorePattern.
            score = helper.getPreparedQueries().getScoreForOneUser(userId, currentUserId);
            // Invite shows only when invitations are enabled, a signed-in user exists and the
            // profile is someone else's. Example: currentUserId 5 and userId 7 give VISIBLE;
            // userId 5 gives GONE.
            invite.setVisibility(configModel.isNetworkingInvitationsEnabled() && currentUserId != -1 && currentUserId != userId ? View.VISIBLE : View.GONE);
            if (bucketListEnabled) {
                // On the own profile the bucket list appears only in list mode; otherwise its
                // visibility is left as the layout set it.
                if (currentUserId != userId) {
                    bucketList.setVisibility(View.VISIBLE);
                } else {
                    if (currentUserFromList) {
                        bucketList.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                bucketList.setVisibility(View.GONE);
            }
            if (hideHeaderDivider) {
                headerDivider.setVisibility(View.GONE);
                header.setPadding(0, 0, 0, 0);
            }
            // The own profile is refreshed by DiffUpdateTask with the progress bar shown, and its
            // fields are filled only in onPostExecute.
            if (currentUserId == userId) {
                isTaskRun = true;
                ((BaseActivity) getActivity()).updateProgressBarVisibility(true);

                task = new DiffUpdateTask(getActivity(), null, null, DiffUpdateTask.UPDATE_NETWORKING_USERS, false, false) {
                    @Override
                    protected void onPostExecute(UpdateResult updateResult) {
                        super.onPostExecute(updateResult);
                        // Skips the UI work if the fragment was destroyed or detached while the
                        // task ran.
                        if (isTaskRun && getActivity() != null) {
                            ((BaseActivity) getActivity()).updateProgressBarVisibility(false);
                            updateFields(currentUserId);
                        }
                    }
                };
                task.execute();
            } else {
                updateFields(userId);
                // Favorites apply only to other users, and they need the model that updateFields
                // has just loaded.
                if (model != null) {
                    createFavorites();
                }
            }
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * Clears the three dynamic containers, loads the row for id and rebuilds every section from
     * it. If the row is missing, it returns with the containers left empty.
     */
    private void updateFields(int id) {
        itemsContainer.removeAllViews();
        tagsContainer.removeAllViews();
        stickyContainer.removeAllViews();
        SQLiteDataHelper helper = getHelperInternal();
        try {
            model = helper.getMMUserDAO().queryForId(id);
            if (model == null) {
                return;
            }
            isFavoriteFromStart = model.isFavorite();
            // Interactive location title, or an empty string when the profile has no linked
            // location, so that row is skipped.
            locationInteractive = model.getLocationId() != null ? model.getLocationId().getTitle() : "";
            location = model.getLocation();
            webSite = model.getWebSite().replaceAll("https?://", "");
            phone = model.getPhone();
            address = model.getAddress();
            about = model.getAbout();
            // The same id and arguments are used twice: once for the tag text that is shown, and
            // once for the tag ids handed to the edit screen.
            tags = helper.getPreparedQueries().getTagsListForDetails(Global.currentLanguage, id, 62, true);
            tagsIds = helper.getPreparedQueries().getTagsIdsForItem(Global.currentLanguage, id, 62, false);

            AsyncImageLoader.displayImage(image, model.getImageId());
            name.setText(model.getCurrentName(true));
            email = model.getEmail();
            company.setText(model.getCompany());
            position.setText(model.getPosition());
            sector.setText(model.getSector());
            expertise.setText(model.getExpertise());
            linkedinUrl = model.getLinkedInUrl();
            twitterUrl = model.getTwitterUrl();
            facebookUrl = model.getFacebookUrl();
            googleUrl = model.getGooglePlusUrl();
            ViewUtils.setVisible(companyView, id != -1 ? company.getText().toString() : "setVisible");
            ViewUtils.setVisible(positionView, id != -1 ? position.getText().toString() : "setVisible");
            ViewUtils.setVisible(sectorView, id != -1 ? sector.getText().toString() : "setVisible");
            ViewUtils.setVisible(expertiseView, id != -1 ? expertise.getText().toString() : "setVisible");
            // The social strip is hidden only when all four URLs and the email are empty;
            // otherwise each icon shows for its own non-empty value.
            if (TextUtils.isEmpty(twitterUrl) && TextUtils.isEmpty(linkedinUrl) && TextUtils.isEmpty(facebookUrl) && TextUtils.isEmpty(googleUrl) && TextUtils.isEmpty(email)) {
                socialsContainer.setVisibility(View.GONE);
            } else {
                socialsContainer.setVisibility(View.VISIBLE);
                ivTwitterLogo.setVisibility(!TextUtils.isEmpty(twitterUrl) ? View.VISIBLE : View.GONE);
                ivLinkedinLogo.setVisibility(!TextUtils.isEmpty(linkedinUrl) ? View.VISIBLE : View.GONE);
                ivFacebookLogo.setVisibility(!TextUtils.isEmpty(facebookUrl) ? View.VISIBLE : View.GONE);
                ivGoogleLogo.setVisibility(!TextUtils.isEmpty(googleUrl) ? View.VISIBLE : View.GONE);
                emailLogo.setVisibility(!TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE);
            }
            // Own profile: edit is offered, and password change appears only when a password is
            // configured and the screen is outside list mode. Chat and invite are hidden.
            if (id == currentUserId && currentUserId != -1) {
                btEditAcc.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(activity.getConfig().getMbUserPassword())) {
                    changePassword.setVisibility(currentUserFromList ? View.GONE : View.VISIBLE);
                }
                mChat.setVisibility(View.GONE);
                invite.setVisibility(View.GONE);
                // Profile opened directly rather than from a message, so the network link buttons
                // are offered.
                if (messageId == -1) {
                    if (!currentUserFromList) {
                        // Outside list mode the read-only icons are hidden, and the
                        // connected-socials panel with its link buttons is used instead.
                        socialsContainer.setVisibility(View.GONE);
                    }
                    if(currentUserFromList){
                        connectedSocials.setVisibility(View.GONE);
                    }else{
                        // The panel hides only when all four networks are linked. Example:
                        // LinkedIn and Twitter linked, Facebook and Google not, leaves the panel
                        // visible with the facebook and google buttons shown.
                        connectedSocials.setVisibility(!TextUtils.isEmpty(twitterUrl) && !TextUtils.isEmpty(linkedinUrl) && !TextUtils.isEmpty(facebookUrl) && !TextUtils.isEmpty(googleUrl)?View.GONE:View.VISIBLE);
                    }
                    btEditAcc.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(linkedinUrl)) {
                        linkedin.setVisibility(View.VISIBLE);
                    } else {
                        linkedin.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(twitterUrl)) {
                        twitter.setVisibility(View.VISIBLE);
                    } else {
                        twitter.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(facebookUrl)) {
                        facebook.setVisibility(View.VISIBLE);
                    } else {
                        facebook.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(googleUrl)) {
                        google.setVisibility(View.VISIBLE);
                    } else {
                        google.setVisibility(View.GONE);
                    }

                    // Copies the LinkedIn id and full name from the profile into the local
                    // UserModel row with id 0.
                    String linkedinId = model.getLinkedInId();
                    String linkedinName = model.getLinkedInFullName();
                    UserModel user = helper.getUsersDAO().queryForId(0);
                    user.setLinkedInId(linkedinId);
                    user.setLinkedInName(linkedinName);
                    helper.getUsersDAO().createOrUpdate(user);

                } else {
                    // Own profile reached through a message: the icons show linked networks only,
                    // and email is not part of this check.
                    if (TextUtils.isEmpty(twitterUrl) && TextUtils.isEmpty(linkedinUrl) && TextUtils.isEmpty(facebookUrl) && TextUtils.isEmpty(googleUrl)) {
                        socialsContainer.setVisibility(View.GONE);
                    } else {
                        socialsContainer.setVisibility(View.VISIBLE);
                        ivTwitterLogo.setVisibility(!TextUtils.isEmpty(twitterUrl) ? View.VISIBLE : View.GONE);
                        ivLinkedinLogo.setVisibility(!TextUtils.isEmpty(linkedinUrl) ? View.VISIBLE : View.GONE);
                        ivFacebookLogo.setVisibility(!TextUtils.isEmpty(facebookUrl) ? View.VISIBLE : View.GONE);
                        ivGoogleLogo.setVisibility(!TextUtils.isEmpty(googleUrl) ? View.VISIBLE : View.GONE);
                    }
                }

            } else {
                // For other profiles, chat appears when a signed-in user exists and the shown id
                // is not 0.
                mChat.setVisibility(NetworkingUtils.ensureSelfUserExist(helper) != -1 && id != 0 ? View.VISIBLE : View.GONE);
            }
            // A fictive location becomes plain text with no click handler. Otherwise the row gets
            // R.id.location, and onClickListener opens the floor map for it.
            boolean locationFictive = model.getLocationId() != null && model.getLocationId().isFictive();
            // Each row gets a divider below it only when a later row will appear, so no divider
            // trails the last one. Example: location and phone set, website and address empty,
            // gives a divider under location and none under phone.
            initDetailsButton(locationInteractive, R.id.location, !locationFictive, R.drawable.ic_map, locationFictive ? null : onClickListener,
                    isVisible(location) || isVisible(webSite) || isVisible(phone) || isVisible(address), itemsContainer);
            initDetailsButton(location, -1, false, R.drawable.ic_map, null, isVisible(webSite) || isVisible(phone) || isVisible(address), itemsContainer);
            initDetailsButton(webSite, R.id.website, true, R.drawable.ic_web, onClickListener, isVisible(phone) || isVisible(address), itemsContainer);
            initDetailsButton(phone, R.id.telephone, true, R.drawable.ic_phone, onClickListener, isVisible(address), itemsContainer);
            initDetailsButton(address, -1, false, R.drawable.ic_address, null, false, itemsContainer);

            // Exhibitor rows are added to itemsContainer after the detail rows.
            createExhibitors(id);
            scoreView.setText(String.format(scorePattern, score));
            // The score shows only for other users, when scoring is enabled and a signed-in user
            // exists.
            scoreView.setVisibility(isScoreEnabled && currentUserId != id && currentUserId != -1 ? View.VISIBLE : View.GONE);

            // The text is set while INVISIBLE so it still gets laid out and measured. The posted
            // runnable runs after layout, reads the real line count, clamps the text to five lines
            // with a down arrow when it is longer, and then shows it. GONE would skip layout and
            // leave no line count to read.
            if (isVisible(about)) {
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
                fullInfoView.setText(about);
                ViewUtils.setWebUrlPattern(fullInfoView);
                fullInfoView.setLinkTextColor(interactiveTextColor);
                // The about block takes the place of the divider under the header, and the divider
                // returns when there is no about text.
                dividerForHeader.setVisibility(View.GONE);
            } else {
                dividerForHeader.setVisibility(View.VISIBLE);
                fullInfoView.setVisibility(View.GONE);
                fullDescriptionArrow.setVisibility(View.GONE);
            }

            // Tags go to their own container, with a full-width shadowed divider in front of them.
            if (isVisible(tags)) {
                addDivider(true, tagsContainer);
                initDetailsButton(tags, -1, false, R.drawable.ic_tags, null, false, tagsContainer);
            }

        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(USER_ID_KEY, userId);
        outState.putInt(MSG_ID_KEY, messageId);
        outState.putInt(MSG_TYPE_KEY, messageType);
    }


    /**
     * Asks whether the linked account may overwrite the listed editable profile fields. The login
     * starts whichever button is pressed, and the answer is kept in rewriteAccount.
     */
    private void attachAccount(final int requestCode) {
        final Intent i = new Intent(getActivity(), WebViewOauthActivity.class);
        i.putExtra(ARG_USER_INFO, requestCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.mb_rewrite_acc_dialog_title);
        String editableFields = "";
        StringBuilder editableFieldsBuilder = new StringBuilder();
        boolean firstNameEditable = NetworkingUtils.isUserFieldEditable(getActivity(), "firstname");
        boolean lastNameEditable = NetworkingUtils.isUserFieldEditable(getActivity(), "lastname");
        boolean companyEditable = NetworkingUtils.isUserFieldEditable(getActivity(), "company");
        boolean positionEditable = NetworkingUtils.isUserFieldEditable(getActivity(), "position");
        // Only the first field appended gets a leading separator, and every field gets a trailing
        // one, so cutting two characters from each end leaves a clean list. Example: first name
        // and company editable give ", First, Company, ", which becomes "First, Company".
        if (firstNameEditable) {
            if (editableFieldsBuilder.toString().isEmpty()) {
                editableFieldsBuilder.append(", ");
            }
            editableFieldsBuilder.append(getString(R.string.mb_rewrite_acc_first_name));
            editableFieldsBuilder.append(", ");
        }
        if (lastNameEditable) {
            if (editableFieldsBuilder.toString().isEmpty()) {
                editableFieldsBuilder.append(", ");
            }
            editableFieldsBuilder.append(getString(R.string.mb_rewrite_acc_last_name));
            editableFieldsBuilder.append(", ");
        }
        if (companyEditable) {
            if (editableFieldsBuilder.toString().isEmpty()) {
                editableFieldsBuilder.append(", ");
            }
            editableFieldsBuilder.append(getString(R.string.mb_rewrite_acc_company));
            editableFieldsBuilder.append(", ");
        }
        if (positionEditable) {
            if (editableFieldsBuilder.toString().isEmpty()) {
                editableFieldsBuilder.append(", ");
            }
            editableFieldsBuilder.append(getString(R.string.mb_rewrite_acc_position));
            editableFieldsBuilder.append(", ");
        }
        // With no editable field the dialog text is formatted with an empty string.
        if (firstNameEditable || lastNameEditable || companyEditable || positionEditable) {
            editableFields = editableFieldsBuilder.toString().substring(2, editableFieldsBuilder.toString().length() - 2);
        }
        builder.setMessage(getString(R.string.mb_rewrite_acc_dialog_text, editableFields));
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                rewriteAccount = true;
                startLoginActivity(i, requestCode);
            }
        });

        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                rewriteAccount = false;
                startLoginActivity(i, requestCode);
            }
        });
        builder.show();

    }

    /**
     * Shows a toast and does nothing else when offline. Google goes through googleLoginWithREST;
     * the other networks open the web login from the host activity, so their result first reaches
     * that activity's onActivityResult.
     */
    private void startLoginActivity(Intent i, int requestCode) {
        if (!Network.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        } else {
            if (requestCode == REQUEST_NETWORKING_GOOGLE) {
                googleLoginWithREST();
            } else {
                getActivity().startActivityForResult(i, requestCode);
            }
        }
    }

    /**
     * Runs LinkAccountTask in RESET mode and reloads the profile when the status is OK.
     */
    private void resetAcc() {
        LinkAccountTask task = new LinkAccountTask(getActivity()) {
            @Override
            protected void onPostExecute(RequestResult requestResult) {
                super.onPostExecute(requestResult);
                if (requestResult.getStatus() == RequestResult.Status.OK) {
                    getUserData();
                }
            }
        };
        task.setTaskType(LinkAccountTask.TaskType.RESET);
        task.execute();
    }

    /**
     * Opens the registration screen in update mode, prefilled from model and the shown texts, so
     * model must have been loaded. It is started from the fragment, so the reply reaches
     * onActivityResult with REQUEST_EDIT.
     */
    private void editAcc() {
        Intent intent = new Intent(getActivity(), NetworkingRegisterActivity.class);
        intent.putExtra("update", true);
        intent.putExtra("email", email);
        intent.putExtra("company", company.getText());
        intent.putExtra("position", position.getText());
        intent.putExtra("logo_id", model.getImageId());
        intent.putExtra("first_name", model.getFirstName());
        intent.putExtra("last_name", model.getLastName());
        intent.putExtra("insertion", model.getInsertion());
        intent.putExtra("address", model.getAddress());
        intent.putExtra("phone", model.getPhone());
        intent.putExtra("website", model.getWebSite());
        intent.putExtra("sector", model.getSector());
        intent.putExtra("expertise", model.getExpertise());
        intent.putExtra("hidden", model.isHidden());
        intent.putExtra("about", model.getAbout());
        intent.putExtra("tags_ids", tagsIds);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Only RESULT_OK replies are handled. An edit reloads the profile; a login reply with data
     * builds a LinkAccountTask that carries the returned token and the dialog answer, and reloads
     * the profile on success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT) {
                getUserData();
            } else {
                if (data != null && (requestCode == REQUEST_NETWORKING_LINKEDIN ||
                        requestCode == REQUEST_NETWORKING_TWITTER ||
                        requestCode == REQUEST_NETWORKING_FACEBOOK ||
                        requestCode == REQUEST_NETWORKING_GOOGLE)) {
                    LinkAccountTask task = new LinkAccountTask(getActivity()) {
                        @Override
                        protected void onPostExecute(RequestResult requestResult) {
                            super.onPostExecute(requestResult);
                            if (requestResult.getStatus() == RequestResult.Status.OK) {
                                getUserData();
                            }
                        }
                    };
                    // The web login returns its access value under the "token" extra.
                    String id = data.getStringExtra("token");
                    task.setLinkTo(true);
                    task.setAccessString(id);
                    task.setRewrite(rewriteAccount);
                    switch (requestCode) {
                        case REQUEST_NETWORKING_LINKEDIN:
                            task.setTaskType(LinkAccountTask.TaskType.LINKEDIN);
                            break;
                        case REQUEST_NETWORKING_TWITTER:
                            task.setTaskType(LinkAccountTask.TaskType.TWITTER);
                            break;
                        case REQUEST_NETWORKING_FACEBOOK:
                            task.setTaskType(LinkAccountTask.TaskType.FACEBOOK);
                            break;
                        case REQUEST_NETWORKING_GOOGLE:
                            // no task type is set for Google
                            break;
                    }
                    task.execute();
                }

            }
        }
    }

    /**
     * Must be called before onActivityCreated; after recreation the saved value takes precedence.
     */
    public void setUserId(int id) {
        userId = id;
    }

    /**
     * A type of 2 makes onActivityCreated read the other-messages table; any other type reads the
     * message-board table.
     */
    public void setMessage(int id, int type) {
        messageId = id;
        messageType = type;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_linkedin:
                attachAccount(REQUEST_NETWORKING_LINKEDIN);
                break;
            case R.id.button_twitter:
                attachAccount(REQUEST_NETWORKING_TWITTER);
                break;
            case R.id.button_facebook:
                attachAccount(REQUEST_NETWORKING_FACEBOOK);
                break;
            case R.id.button_google:
                attachAccount(REQUEST_NETWORKING_GOOGLE);
                break;
            case R.id.button_edit_acc:
                editAcc();
                break;
            case R.id.change_password:
                startActivity(new Intent(getActivity(),NetworkingChangePasswordActivity.class).putExtra("title",getActivity().getIntent().getStringExtra("title")));
                break;
        }
    }

    /**
     * Inflates one details row when text is non-empty and does nothing otherwise. An id of -1
     * keeps the layout's id, any other id lets onClickListener route the click, and link rows use
     * the interactive color.
     */
    private void initDetailsButton(String text, int id, boolean isLink, int iconRes, View.OnClickListener clickListener, boolean divider, ViewGroup container) {
        if (!TextUtils.isEmpty(text)) {
            ViewGroup row = (ViewGroup) inflater.inflate(R.layout.details_item, container, false);
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(iconRes);
            TextView textView = (TextView) row.findViewById(R.id.text);
            textView.setText(text);
            if (id != -1) {
                textView.setId(id);
            }
            if (clickListener != null) {
                textView.setOnClickListener(clickListener);
            }
            if (isLink) {
                textView.setTextColor(interactiveTextColor);
                textView.setLinkTextColor(interactiveTextColor);
            } else {
                textView.setTextColor(getResources().getColor(R.color.black));
            }
            container.addView(row);
            // Dividers always go to itemsContainer, whatever container is passed; the tags call
            // passes false, so nothing lands there.
            if (divider) {
                addDivider(false, itemsContainer);
            }
        }
    }

    private void addDivider(boolean fullWidth, ViewGroup container) {
        // A full-width divider uses the shadowed layout, and any other divider uses the plain one.
        container.addView(inflater.inflate(fullWidth ? R.layout.details_divider_full_with_shadow : R.layout.details_divider, container, false));
    }

    private boolean isVisible(String str) {
        // Shared emptiness test used when deciding rows and dividers; null and "" both count as
        // not visible.
        return !TextUtils.isEmpty(str);
    }

    /**
     * Replaces the sticky area with add and remove buttons that share its width through weight 1.
     * Only one of them is visible at a time, as chosen by updateFavoritesButtons.
     */
    private void createFavorites() {
        stickyContainer.removeAllViews();
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        favoriteAdd = createFavorite(true);
        favoriteRemove = createFavorite(false);
        layout.addView(favoriteAdd, lp);
        layout.addView(favoriteRemove, lp);
        updateFavoritesButtons();
        stickyContainer.addView(layout);
    }

    private void updateFavoritesButtons() {
        // Reads model directly, so it must only run after a row has been loaded.
        favoriteAdd.setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
        favoriteRemove.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one favorite button styled from the look-and-feel tables for the favorites module.
     * The add button uses the main image and the remove button the additional image, both picked
     * for the screen density.
     */
    private Button createFavorite(boolean add) {
        SQLiteDataHelper helper;
        String id = String.valueOf(LooknFeelModel.MODULE_DET_FAV);
        Button button = new DrawableAlignedButton(getActivity());
        helper = getHelperInternal();
        try {
            button.setCompoundDrawablesWithIntrinsicBounds(
                    LFUtils.getDrawableForImage(getActivity(), helper.getPreparedQueries().getLooknFeelImage(id, add ? LooknFeelImage.TYPE_MAIN_IMAGE : LooknFeelImage.TYPE_ADDITIONAL_IMAGE, LFUtils.getScreenDpi(getActivity()))),
                    null, null, null);
            button.setCompoundDrawablePadding(LFUtils.getPixelsFromDp(getActivity(), 8));
            button.setText(getString(add ? R.string.button_favorite_add : R.string.button_favorite));
            button.setTextColor(getResources().getColor(add ? R.color.favorite_add_text : R.color.favorite_delete_text));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
            if (add) {
                // The add button gets a masked selector built from look-and-feel color 1, while
                // the remove button gets a flat color resource.
                Drawable bgdr = LFUtils.getMaskedSelector(helper.getPreparedQueries().getLooknFeelColor(id, 1));
                LFUtils.setBgDrawable(button, bgdr);
            } else {
                button.setBackgroundColor(getResources().getColor(R.color.favorite_delete));
            }
            button.setId(add ? R.id.favorite_add : R.id.favorite_remove);
            button.setOnClickListener(onClickListener);
            button.setVisibility(add ? View.VISIBLE : View.GONE);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        return button;
    }

    public boolean isFavoriteChanged() {
        // && binds tighter than ||, so this is true when the favorite flag changed since it was
        // loaded, or whenever the profile is the user's own. Example: userId 7, currentUserId 5,
        // flag false at load and true now gives true.
        return model != null && isFavoriteFromStart != model.isFavorite() || userId == currentUserId;
    }

    /**
     * Opens the URL stored for the tapped icon with ACTION_VIEW, using the values set in
     * updateFields.
     */
    View.OnClickListener socialClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            switch (v.getId()) {
                case R.id.linkedin:
                    i.setData(Uri.parse(linkedinUrl));
                    break;
                case R.id.twitter:
                    i.setData(Uri.parse(twitterUrl));
                    break;
                case R.id.facebook:
                    i.setData(Uri.parse(facebookUrl));
                    break;
                case R.id.google:
                    i.setData(Uri.parse(googleUrl));
                    break;
            }
            getActivity().startActivityForResult(i, 0);
        }
    };

    /**
     * Queries the exhibitors linked to user id, with _ID, image and title columns, and adds a
     * header plus one row per exhibitor. If the cursor is empty, nothing is added.
     */
    private void createExhibitors(int id) {
        ViewGroup headerExhibitors;
        String imageId = "image";
        String titleId = "title";
        String[] columns = new String[3];
        columns[0] = BaseColumns._ID;
        columns[1] = imageId;
        columns[2] = titleId;
        SQLiteDataHelper helper = getHelperInternal();
        Cursor cursor = null;
        try {
            cursor = helper.getPreparedQueries().exhibitorsInUser(Global.currentLanguage, id, columns);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                headerExhibitors = (ViewGroup) inflater.inflate(R.layout.details_header, itemsContainer, false);
                ((TextView) headerExhibitors.findViewById(R.id.title)).setText(LFUtils.getTitle(2, helper));
                itemsContainer.addView(headerExhibitors);
                for (int i = 0; i < count; i++) {
                    itemsContainer.addView(createExhibitorRow(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)), cursor.getInt(cursor.getColumnIndex(imageId)),
                            cursor.getString(cursor.getColumnIndex(titleId))));
                    // Dividers go only between rows. Example: a count of 3 adds dividers after
                    // rows 0 and 1.
                    if (i != count - 1) {
                        addDivider(false, itemsContainer);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed before the helper is released, including when the query or a
            // row build throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (helper != null) {
                releaseHelperInternal();
            }
        }
    }

    /**
     * The row's id routes clicks to the exhibitor case of onClickListener, and its tag carries the
     * exhibitor id that the click passes on.
     */
    private View createExhibitorRow(int exhibitorId, int imageId, String title) {
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.details_exhibitor_list_row, itemsContainer, false);
        row.setId(R.id.exhibitor);
        row.setTag(exhibitorId);
        row.setOnClickListener(onClickListener);
        TextView titleView = (TextView) row.findViewById(R.id.title);
        titleView.setText(title);

        String locations = ExhibitorModel.getLocations(getActivity(), exhibitorId);
        TextView subTitle = (TextView) row.findViewById(R.id.sub_title);
        if (!TextUtils.isEmpty(locations)) {
            subTitle.setText(locations);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }
        AsyncImageLoader.displayImage((ImageView) row.findViewById(R.id.image), imageId);
        return row;
    }

    /**
     * Shared listener for detail rows, favorites, exhibitors, chat, invite, bucket list and the
     * about arrow, dispatching on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.full_description_arrow:
                    if (fullInfoOpen) {
                        fullInfoView.setMaxLines(5);
                        fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down_black));
                    } else {
                        fullInfoView.setMaxLines(Integer.MAX_VALUE);
                        fullDescriptionArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up_black));
                    }
                    fullInfoOpen = !fullInfoOpen;
                    break;
                case R.id.networking_profile_chat:
                    Intent chatActivity = new Intent(getActivity(), NetworkingChatActivity.class);
                    chatActivity.putExtra("user_id", userId);
                    chatActivity.putExtra("title", getActivity().getIntent().getStringExtra("title"));
                    getActivity().startActivityForResult(chatActivity, 0);
                    break;
                case R.id.invite:
                    getActivity().startActivityForResult(new Intent(getActivity(), SendInviteActivity.class)
                            .putExtra("authorId", String.valueOf(currentUserId))
                            .putExtra("invitedId", userId), 0);
                    break;
                case R.id.location:
                    ActivityUnits.openFloorMapActivity(getActivity(), model.getLocationId().getId());
                    break;
                case R.id.website:
                    ActivityUnits.goToWebSite(getActivity(), webSite);
                    break;
                case R.id.telephone:
                    ActivityUnits.makeCall(getActivity(), phone);
                    break;
                // Both buttons share one path: the id tells add from remove, the model is written
                // back and the visible button is swapped. The button stays disabled during the
                // synchronous write.
                case R.id.favorite_add:
                case R.id.favorite_remove:
                    boolean add = v.getId() == R.id.favorite_add;
                    v.setEnabled(false);
                    model.setFavorite(add);
                    SQLiteDataHelper helper = getHelperInternal();
                    try {
                        helper.getMMUserDAO().update(model);
                    } finally {
                        if (helper != null) {
                            releaseHelperInternal();
                        }
                    }
                    updateFavoritesButtons();
                    v.setEnabled(true);
                    break;
                case R.id.exhibitor:
                    getActivity().startActivityForResult(new Intent(getActivity(), ExhibitorDetailsActivity.class)
                            .putExtra("id", (Integer) v.getTag()), 0);
                    break;
                case R.id.networking_profile_bucketlist:
                    // BucketsActivity opens once the task finishes, whatever its result.
                    GetBucketListTask task = new GetBucketListTask(getActivity(), userId) {
                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            getActivity().startActivityForResult(new Intent(getActivity(), BucketsActivity.class)
                                    .putExtra("user_id", userId), 0);
                        }
                    };
                    task.execute();
                    break;
            }
        }
    };

    private void googleLoginWithREST() {
    }

    private void startGoogleLogin(@Nullable String googleToken) {

    }
}
