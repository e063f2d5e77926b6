/*
 * Hosts a MapFragment in the top content container, titled from the ActivityUnits.TITLE extra. The
 * base activity's hooks are answered with a visible action bar, no top-image animation height and
 * no details-screen role.
 */
package com.elvato.rrtrading.activities;

import android.os.Bundle;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.fragments.MapFragment;
import com.elvato.rrtrading.utils.ActivityUnits;

public class MapActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(ActivityUnits.TITLE));
		
		getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container, new MapFragment()).commit();
	}
	
	@Override
	public boolean isHidingActionBar() {
		return false;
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
	public boolean isSomeDetailsActivity() {
		return false;
	}
}
