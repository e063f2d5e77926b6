/*
 * In onActivityCreated, the fragment reads config row 0 and the self user id. In FILTERS mode it
 * builds a tag panel from the tags of action type 62 linked to the given ids, then creates the
 * users adapter from getCursor. Tag changes call update, and getCursor re-reads the tag state each
 * time, so the list follows the chosen tags. setData has to run before onActivityCreated, because
 * mode and userIds are read there.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.NetworkingProfileActivity;
import com.elvato.rrtrading.adapters.NetworkingUsersCursorAdapter;
import com.elvato.rrtrading.adapters.TagsCursorAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists networking users: all of them (Connect's users tab), the favourites, or in FILTERS mode
 * those with the tags chosen in its tag list (Attendees). Given ids limit the list to those users.
 * A tap opens the user's profile.
 */
public class NetworkingUsersFragment extends BaseFragment {

    public enum Mode {
        FULL, FAVORITES, FILTERS
    }

    /**
     * The networking-users query joins MMUsers as L and the ratings as UR; the adapter reads the
     * bare names.
     */
    private static final String[] COLUMNS = {"L._id AS _id", "full_name", "first_name", "last_name", "name_insertion",
            "company", "position", "image", "favorite", "UR.rating AS rating"};

    /**
     * Without setData the mode stays FULL and userIds stays null.
     */
    private Mode mode = Mode.FULL;
    private Set<Integer> userIds;
    /**
     * Set in onActivityCreated and reused by every getCursor call.
     */
    private int myUserId;
    /**
     * Read from config and applied only outside FILTERS mode.
     */
    private boolean showAllUsers;
    private ListView listView;
    private ListView tagsList;
    private NetworkingUsersCursorAdapter usersAdapter;
    private TagsCursorAdapter tagsAdapter;

    /**
     * Must be called before the view is created; returns this for chaining.
     */
    public NetworkingUsersFragment setData(Mode mode, Set<Integer> userIds) {
        this.mode = mode;
        this.userIds = userIds;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_activity_with_tags, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        tagsList = (ListView) view.findViewById(R.id.search_by_tags_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SQLiteDataHelper helper = getHelperInternal();
        try {
            // Config row 0 also supplies the invitation and score flags passed to the users
            // adapter.
            ConfigModel config = helper.getConfigDAO().queryForId(0);
            myUserId = NetworkingUtils.ensureSelfUserExist(helper);
            showAllUsers = config.isNetworkingShowAllUsersEnabled();
            if (mode == Mode.FILTERS) {
                // The tag panel's parent is made visible only when this query returns tags.
                // Otherwise the panel keeps the layout's own visibility.
                HashSet<Integer> tagIds = helper.getPreparedQueries().tagsByActionType(62, userIds, null, 0, false,
                        Global.currentLanguage, false, false, false);
                if (!tagIds.isEmpty()) {
                    ((LinearLayout) tagsList.getParent()).setVisibility(View.VISIBLE);
                    tagsAdapter = new TagsCursorAdapter(getActivity(), helper.getPreparedQueries().tagsByIds(
                            Global.currentLanguage, tagIds, false, TagModel.TAGS_COLUMNS), 62, 0, false);
                    // Each tag change calls update, which re-runs the tag queries inside
                    // getCursor.
                    tagsAdapter.setListener(new TagsCursorAdapter.TagsListener() {
                        @Override
                        public void onChanged() {
                            update();
                        }
                    });
                    tagsList.setAdapter(tagsAdapter);
                    tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The adapter handles the click using the tag's row id.
                            tagsAdapter.clickOnItem(view, (int) id);
                        }
                    });
                }
            }
            // Built inside the try because getCursor needs the helper to be open.
            usersAdapter = new NetworkingUsersCursorAdapter(getActivity(), getCursor(helper), myUserId, null,
                    config.isNetworkingInvitationsEnabled(), config.isScoreEnabled(), false);
        } finally {
            releaseHelperInternal();
        }
        listView.setAdapter(usersAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the aliased "L._id AS _id" column. The request is started from the
                // activity with REQUEST_DETAILS.
                getActivity().startActivityForResult(new Intent(getActivity(), NetworkingProfileActivity.class)
                        .putExtra(NetworkingProfileActivity.ARG_USER_ID, (int) id)
                        .putExtra("title", getActivity().getIntent().getStringExtra("title")), BaseActivity.REQUEST_DETAILS);
            }
        });
    }

    /**
     * In FILTERS mode the users with a chosen tag are listed, none while no tag is chosen (unless
     * ids were given).
     */
    private Cursor getCursor(SQLiteDataHelper helper) {
        Set<Integer> ids = userIds;
        boolean tagsChosen = false;
        // The first call only tests whether its result is empty. Only when it is not empty does a
        // second call, with the eighth argument also true, replace ids with the matching user ids.
        if (mode == Mode.FILTERS) {
            tagsChosen = !helper.getPreparedQueries().tagsByActionType(62, userIds, null, 0, false,
                    Global.currentLanguage, true, false, false).isEmpty();
            if (tagsChosen) {
                ids = helper.getPreparedQueries().tagsByActionType(62, userIds, null, 0, false,
                        Global.currentLanguage, true, true, false);
            }
        }
        // FAVORITES limits the list to favourites, and show-all applies only outside FILTERS. The
        // last flag is true when tags are chosen but no user matches them, for example two tags
        // chosen and an empty ids set. The && short-circuits, so a null ids is never dereferenced
        // when no tag is chosen.
        return helper.getPreparedQueries().getNetworkingUsers(myUserId, mode == Mode.FAVORITES,
                mode != Mode.FILTERS && showAllUsers, ids, null, MMUserModel.ORDER_BY_CURRENT_NAME,
                null, null, null, null, false, tagsChosen && ids.isEmpty(), COLUMNS);
    }

    public void update() {
        // Does nothing before onActivityCreated has built the adapter.
        if (usersAdapter == null) {
            return;
        }
        SQLiteDataHelper helper = getHelperInternal();
        try {
            // changeCursor closes the previous cursor.
            usersAdapter.changeCursor(getCursor(helper));
        } finally {
            releaseHelperInternal();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the cursor on view teardown closes it.
        if (usersAdapter != null) {
            usersAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
