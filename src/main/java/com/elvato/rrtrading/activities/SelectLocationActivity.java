package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.fragments.SelectLocationFragment;

/**
 * Lets the user pick one of the locations in the "location_ids" extra and returns it as
 * "selected_location_id" with RESULT_OK.
 */
public class SelectLocationActivity extends BaseActivity implements SelectLocationFragment.LocationSelectionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_location);
        getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container, new SelectLocationFragment()).commit();
    }

    @Override
    public void onLocationSelected(int id) {
        setResult(RESULT_OK, new Intent().putExtra("selected_location_id", id));
        finish();
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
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
