/*
 * Shows a networking user's profile in a NetworkingProfileFragment. The user is either the one
 * whose id is given in the intent or, when none is given, the self user from NetworkingUtils.
 * onCreate resolves the id and the optional message id and type, then places the fragment in the
 * frame container. When a child activity reports an update, or a diff update runs, a background
 * query checks that the user still exists; it then either refreshes the fragment or reports
 * removal and finishes. Going back returns whether the fragment's favourite state changed.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Menu;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.NetworkingProfileFragment;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.HashSet;
import java.util.Set;

public class NetworkingProfileActivity extends BaseActivity {

    public static final String ARG_USER_ID = "user_id";
    public static final String ARG_MESSAGE_ID = "message_id";
    public static final String ARG_MESSAGE_TYPE = "message_type";
    
    private NetworkingProfileFragment fragment;
    /**
     * Stays -1 until onCreate resolves it; the same value feeds the fragment and the existence
     * check in onPerformDiffUpdatedResult.
     */
    private int currentUserId = -1;
    /**
     * Set when an existence check starts and cleared by onBackPressed, so a check that finishes
     * after the user pressed back neither updates nor finishes the screen.
     */
    private boolean diffUpdateRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        currentUserId = getIntent().getIntExtra(ARG_USER_ID, -1);
        int messageId = getIntent().getIntExtra(ARG_MESSAGE_ID, -1);
        int messageType = getIntent().getIntExtra(ARG_MESSAGE_TYPE, -1);


        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {

            if (TextUtils.isEmpty(title)) {
                title = LFUtils.getTitle(12, dataHelper);
            }
            setTitle(title);

            // hasExtra is tested rather than the -1 default, so an id passed explicitly is kept as
            // is; the self user id from ensureSelfUserExist can itself be -1.
            if (!getIntent().hasExtra(ARG_USER_ID)) { // We are showing Profile page for self user
                currentUserId = NetworkingUtils.ensureSelfUserExist(dataHelper);
            }
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }

        fragment = new NetworkingProfileFragment().setData(false);
        fragment.setUserId(currentUserId);
        // Are we showing a user profile page by choosing 'view profile' item of the message context menu
        fragment.setMessage(messageId, messageType);

        getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container, fragment).commit();
    }

    private void updateFragment() {
        if (fragment != null) {
            fragment.update();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An updated result runs the existence check again; a removed result is passed on to this
        // activity's caller before finishing.
        if (isResultUpdated(data)) {
            onPerformDiffUpdatedResult();
        } else if (isResultRemoved(data)) {
            setResultRemoved();
            finish();
        }
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ok = true;
                SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(NetworkingProfileActivity.this, SQLiteDataHelper.class);
                try {
                    Set<Integer> userIds = new HashSet<Integer>();
                    userIds.add(currentUserId);
                    // The query is limited to currentUserId, so an empty cursor means the user no
                    // longer exists locally; the cursor is closed in the finally block even if
                    // getCount throws.
                    Cursor cursor = dataHelper.getPreparedQueries().getNetworkingUsers(-1, false, true, userIds, null, null, null,
                            null, null, null, false, false, BaseColumns._ID);
                    try {
                        if (cursor.getCount() == 0) {
                            ok = false;
                        }
                    } finally {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } finally {
                    if (dataHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
                return ok;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);

                if (diffUpdateRun) {
                    if (ok) {
                        updateFragment();
                    } else {
                        setResultRemoved();
                        finish();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Cleared first so that an existence check still running will not act once the user
        // leaves.
        diffUpdateRun = false;
        if (fragment != null) {
            Intent intent = getResultIntent();
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra("favorite_is_changed", fragment.isFavoriteChanged());
            // The result code 10001 and the "favorite_is_changed" extra are added to any existing
            // result intent, so earlier result data is kept.
            setResult(10001, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isHidingActionBar() {
        return true;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        // The height comes from the fragment's header, or is 0 before the fragment exists.
        return fragment != null ? fragment.getHeaderHeight() : 0;
    }
}
