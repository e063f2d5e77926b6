/*
 * Hosts a ContentListFragment for the content type given by the ACTION_TYPE extra. The title comes
 * from the "title" extra, or is looked up in the database by that type when the extra is empty.
 * When a child screen reports that content was updated or removed, the hosted list fragment is
 * told to refresh.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ContentListFragment;
import com.elvato.rrtrading.utils.LFUtils;

public class ContentListActivity extends BaseActivity {

    public static final String ACTION_TYPE = "action_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            if (TextUtils.isEmpty(title)) {
                // Looks up the title by action type, using -1 when that extra is absent too; the
                // helper is released even if the lookup throws.
                title = LFUtils.getTitle(getIntent().getIntExtra(ACTION_TYPE, -1), helper);
            }
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        setTitle(title);

        ContentListFragment fragment = new ContentListFragment()
                .setData(getIntent().getIntExtra(ACTION_TYPE, -1), true);
        // The fragment is placed in the container from frame_container_layout, replacing any
        // fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container, fragment).commit();
    }

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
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
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then the list refreshes only for update or
        // removal results.
        if (isResultUpdated(data) || isResultRemoved(data)) {
            onPerformDiffUpdatedResult();
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // The fragment is found by its container id, and only a ContentListFragment gets update().
        Fragment listFragment = getSupportFragmentManager().findFragmentById(R.id.top_content_container);
        if (listFragment != null && listFragment instanceof ContentListFragment) {
            ((ContentListFragment) listFragment).update();
        }
    }
}
