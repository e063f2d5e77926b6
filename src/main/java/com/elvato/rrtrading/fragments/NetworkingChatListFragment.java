/*
 * Lists the current user's chat partners, putting those with unread messages first, and refreshes
 * the list by polling for new messages. onActivityCreated builds the adapter with an empty list
 * and calls update(), which refills it from getUsers(). getUsers scans the message table for
 * partners and unread counts, then runs one raw SQL query for their profiles and ratings. While
 * the fragment is shown, mStatusChecker fetches messages every mInterval milliseconds and calls
 * update() after a successful fetch. Hiding or destroying the fragment removes the pending run.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.NetworkingChatActivity;
import com.elvato.rrtrading.adapters.NetworkingChatListAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.interfaces.OpenUsersModuleInterface;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.MMChatModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.tasks.FetchNetworkingMessagesTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkingChatListFragment extends BaseFragment {

    private ListView mList;

    private TextView emptyView;

    private NetworkingChatListAdapter mChatListAdapter;

    private OpenUsersModuleInterface openUsersModuleInterface;

    /**
     * Created in onCreate, so its posted runs execute on the main thread.
     */
    private Handler mHandler;
    /**
     * Each run schedules the next one 8000 ms later, right after starting its fetch, without
     * waiting for that fetch to finish.
     */
    private final int mInterval = 8000;

    public NetworkingChatListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.networking_users, container, false);

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        String fullStr = "";
        String spanStr = "";
        SpannableString ss = new SpannableString(fullStr);
        int startIndex = fullStr.indexOf(spanStr);
        // The clickable span covers where spanStr sits inside fullStr. A tap opens the users
        // module through the interface from the arguments when there is one. Otherwise it reads
        // the config row and navigates by action type 62, holding a helper only for that lookup.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (openUsersModuleInterface != null) {
                    openUsersModuleInterface.open();
                } else {
                    SQLiteDataHelper helper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
                    try {
                        ConfigModel configModel = helper.getConfigDAO().queryForId(0);
                        ActivityUnits.goToModuleByActionType(62, getActivity(), configModel, LFUtils.getTitle(62, helper));
                    } finally {
                        if (helper != null) OpenHelperManager.releaseHelper();
                    }
                }
            }
        }, startIndex, startIndex + spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what passes taps on the TextView to its ClickableSpan.
        emptyView.setMovementMethod(new LinkMovementMethod());
        emptyView.setText(ss);

        mList = (ListView) rootView.findViewById(R.id.list_view);
        // The list shows emptyView whenever the adapter has no items.
        mList.setEmptyView(emptyView);
        mList.setOnItemClickListener(onItemClickListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments the interface stays null, and the span falls back to module
            // navigation.
            openUsersModuleInterface = (OpenUsersModuleInterface) getArguments().getParcelable("open_users_tab");
        }

        SQLiteDataHelper helper = getHelperInternal();
        try {
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);

            int currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
            boolean invitationButtonsEnabled = configModel.isNetworkingInvitationsEnabled();
            emptyView.setLinkTextColor(LFUtils.getInteractiveTextColor(helper));

            // The adapter starts empty; update() fills it from the database straight after.
            mChatListAdapter = new NetworkingChatListAdapter(getActivity(),
                    new ArrayList<MMUserModel>(), currentUserId, invitationButtonsEnabled,configModel.isScoreEnabled());

            mList.setAdapter(mChatListAdapter);

            update();
        } finally {
            if (helper != null) releaseHelperInternal();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), NetworkingChatActivity.class);
            // The position selects the adapter item, and that item's user id picks the chat to
            // open.
            intent.putExtra("user_id", ((MMUserModel) mChatListAdapter.getItem(position)).getId());
            intent.putExtra("title", getActivity().getIntent().getStringExtra("title"));
            getActivity().startActivityForResult(intent, NetworkingChatActivity.REQUEST_CHAT);
        }

    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopRepeatingTask();
        } else {
            startRepeatingTask();
        }
    }

    public void update() {

        // Does nothing until onActivityCreated has created the adapter; each call clears the list
        // and refills it in full.
        if (mChatListAdapter != null) {
            mChatListAdapter.clear();
            mChatListAdapter.addAll(getUsers());
            mChatListAdapter.notifyDataSetChanged();
        }

    }

    private List<MMUserModel> getUsers() {
        SQLiteDataHelper helper = getHelperInternal();
        List<MMUserModel> usersList = null;
        try {
            // Makes sure a self user exists and returns its id, which is the side from which
            // partners are found.
            int currentUserId = NetworkingUtils.ensureSelfUserExist(helper);


            // userIds holds each partner once. userUnreadMessageCount counts, per partner, the
            // conversation's messages not flagged as already read, whichever side wrote them.
            Set<Integer> userIds = new HashSet<>();
            Map<Integer, Integer> userUnreadMessageCount = new HashMap<>();
            usersList = new ArrayList<>();
            List<MMUserModel> newMessageUsers = new ArrayList<>();
            List<MMUserModel> otherUsers = new ArrayList<>();
            //userIds - all id except current_user

            for (MMChatModel messageModel : helper.getMessageChatDAO().queryBuilder()
                    .orderBy("created", true)
                    .where()
                    .eq("author_id", currentUserId)
                    .or()
                    .eq("recipient_id", currentUserId)
                    .query()) {

                // Every message the current user sent or received is scanned, oldest first, and
                // the partner is the other side. For current user 3, a message from 3 to 7 and one
                // from 7 to 3 both give partner 7.
                int partnerId = messageModel.getAuthorId() == currentUserId
                        ? messageModel.getRecipientId() : messageModel.getAuthorId();

                userIds.add(partnerId);

                if (!messageModel.isAlreadyRead()) {
                    if (!userUnreadMessageCount.containsKey(partnerId)) {
                        userUnreadMessageCount.put(partnerId, 1);
                    } else {
                        int emails = userUnreadMessageCount.get(partnerId) + 1;
                        userUnreadMessageCount.put(partnerId, emails);
                    }
                }
            }

            // chat partners with the current user's rating of them, latest chat first
            MMUserModel users;
            // Selects ten profile columns from MMUsers, left-joined to the rating rows keyed by
            // other_user. Only rows whose rater is the current user, or users with no rating row
            // at all, pass the filter. For partners 5 and 9 and current user 3 the filter reads
            // "`_id` IN (5, 9) AND _id != '3' AND (UR.this_user = '3' OR UR.this_user IS NULL)".
            // Rows are sorted by the newest MMChatModel message involving each user, descending,
            // then by MMUserModel.ORDER_BY_CURRENT_NAME.
            String request = String.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s FROM %s as L" +
                            " LEFT JOIN %s as UR on L.%s = UR.%s" +
                            " WHERE %s ORDER BY %s",

                    "_id",
                    "full_name",
                    "first_name",
                    "last_name",
                    "name_insertion",
                    "company",
                    "position",
                    "image",
                    "favorite",
                    "rating",
                    "MMUsers",
                    "MMUserRatings",
                    "_id",
                    "other_user",
                    String.format("`%s` IN (%s) AND %s != '%s' AND (UR.%s = '%s' OR UR.%s IS NULL)",
                            "_id",
                            TextUtils.join(", ", userIds),
                            "_id", currentUserId,
                            "this_user", currentUserId,
                            "this_user"
                    ),
                    String.format("(select MAX(%s) from %s where %s = L.%s or %s = L.%s) desc, %s",
                            "created",
                            "MMChatModel",
                            "author_id",
                            "_id",
                            "recipient_id",
                            "_id",
                            MMUserModel.ORDER_BY_CURRENT_NAME

                    )
            );

            // Array indexes follow the SELECT order: 0 _id, 1 full_name, 2 first_name, 3
            // last_name, 4 name_insertion, 5 company, 6 position, 7 image, 8 favorite, 9 rating.
            for (String[] m : helper.getMMUserDAO().queryRaw(request)) {
                users = new MMUserModel();
                users.setId(Integer.valueOf(m[0]));
                int unreadMessagesCount = userUnreadMessageCount.containsKey(users.getId())
                        ? userUnreadMessageCount.get(users.getId()) : 0;
                if (TextUtils.isEmpty(m[3])) {//last name empty, use full name
                    users.setFullName(m[1]);
                } else {
                    StringBuilder name = new StringBuilder();
                    name.append(m[3]); //last name
                    if (!TextUtils.isEmpty(m[4]) || !TextUtils.isEmpty(m[2]))
                        name.append(", "); //if first or name insertion exists - add, or just last name gets
                    if (!TextUtils.isEmpty(m[4]))
                        name.append(m[4]).append(' '); //name insertion
                    name.append(m[2]);  //firstname
                    users.setFullName(name.toString());
                }
                users.setCompany(m[5]);
                users.setPosition(m[6]);
                // Raw query values are strings, so numbers are parsed here; a value that cannot be
                // parsed throws and lands in the catch below.
                users.setImage(Integer.valueOf(m[7]));
                users.setChatCount(unreadMessagesCount);
                // A null favorite or rating comes from the left join when no rating row matched;
                // they become false and 0.
                users.setFavorite(m[8] != null ? Integer.valueOf(m[8]) > 0 : false);
                users.setScore(m[9] != null ? Integer.valueOf(m[9]) : 0);

                // Users with unread messages go first, and each group keeps the query's order.
                if (unreadMessagesCount != 0) {
                    newMessageUsers.add(users);
                } else {
                    otherUsers.add(users);
                }

            }

            usersList.addAll(newMessageUsers);
            usersList.addAll(otherUsers);

            return usersList;
        } catch (Exception e) {
            // A failure is only logged. usersList is then returned: normally still empty, or null
            // if the failure came from the first lookup before the list was created.
            e.printStackTrace();
        } finally {
            if (helper != null) releaseHelperInternal();

        }

        return usersList;
    }

    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // When the fragment is detached no fetch starts, but the runnable still reschedules
            // itself until it is removed.
            if(getActivity() != null) {
                new FetchNetworkingMessagesTask(getActivity(),false) {
                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        // The list is refreshed only after a successful fetch, and only while the
                        // fragment is visible.
                        if (NetworkingChatListFragment.this.isVisible()) {
                            if (success)
                                update();
                        }
                    }
                }.execute();
            }
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    void startRepeatingTask() {
        // Runs the first poll immediately on the calling thread; that run schedules all the
        // following ones.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // removeCallbacks drops every pending post of mStatusChecker; the null check covers calls
        // made before onCreate.
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    @Override
    public void onDestroy() {
        // Stops polling so no run stays posted once the fragment is destroyed.
        stopRepeatingTask();
        super.onDestroy();
    }

}
