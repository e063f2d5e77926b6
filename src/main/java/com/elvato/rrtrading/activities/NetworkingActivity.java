/*
 * Hosts the networking section as a tabbed screen with messages, users, an optional chat list and
 * the profile. onCreate resolves the title and shows a one-time welcome label. It then calls
 * initialize, either directly or, when the intent asks for the profile, after
 * FetchNetworkingMessagesTask finishes. initialize reads the self user id, tab captions and unread
 * counters from the database, builds the tabs and badges, and opens any details, chat or
 * new-message screen that the intent extras request. A per-tab array of stale flags, created in
 * initialize and shared by the click listener, markFragmentsForUpdate and onActivityResult, makes
 * a tab refresh its fragment when it is next shown.
 */
package com.elvato.rrtrading.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Menu;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.NetworkingUsersCursorAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.NetworkingChatListFragment;
import com.elvato.rrtrading.fragments.NetworkingMessagesFragment;
import com.elvato.rrtrading.fragments.NetworkingProfileFragment;
import com.elvato.rrtrading.fragments.NetworkingUsersFragment;
import com.elvato.rrtrading.interfaces.OpenUsersModuleInterface;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.tasks.FetchNetworkingMessagesTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.BadgeView;

import java.util.List;

public class NetworkingActivity extends TabActivity implements NetworkingUsersCursorAdapter.UpdateFragmentListener {

    public final static String RELOAD_DATA = "ReloadData";

    /**
     * Intent extra keys that are checked only for presence. SHOW_PROFILE also makes onCreate fetch
     * messages before the tabs are built, and makes initialize select the profile tab.
     */
    public final static String SHOW_PROFILE = "ShowProfile";
    public final static String SHOW_MESSAGE = "ShowMessage";
    public final static String SHOW_CHAT = "ShowChat";
    public final static String NEW_MESSAGE = "NewMessage";

    /**
     * A result intent with this extra closes the activity, but only when the result is neither an
     * updated nor a removed result.
     */
    public static final String ARG_RESULT_FINISH = "result_finish";

    /**
     * Key under which openUsersModuleInterface is placed in the chat list fragment's arguments.
     */
    public static final String ARG_OPEN_USERS_TAB_INTERFACE = "open_users_tab";

    private String title;
    private int currentUserId;
    private NetworkingChatListFragment chatListFragment;
    private NetworkingUsersFragment usersFragment;
    /**
     * One flag per added tab, indexed by tab position and sized in initialize. There are four tabs
     * when the self user exists and three otherwise, so the profile tab sits at position 3 or 2.
     */
    private boolean[] isNeedUpdateFragments;
    private FragmentTab tab2;
    /**
     * Counts selections of the messages tab. It is only consulted when firstTabIsDefault is false.
     */
    private int tab1ClickCount = 0;
    private BadgeView messagesBadge;
    private BadgeView chatsBadge;

    /**
     * While this is true, selecting the messages tab always clears its unread counter, and
     * messagesBadge is never created.
     */
    private boolean firstTabIsDefault = true;

    /**
     * When a clicked tab is flagged stale, its flag is cleared before the resumed check, and only
     * a resumed fragment is refreshed through updateFragment.
     */
    private OnTabClickListener tabClickListener = new OnTabClickListener() {
        @Override
        public void onTabClick(int position) {
            if (isNeedUpdateFragments[position]) {
                isNeedUpdateFragments[position] = false;
                BaseFragment fr = getCurrentTab().getFr();
                if (fr != null && fr.isResumed()) {
                    updateFragment(fr);
                }
            }
        }
    };

    private OpenUsersModuleInterface openUsersModuleInterface = new OpenUsersModuleInterface() {
        @Override
        public void open() {
            // Simulated tap on the users tab indicator, so the chat list can switch tabs through
            // the same path as a user tap.
            tab2.getIndicator().performClick();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getIntent().getStringExtra("title");

        SQLiteDataHelper database = getHelperInternal(this);
        try {
            // An absent or empty "title" extra falls back to the title stored in the database.
            this.title = (TextUtils.isEmpty(title)) ? LFUtils.getTitle(12, database) : title;

            setTitle(this.title);


            // The presence of "firsttime" marks the welcome step as done. It is written even when
            // no welcome label exists, so the dialog is tried at most once for the app's stored
            // preferences.
            SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
            if (!prefs.contains("firsttime")) {
                final List<LabelsModel> labels = database.getLabelsDao().queryForEq("key", "Connect_Welcome_Message");
                if (!labels.isEmpty()) {
                    new AlertDialog.Builder(this).setTitle(this.title).setMessage(labels.get(0).getTitle()).setPositiveButton(R.string.ok, null).show();
                }
                prefs.edit().putBoolean("firsttime", true).commit();
            }
        } finally {
            // Pairs with getHelperInternal above, so the helper is released even if a query
            // throws.
            if (database != null)
                releaseHelperInternal();
        }

        if (getIntent().hasExtra(SHOW_PROFILE)) {
            // initialize runs in onPostExecute whatever result the fetch reports, so the tabs are
            // built only after the fetch completes.
            new FetchNetworkingMessagesTask(this, true) {
                @Override
                protected void onPostExecute(Boolean closeActivity) {
                    super.onPostExecute(closeActivity);

                    initialize();
                }
            }.execute();
        } else {
            initialize();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are checked in order: updated marks every tab stale and refreshes the current
        // one; removed starts the diff check; otherwise the finish extra is honoured.
        if (isResultUpdated(data)) {
            markFragmentsForUpdate();
        } else if (isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        } else {
            if (data != null && data.hasExtra(ARG_RESULT_FINISH)) {
                finish();
            }
        }

        // This per-request refresh runs in addition to the result handling above.
        switch (requestCode) {
            case NetworkingChatActivity.REQUEST_CHAT:
                if (chatListFragment != null) {
                    chatListFragment.update();
                }
                break;
            case REQUEST_DETAILS:
                // Only a result code of 10001 together with a true "favorite_is_changed" extra
                // reaches updateFragments.
                if (requestCode == REQUEST_DETAILS && resultCode == 10001) {
                    if (data != null && data.getBooleanExtra("favorite_is_changed", false)) {
                        updateFragments();
                    }
                }
        }
    }

    /**
     * Reads everything it needs from the database first and releases the helper, then builds the
     * tabs, badges and stale flags. It must run before any tab click or activity result touches
     * isNeedUpdateFragments.
     */
    public void initialize() {

        int connectUnreadMessages = 0;
        int connectUnreadPrivateMessages = 0;
        // Each tab is titled with the caption of the module that shows the same page on its own.
        String messagesTitle, usersTitle, profileTitle;
        SQLiteDataHelper database = getHelperInternal(this);
        try {
            // A value of -1 is treated below as having no self user: the chat tab is left out, and
            // selecting the profile opens the login dialog.
            currentUserId = NetworkingUtils.ensureSelfUserExist(database);
            messagesTitle = LFUtils.getTitle(LooknFeelModel.PUBLIC_MESSAGES, database);
            usersTitle = LFUtils.getTitle(LooknFeelModel.PARTICIPANTS_USERS, database);
            profileTitle = LFUtils.getTitle(LooknFeelModel.MY_PROFILE, database);
            // Unread counters come from the config row with id 0, the same row that the tab
            // listeners reset.
            connectUnreadMessages = database.getConfigDAO().queryForId(0).getConnectUnreadMessages();
            connectUnreadPrivateMessages = database.getConfigDAO().queryForId(0).getConnectUnreadPrivateMessages();
        } finally {
            if (database != null) {
                releaseHelperInternal();
            }
        }

        NetworkingMessagesFragment messagesFragment = new NetworkingMessagesFragment();
        FragmentTab tab1 = new FragmentTab();
        tab1.setTabTitle(messagesTitle);
        tab1.setFragment(messagesFragment);
        tab1.setOnTabClickListener(tabClickListener);
        tab1.setOnSelectTabListener(new TabActivity.OnTabSelectedListener() {

            @Override
            public boolean onTabSelected() {
                tab1ClickCount++;
                // With firstTabIsDefault true, the whole condition is false and every selection
                // clears the counter. With it false, only the second selection (count equals 2)
                // gets past this line.
                if (tab1ClickCount != 2 && !firstTabIsDefault)
                    return false;

                if (messagesBadge != null) {
                    messagesBadge.hide();
                }

                SQLiteDataHelper database = getHelperInternal(NetworkingActivity.this);
                try {
                    ConfigModel model = database.getConfigDAO().queryForId(0);
                    model.setConnectUnreadMessages(0);
                    // The cleared counter is saved before the broadcast, so receivers that reset
                    // badges for the connect modules read zero.
                    database.getConfigDAO().createOrUpdate(model);

                    Intent intent = new Intent(ActivityUnits.buildCustomIntentAction(NetworkingActivity.this, "reset_badges.receiver.action"));
                    intent.putExtra("contentTypes", LooknFeelModel.CONNECT_MODULES);
                    sendBroadcast(intent);

                } finally {
                    if (database != null) {
                        releaseHelperInternal();
                    }
                }

                return false;
            }
        });

        tab2 = new FragmentTab();
        tab2.setTabTitle(usersTitle);
        usersFragment = new NetworkingUsersFragment();
        tab2.setFragment(usersFragment);
        tab2.setOnTabClickListener(tabClickListener);

        FragmentTab tab3 = new FragmentTab();
        tab3.setTabTitle(getString(R.string.networking_chat));
        chatListFragment = new NetworkingChatListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_OPEN_USERS_TAB_INTERFACE, openUsersModuleInterface);
        chatListFragment.setArguments(args);
        tab3.setFragment(chatListFragment);
        tab3.setOnTabClickListener(tabClickListener);
        // Mirrors the messages tab, but hides the chat badge and clears the private-message
        // counter instead.
        tab3.setOnSelectTabListener(new TabActivity.OnTabSelectedListener() {

            @Override
            public boolean onTabSelected() {
                if (chatsBadge != null) {
                    chatsBadge.hide();
                }

                SQLiteDataHelper database = getHelperInternal(NetworkingActivity.this);
                try {
                    ConfigModel model = database.getConfigDAO().queryForId(0);
                    model.setConnectUnreadPrivateMessages(0);
                    database.getConfigDAO().createOrUpdate(model);

                    Intent intent = new Intent(ActivityUnits.buildCustomIntentAction(NetworkingActivity.this, "reset_badges.receiver.action"));
                    intent.putExtra("contentTypes", LooknFeelModel.CONNECT_MODULES);
                    sendBroadcast(intent);

                } finally {
                    if (database != null) {
                        releaseHelperInternal();
                    }
                }

                return false;
            }
        });

        NetworkingProfileFragment profileFragment = new NetworkingProfileFragment().setData(true);
        profileFragment.setUserId(currentUserId);
        FragmentTab tab4 = new FragmentTab();
        tab4.setTabTitle(profileTitle);
        tab4.setFragment(profileFragment);
        tab4.setOnTabClickListener(tabClickListener);
        tab4.setOnSelectTabListener(new TabActivity.OnTabSelectedListener() {

            @Override
            public boolean onTabSelected() {
                // Without a self user, selecting the profile shows the login dialog and returns
                // true instead of false.
                if (currentUserId == -1) {
                    ExternalLoginDialogFragment dialogFragment = ExternalLoginDialogFragment.newInstance(true, true);
                    dialogFragment.setListener(new ExternalLoginDialogFragment.OnLoginListener() {

                        @Override
                        public void onSuccess(int userId) {
                            // After a successful login, the module is relaunched with SHOW_PROFILE
                            // and this instance finishes. The new instance runs initialize with
                            // the new self user and opens the profile tab.
                            getSharedPreferences(getPackageName(), 0).edit().putBoolean("externallyLoggedIn", true).commit();

                            Bundle bundle = new Bundle();
                            bundle.putBoolean(NetworkingActivity.SHOW_PROFILE, true);
                            ActivityUnits.goToModuleByActionType(12, NetworkingActivity.this, getConfig(), getTitle().toString(), bundle);

                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialogFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG");

                    return true;
                }

                return false;
            }
        });

        addTab(tab1);
        addTab(tab2);

        // The chat tab and its badge exist only for a logged-in user. Example: with id -1 the tab
        // order is messages, users, profile, at positions 0 to 2.
        if (currentUserId != -1) {
            addTab(tab3);
            chatsBadge = new BadgeView(this, tab3.getIndicator());
            chatsBadge.setTextAppearance(this, android.R.style.TextAppearance_Small);
            chatsBadge.setTextColor(getResources().getColor(R.color.badge_text_tab));
            chatsBadge.setBackgroundResource(R.drawable.badge);
            chatsBadge.setBadgePosition(2);
            chatsBadge.setBadgeMargin((int) getResources().getDimension(R.dimen.badge_tab));

            // The badge shows the private unread count only when it is positive. A count of 0
            // keeps it hidden.
            if (connectUnreadPrivateMessages > 0) {
                chatsBadge.setText(String.valueOf(connectUnreadPrivateMessages));
                chatsBadge.show();
            } else {
                chatsBadge.hide();
            }
        }

        addTab(tab4);

        // Sized only after all addTab calls, because getTabsCount depends on whether the chat tab
        // was added. Every flag starts true, so the first click on any tab refreshes its fragment.
        isNeedUpdateFragments = new boolean[getTabsCount()];

        setIsNeedUpdateFragments(true);

        Intent intent = getIntent();

        if (intent.hasExtra(SHOW_PROFILE)) {
            // Clicking the indicator runs the profile tab's select listener, including the login
            // check.
            tab4.getIndicator().performClick();
        }

        // Each target gets the whole incoming extras and request code 0. If several of these
        // extras are present, several screens are started in sequence.
        if (intent.hasExtra(SHOW_MESSAGE)) {
            Intent target = new Intent(this, NetworkingMessageDetails.class);
            target.putExtras(intent);
            target.putExtra("title", intent.getStringExtra("title"));
            startActivityForResult(target, 0);
        }

        if (intent.hasExtra(SHOW_CHAT)) {
            Intent target = new Intent(this, NetworkingChatActivity.class);
            target.putExtras(getIntent());
            target.putExtra("title", intent.getStringExtra("title"));
            startActivityForResult(target, 0);
        }

        if (intent.hasExtra(NEW_MESSAGE)) {
            // A "message_id" extra opens the existing message's details; without one, the
            // new-message screen opens.
            Intent target = new Intent(this, intent.hasExtra("message_id") ? NetworkingMessageDetails.class : NetworkingNewMessageActivity.class);
            target.putExtras(intent);
            target.putExtra("title", intent.getStringExtra("title"));
            startActivityForResult(target, 0);
        }

        // The messages badge is built only when the messages tab is not the default.
        if (!firstTabIsDefault) {
            messagesBadge = new BadgeView(this, tab1.getIndicator());
            messagesBadge.setTextAppearance(this, android.R.style.TextAppearance_Small);
            messagesBadge.setTextColor(getResources().getColor(R.color.badge_text_tab));
            messagesBadge.setBackgroundResource(R.drawable.badge);
            messagesBadge.setBadgePosition(2);
            messagesBadge.setBadgeMargin((int) getResources().getDimension(R.dimen.badge_tab));

            messagesBadge.setText(String.valueOf(connectUnreadMessages));
            if (connectUnreadMessages > 0) {
                messagesBadge.setText(String.valueOf(connectUnreadMessages));
                messagesBadge.show();
            } else {
                messagesBadge.hide();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.regular_activity, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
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
    public void updateFragments() {
    }

    /**
     * Requires isNeedUpdateFragments to exist, so it can only run after initialize.
     */
    private void setIsNeedUpdateFragments(boolean value) {
        for (int i = 0; i < getTabsCount(); i++) {
            isNeedUpdateFragments[i] = value;
        }
    }

    /**
     * Marks every tab stale except the current one, which is refreshed immediately. Example: with
     * four tabs and position 1 current, the flags become [true, false, true, true] and the users
     * fragment updates now.
     */
    private void markFragmentsForUpdate() {
        setIsNeedUpdateFragments(true);
        int index = getCurrentTabPosition();
        isNeedUpdateFragments[index] = false;
        BaseFragment fr = getCurrentTab().getFr();
        if (fr != null) {
            updateFragment(fr);
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                SQLiteDataHelper database = OpenHelperManager.getHelper(NetworkingActivity.this, SQLiteDataHelper.class);
                try {
                    int userId = NetworkingUtils.ensureSelfUserExist(database);

                    if (userId != -1) {
                        return true;
                    } else {
                        return false;
                    }
                } finally {
                    if (database != null) {
                        releaseHelperInternal();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (diffUpdateRun) {
                    markFragmentsForUpdate();
                }
            }
        }.execute();
    }

    /**
     * Calls update on the four networking fragment types. Any other fragment type is ignored.
     */
    private void updateFragment(BaseFragment fr) {
        if (fr instanceof NetworkingChatListFragment) {
            ((NetworkingChatListFragment) fr).update();
        } else if (fr instanceof NetworkingMessagesFragment) {
            ((NetworkingMessagesFragment) fr).update();
        } else if (fr instanceof NetworkingProfileFragment) {
            ((NetworkingProfileFragment) fr).update();
        } else if (fr instanceof NetworkingUsersFragment) {
            ((NetworkingUsersFragment) fr).update();
        }
    }

}
