/*
 * Shows networking messages from the "messages_mb" and "messages_other" tables as one list, with
 * the list type taken from the fragment arguments. getCursor runs the same prepared query on both
 * tables and joins the results with a MergeCursor, mb rows first. It also records how many leading
 * rows came from mb, and the click handler uses that count to pick the DAO for the tapped id. The
 * search text comes from the in-view field, or from updateSearch once the action bar has been
 * used. Swipe refresh and the favourite callbacks write or fetch data, then call update to swap
 * the adapter's cursor. update does nothing until onActivityCreated has built the adapter.
 */
package com.elvato.rrtrading.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.NetworkingMessageDetails;
import com.elvato.rrtrading.adapters.NetworkingListAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.MMBasemodel;
import com.elvato.rrtrading.models.mainmodels.MMOtherModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.notifications.FavoritesSendService;
import com.elvato.rrtrading.tasks.FetchNetworkingMessagesTask;
import com.elvato.rrtrading.utils.NetworkingUtils;

public class NetworkingListFragment extends BaseFragment {

    /**
     * Bundle key for the NetworkingListType argument, written by newInstance and read back in
     * onCreate.
     */
    private static String ARG_TYPE = "type";

    /**
     * Both table queries get the same columns, so the merged rows share one layout. CursorAdapter
     * needs the "_id" column, which also becomes the id passed to onItemClick.
     */
    private final String[] COLUMNS = new String[]{
            "_id",
            "messageType",
            "image",
            "favorite",
            "authorname",
            "foreignauthor",
            "created",
            "text"
    };

    private ListView mList;

    private NetworkingListAdapter mAdapter;

    private EditText mSearchEdit;

    private NetworkingListType mType;

    /**
     * Stays -1 until onActivityCreated sets it from ensureSelfUserExist. It is passed to both
     * message queries.
     */
    private int currentUserId = -1;

    /**
     * Number of leading rows in the current cursor that come from "messages_mb".
     */
    private int mMbCount = 0;

    /**
     * Putting the type in the arguments Bundle, rather than a constructor, lets the framework
     * restore it when the fragment is recreated.
     */
    public static NetworkingListFragment newInstance(NetworkingListType type) {
        NetworkingListFragment result = new NetworkingListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        mType = (NetworkingListType) getArguments().getSerializable(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.networking_list, container, false);

        mList = (ListView) result.findViewById(android.R.id.list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id may come from either table. Rows before mMbCount come from "messages_mb",
                // the rest from "messages_other".
                SQLiteDataHelper helper = getHelperInternal();
                try {
                    RuntimeExceptionDao<MMmodel, Integer> mbDAO = helper.getMessageMbDAO();
                    // With mMbCount = 3, position 4 skips the mb lookup and looks up the id in the
                    // other table. Position 1 queries mb only. If mb has no such row, nothing
                    // opens, because the other-table branch needs position >= mMbCount.
                    MMBasemodel msg = position < mMbCount ? mbDAO.queryForId((int) id) : null;
                    if (msg != null) {
                        startMessageDetails(msg);
                    } else if (position >= mMbCount) {
                        RuntimeExceptionDao<MMOtherModel, Integer> otherDAO = helper.getMessageOtherDAO();
                        MMBasemodel otherGuy = otherDAO.queryForId((int) id);
                        if (otherGuy != null)
                            startMessageDetails(otherGuy);
                    }
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
            }
        });

        // The search tab gets no empty view, so a blank query shows a bare list rather than the
        // empty-state view.
        if (mType != NetworkingListType.SEARCH)
            mList.setEmptyView(result.findViewById(R.id.empty_view));

        mSearchEdit = (EditText) result.findViewById(R.id.search_container).findViewById(R.id.search_field);
        // The search icon sits on the left while the field is empty. The text watcher swaps it for
        // a cancel icon on the right, which the touch listener treats as a clear button.
        mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search,0,0,0);
        mSearchEdit.addTextChangedListener(editTextWatcher);
        mSearchEdit.setOnTouchListener(mOnTouchListener);

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) result.findViewById(R.id.networking_list_refresh);
        refresh.setColorScheme(R.color.holo_red_light, R.color.holo_green_light,
                R.color.holo_blue_light, R.color.holo_orange_light);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is reloaded only when the task reports success. The spinner is stopped
                // on success, failure and cancellation alike.
                new FetchNetworkingMessagesTask(getActivity(), false) {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean) {
                            update();
                        }
                        refresh.setRefreshing(false);
                    }

                    @Override
                    protected void onCancelled() {
                        refresh.setRefreshing(false);
                    }
                }.execute();
                //make sure to hide progressbar in any case
                refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        // The search box is shown only for the SEARCH type.
        result.findViewById(R.id.search_container).setVisibility(mType != NetworkingListType.SEARCH ? View.GONE : View.VISIBLE);

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // currentUserId must be set here, before the first getCursor. onResume, which calls
        // update, runs after onActivityCreated.
        SQLiteDataHelper helper = OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);

        String timeZone = null;

        try {
            // The time zone from config row 0 is handed to the adapter below.
            timeZone = helper.getConfigDAO().queryForId(0).getEventsTimeZone();
            currentUserId = NetworkingUtils.ensureSelfUserExist(helper);
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        // The adapter starts with no cursor. The first data arrives when onResume calls update.
        mAdapter = new NetworkingListAdapter(getActivity(), null, new NetworkingListAdapter.OnFavoriteListener() {
            @Override
            public void onFavoriteAdded(int id, int messageType) {
                // Type 2 messages are kept in the other table (as on the profile screen), the rest
                // in the mb table; ids of the two tables may coincide.
                SQLiteDataHelper helper = getHelperInternal();
                try {
                    // Type 2 goes straight to the other table. Any other type tries mb first and
                    // falls back to the other table when mb has no row with that id.
                    MMBasemodel msg = messageType != 2 ? helper.getMessageMbDAO().queryForId(id) : null;
                    if (msg != null){
                        msg.setFavorite(true);
                        helper.getMessageMbDAO().createOrUpdate((MMmodel) msg);
                    } else {
                        msg = helper.getMessageOtherDAO().queryForId(id);
                        if (msg != null) {
                            msg.setFavorite(true);
                            helper.getMessageOtherDAO().createOrUpdate((MMOtherModel) msg);
                        }
                    }
                } finally {
                    if (helper != null) {
                        releaseHelperInternal();
                    }
                }
                // After the write, the list is reloaded, the "favoritesSent" flag in the app's
                // private preferences is reset to false, and FavoritesSendService is started.
                update();
                getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).edit().putBoolean("favoritesSent",false).commit();
                getActivity().startService(new Intent(getActivity(), FavoritesSendService.class));
            }

            // Mirrors onFavoriteAdded, with the same table choice, but clears the favourite flag.
            @Override
            public void onFavoriteRemoved(int id, int messageType) {
                SQLiteDataHelper helper = getHelperInternal();
                try {
                    MMBasemodel msg = messageType != 2 ? helper.getMessageMbDAO().queryForId(id) : null;
                    if (msg != null){
                        msg.setFavorite(false);
                        helper.getMessageMbDAO().createOrUpdate((MMmodel) msg);
                    } else {
                        msg = helper.getMessageOtherDAO().queryForId(id);
                        if (msg != null) {
                            msg.setFavorite(false);
                            helper.getMessageOtherDAO().createOrUpdate((MMOtherModel) msg);
                        }
                    }
                } finally {
                    if (helper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
                update();
                getActivity().getSharedPreferences(getActivity().getPackageName(),
                        Context.MODE_PRIVATE).edit().putBoolean("favoritesSent",false).commit();
                getActivity().startService(new Intent(getActivity(), FavoritesSendService.class));
            }
        },
                getActivity().getIntent().getStringExtra("title"),
                timeZone);

        mList.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        update();
    }

    /**
     * changeCursor also closes the previous cursor. Before onActivityCreated, mAdapter is null and
     * the call is skipped.
     */
    public void update(){
        if (mAdapter != null)
            mAdapter.changeCursor(getCursor());
    }

    /**
     * Fetches messages, then reloads whatever the result. Swipe refresh, by contrast, reloads only
     * on success.
     */
    public void updateFragment(){
        new FetchNetworkingMessagesTask(getActivity(), false) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                update();
            }
        }.execute();
    }

    /**
     * Once updateSearch has been called, this stays true for the life of the fragment, and
     * getCursor ignores the in-view field from then on.
     */
    private boolean searchUsedInActionBar = false;
    private String currentQuery;
    public void updateSearch(String query){
        searchUsedInActionBar = true;
        // Wraps the query for a SQL LIKE substring match, so "abc" becomes "%abc%". An empty or
        // null query stores null.
        if (!TextUtils.isEmpty(query))
            currentQuery = "%" + query + "%";
        else
            currentQuery = null;
        update();
    }

    private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both branches call update, so each keystroke re-queries both tables. Only the icon
            // differs.
            if (!mSearchEdit.getText().toString().isEmpty()){
                mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_cancel,0);
                update();
            } else {
                mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search,0,0,0);
                update();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false in both paths leaves normal EditText touch handling, such as focus
            // and cursor placement, in place.
            if (event.getAction() == MotionEvent.ACTION_UP){
                // Index 2 of getCompoundDrawables is the right drawable, which is only set while
                // the field has text.
                Drawable drawable = mSearchEdit.getCompoundDrawables()[2];
                // With a width of 600 and a 48 px icon, a release at x >= 552 clears the field.
                // The watcher then restores the search icon and reloads.
                if (drawable != null && event.getX() >= (mSearchEdit.getWidth() - drawable.getBounds().width())){
                    mSearchEdit.setText("");
                    return false;
                }

            }
            return false;
        }
    };

    /**
     * Message id, type and author id go to the details screen. No result handler exists here;
     * onResume reloads the list on return.
     */
    private void startMessageDetails(MMBasemodel msg){
        Intent messageDetails = new Intent(getActivity(), NetworkingMessageDetails.class);
        messageDetails.putExtra("message_id", msg.getId());
        messageDetails.putExtra("message_type", msg.getMessageType());
        messageDetails.putExtra("user_id", msg.getAuthorId());
        messageDetails.putExtra("title", getActivity().getIntent().getStringExtra("title"));
        startActivityForResult(messageDetails, 0);
    }

    private Cursor getCursor() {
        // A blank search tab gets no cursor. This check reads the in-view field even when the
        // action-bar query is in use.
        if (mType == NetworkingListType.SEARCH && mSearchEdit.getText().length() == 0)
            return null;

        SQLiteDataHelper helper = getHelperInternal();
        try {

            Cursor mbCursor;
            Cursor otherCursor;
            String searchQuery;

            // The format yields "%text%" for LIKE matching, the same shape that updateSearch
            // produces.
            if (searchUsedInActionBar)
                searchQuery = currentQuery;
            else
                searchQuery = String.format("%%%s%%",mSearchEdit.getText().toString());

            // The mb query runs first, so its rows lead the MergeCursor. The click handler relies
            // on this order.
            mbCursor = helper.getPreparedQueries().getNetworkingPublicMessages("messages_mb",
                    mType, currentUserId, null, searchQuery, searchUsedInActionBar, COLUMNS);
            otherCursor = helper.getPreparedQueries().getNetworkingPublicMessages("messages_other",
                    mType, currentUserId, null, searchQuery, searchUsedInActionBar, COLUMNS);
            // Set before the cursor is returned, so clicks always see the count for the current
            // cursor. A null mb cursor counts as zero rows.
            mMbCount = mbCursor != null ? mbCursor.getCount() : 0;

            return new MergeCursor(new Cursor[]{mbCursor, otherCursor});
        } finally {
            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * The type is passed to both message queries. SEARCH also shows the search box, drops the
     * empty view and yields no cursor for a blank query.
     */
    public static enum NetworkingListType {
        ALL,
        FAVORITE,
        MY,
        SEARCH
    }

    @Override
    public void onDestroyView() {
        // Detaching the cursor closes it when the view goes away. onResume builds a new one.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }
}
