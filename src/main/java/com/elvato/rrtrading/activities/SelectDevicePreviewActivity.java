package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.fragments.ManualsListFragment;

/**
 * Lists the devices that are not yet among the user's devices, so one can be picked and added.
 * A tap opens the device in the module given by the "targetActionType" extra (47 manuals, 48 error
 * codes); "goToModuleAfterAddingToFavorites" is passed on to that screen.
 */
public class SelectDevicePreviewActivity extends BaseActivity {

    private ManualsListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));

        fragment = new ManualsListFragment().setMode(ManualsListFragment.Mode.NOT_FAVORITES,
                intent.getIntExtra("targetActionType", -1),
                intent.getBooleanExtra("goToModuleAfterAddingToFavorites", false));
        getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A device added on the screen opened from here is no longer listed.
        fragment.update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The calling module refreshes its own list of devices on an updated result.
        if (isResultRemoved(data)) {
            setResultRemoved();
            finish();
        } else {
            setResultUpdated();
        }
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
}
