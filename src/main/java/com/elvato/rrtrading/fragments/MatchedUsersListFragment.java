/*
 * Shows the users matched with one user id by loading match ids in the background and then listing
 * those users from the local database. The id comes from the newInstance arguments or the saved
 * state. The view is built once and kept; onActivityCreated opens loading and onDestroyView closes
 * it again by cancelling the task and closing the cursor. setDataAsync runs
 * FetchMMUserMatchesTask, and its result picks either populateMatches, which binds a database
 * cursor to the list, or showNoMatches.
 */
package com.elvato.rrtrading.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.activities.NetworkingChatActivity;
import com.elvato.rrtrading.activities.NetworkingProfileActivity;
import com.elvato.rrtrading.adapters.NetworkingUsersCursorAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.tasks.FetchMMUserMatchesTask;

import java.util.List;

public class MatchedUsersListFragment extends BaseFragment {
    private static final String ARG_USER_ID="user_id";

    private View vContent;
    private View vUpdateProgress;
    private View vNoMatches;
    private ListView vListUsers;

    private FetchMMUserMatchesTask mSelectDataTask;
    /**
     * Gate for setDataAsync: true only between onActivityCreated and onDestroyView, so update()
     * calls outside that window do nothing.
     */
    private boolean readyForDataLoading=false;
    /**
     * Cursor currently bound to the list adapter; this fragment closes it when it is replaced or
     * when the view is destroyed.
     */
    private Cursor mMatchesCursor;

    private int argUserId;
    public MatchedUsersListFragment() {
    }

    public static MatchedUsersListFragment newInstance(int userId) {
        MatchedUsersListFragment fragment=new MatchedUsersListFragment();
        Bundle args=new Bundle();
        args.putInt(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment reads the id from its arguments; a recreated one reads the copy that
        // onSaveInstanceState wrote.
        if (savedInstanceState==null)
            argUserId=getArguments().getInt(ARG_USER_ID);
        else
            argUserId=savedInstanceState.getInt(ARG_USER_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated view is cached in vContent and is not cleared in onDestroyView. On a later
        // call it is removed from the container before it is returned, so it can be attached
        // again. On first inflation only the no-matches view is visible.
        if (vContent ==null) {
            vContent = inflater.inflate(R.layout.fragment_matched_users, container, false);
            vUpdateProgress = vContent.findViewById(R.id.progress);
            vNoMatches = vContent.findViewById(R.id.no_data);
            vListUsers = (ListView) vContent.findViewById(R.id.list);
            vListUsers.setVisibility(View.GONE);
            vNoMatches.setVisibility(View.VISIBLE);
            vUpdateProgress.setVisibility(View.GONE);
        } else {
            container.removeView(vContent);
        }
        return vContent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_USER_ID,argUserId);
        super.onSaveInstanceState(outState);
    }

    public void update(){
        setDataAsync(argUserId);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readyForDataLoading=true;
        setDataAsync(argUserId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        readyForDataLoading=false;
        // The task is cancelled and its reference dropped, so a later setDataAsync can start a new
        // one.
        if (mSelectDataTask!=null) {
            mSelectDataTask.cancel(true);
            mSelectDataTask=null;
        }
        if (mMatchesCursor!=null) {
            // The adapter is taken off the list before its cursor is closed, so the list never
            // reads a closed cursor.
            vListUsers.setAdapter(null);
            mMatchesCursor.close();
            mMatchesCursor=null;
        }
    }

    private void setDataAsync(int userId) {
        // Only one fetch runs at a time: a call made while a task is pending is ignored, not
        // queued.
        if (mSelectDataTask==null&&readyForDataLoading) {
            vUpdateProgress.setVisibility(View.VISIBLE);
            mSelectDataTask=new FetchMMUserMatchesTask(getActivity(),null) {
                @Override
                protected void onPostExecute(List<Integer> integers) {
                    // The reference is cleared first so the next update() can start a new fetch. A
                    // non-empty id list shows the list; an empty one shows the no-matches view.
                    mSelectDataTask=null;
                    if (integers.size()>0)
                        populateMatches();
                    else
                        showNoMatches();
                }
                @Override
                protected void onCancelled() {
                    mSelectDataTask=null;
                    showNoMatches();
                }
            };
            mSelectDataTask.safeExecute(userId);
        }
    }

    private void showNoMatches() {
        vUpdateProgress.setVisibility(View.GONE);
        vNoMatches.setVisibility(View.VISIBLE);
        vListUsers.setVisibility(View.GONE);
    }

    private void populateMatches() {
        vUpdateProgress.setVisibility(View.GONE);
        vNoMatches.setVisibility(View.GONE);
        vListUsers.setVisibility(View.VISIBLE);
        SQLiteDataHelper helper=OpenHelperManager.getHelper(getActivity(), SQLiteDataHelper.class);
        try {
            // The config row with id 0 supplies the invitation and score flags passed to the
            // adapter.
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);
            Cursor cursor=helper.getPreparedQueries().selectMatchedUsers(argUserId, NetworkingUsersCursorAdapter.COLUMNS);
            // The cursor stays with the adapter until it is replaced or the view is destroyed.
            vListUsers.setAdapter(new NetworkingUsersCursorAdapter(getActivity(), cursor, argUserId, mChatClickListener, configModel.isNetworkingInvitationsEnabled(),configModel.isScoreEnabled(), true));
            // The previous cursor is closed only after the list holds the new adapter, so no
            // attached adapter is left with a closed cursor.
            if (mMatchesCursor!=null) mMatchesCursor.close();
            mMatchesCursor=cursor;
            vListUsers.setOnItemClickListener(onItemClickListener);
        } finally {
            if (helper!=null) OpenHelperManager.releaseHelper();
        }

    }


    private View.OnClickListener mChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), NetworkingChatActivity.class);
            // The chat button's tag holds the partner's user id as an Integer; the host activity's
            // title is passed on unchanged.
            intent.putExtra("user_id", (Integer) view.getTag());
            intent.putExtra("title", getActivity().getIntent().getStringExtra("title"));
            getActivity().startActivityForResult(intent, 0);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), NetworkingProfileActivity.class);
            intent.putExtra("message_id", -1);
            intent.putExtra("message_type", -1);
            // The clicked row's id, cast from long to int, is the user id of the profile to open.
            intent.putExtra("user_id", (int)id);
            intent.putExtra("title", getActivity().getIntent().getStringExtra("title"));
            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_DETAILS);
        }
    };

}
