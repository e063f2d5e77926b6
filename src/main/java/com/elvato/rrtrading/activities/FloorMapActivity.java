package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.fragments.FloorMapFragment;

/**
 * The floor map module (action type 3). It opens on the floor of the "booths" extra and blinks
 * those locations; a new intent to a running map (CLEAR_TOP) moves it to the new booths.
 */
public class FloorMapActivity extends BaseActivity {

    private FloorMapFragment floorMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        floorMapFragment = new FloorMapFragment().setData(false, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container, floorMapFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        floorMapFragment.onNewIntent(intent);
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        floorMapFragment.onPerformDiffUpdatedResult();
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
