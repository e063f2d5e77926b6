/*
 * Shows a favorites list in ManualsListFragment and an add button that opens
 * SelectDevicePreviewActivity for action type 47. The title comes from the "title" extra or, when
 * that is empty, from LFUtils.getTitle using a short-lived database helper. The list is refreshed
 * on every resume. An updated result starts a background check that either refreshes the list or
 * finishes and reopens the module through ActivityUnits. A removed result is passed on as removed
 * and the screen closes.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ManualsListFragment;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;

public class ManualsActivity extends BaseActivity {

	/**
	 * The resolved title, reused for the device picker extra and when the module is reopened
	 * through ActivityUnits.
	 */
	private String title;
	private ManualsListFragment fragment;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.add_devices:
				// Request code 0 is the only one used, and onActivityResult never checks it; the
				// outcome is read from the returned Intent.
				startActivityForResult(new Intent(ManualsActivity.this,
						SelectDevicePreviewActivity.class).putExtra("targetActionType",
						47).putExtra("title", title), 0);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String titleString = getIntent().getStringExtra("title");
		SQLiteDataHelper helper = getHelperInternal(this);
		// Releasing in finally keeps the helper from staying held if getTitle throws.
		try {
			title = TextUtils.isEmpty(titleString) ? LFUtils.getTitle(47, helper) : titleString;
		} finally {
			if(helper != null) {
				releaseHelperInternal();
			}
		}
		setTitle(title);
		
		// Kept in a field so updateFragment can later call update on this same instance.
		fragment = new ManualsListFragment().setMode(ManualsListFragment.Mode.FAVORITES, -1, false);
		getSupportFragmentManager().beginTransaction().replace(R.id.list_container, fragment).commit();
		findViewById(R.id.add_devices).setOnClickListener(onClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.regular_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, including the return from the device picker.
		updateFragment();
	}
	
	private void updateFragment() {
		if(fragment != null) {
			fragment.update();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(isResultUpdated(data)) {
			onPerformDiffUpdatedResult();
		} else if(isResultRemoved(data)) {
			// Marks this activity's own result as removed before finishing, so the caller also
			// learns of the removal.
			setResultRemoved();
			finish();
		}	
	}
	
	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		
		// Set before the task starts; onPostExecute acts only while it is still true.
		diffUpdateRun = true;
		new BaseAsyncTask<Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				SQLiteDataHelper helper = OpenHelperManager.getHelper(ManualsActivity.this, SQLiteDataHelper.class);
				try {
					// Null means no user group is selected, which is kept apart from false (a zero
					// favorites value); onPostExecute handles both by reopening the module.
					if(!SettingsController.getInstance().isUserGroupSelected()) {
						return null;
					} else {
						return helper.getPreparedQueries().getFavoriteDevices() != 0;
					}
				} finally {
					if(helper != null) {
						// OpenHelperManager counts helper references, so each getHelper is paired
						// with a releaseHelper in finally.
						OpenHelperManager.releaseHelper();
					}
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Example: a favorites value of 3 gives true and the list refreshes in place. A
				// value of 0, or no user group, finishes this screen and reopens the module with
				// the same title.
				if(diffUpdateRun) {
					if(result == null) {
						finish();
						ActivityUnits.goToModuleByActionType(47, ManualsActivity.this, getConfig(), title);
					}else if(result) {
						updateFragment();
					} else {
						finish();
						ActivityUnits.goToModuleByActionType(47, ManualsActivity.this, getConfig(), title);
					}
				}
			}
		}.execute();
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}

	@Override
	public int getContentViewId() {
		return R.layout.manual_activity;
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
