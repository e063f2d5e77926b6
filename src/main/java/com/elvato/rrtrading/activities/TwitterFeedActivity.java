package com.elvato.rrtrading.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.TwitterFeedFragment;
import com.elvato.rrtrading.utils.LFUtils;

/**
 * The twitter module (action type 8): the tweets of the feed URL in the config.
 */
public class TwitterFeedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(8, helper) : title);
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.top_content_container, TwitterFeedFragment.newInstance(getConfig().getTwitterUrl())).commit();
    }

    @Override
    public int getContentViewId() {
        return R.layout.frame_container_layout;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }
}
