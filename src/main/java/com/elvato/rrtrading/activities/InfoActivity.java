/*
 * Shows the info section (content list 7) either as a list or, when the list has exactly one
 * entry, as that entry directly. setupPageFragment queries the list, picks a fragment and title,
 * and replaces the top container. It runs in onCreate and again after an updated or removed
 * result. Back presses go to the content page fragment while its tube is full screen.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Menu;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.fragments.ContentListFragment;
import com.elvato.rrtrading.fragments.ContentPageFragment;
import com.elvato.rrtrading.fragments.WebViewFragment;
import com.elvato.rrtrading.models.mainmodels.ContentListModel.ContentType;
import com.elvato.rrtrading.utils.LFUtils;

public class InfoActivity extends BaseActivity {
	private String title;
	private ContentPageFragment contentPageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			// A missing or empty title extra falls back to LFUtils.getTitle(7, helper).
			title = TextUtils.isEmpty(title) ? LFUtils.getTitle(7, helper) : title;
			setupPageFragment(helper);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (contentPageFragment != null) {
			// While the page's tube is full screen, back leaves full screen instead of closing the
			// activity.
			if (contentPageFragment.getTubeFullScreen()) {
				contentPageFragment.onBackPressed();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void setupPageFragment(SQLiteDataHelper helper) {
		BaseFragment setFragment = null;
		// Reset on each call so that back handling never reaches a fragment left over from an
		// earlier build.
		contentPageFragment = null;
		Cursor cursor = null;
		try {
			// The list fragment is the default and stays when the cursor has zero or several rows;
			// for example, one WEB_CONTAINER row instead yields a WebViewFragment with the content
			// as its URL.
			setFragment = new ContentListFragment().setData(7, false);
			cursor = helper.getPreparedQueries().getContentList(7, false, 0, Global.currentLanguage, BaseColumns._ID,
					"content_type", "content", "localized_title");
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				// ContentType.valueOf throws IllegalArgumentException for a type string that
				// matches no constant.
				ContentType contentType = ContentType.valueOf(cursor.getString(cursor.getColumnIndex("content_type")));
				String data = cursor.getString(cursor.getColumnIndex("content"));
				if (ContentType.CONTENT_PAGE == contentType) {
					title = cursor.getString(cursor.getColumnIndex("localized_title"));
					// The "content" column holds the page id, and the row's localized title
					// replaces the activity title.
					setFragment = new ContentPageFragment().setData(Integer.valueOf(data), title, true, true, false);
					contentPageFragment = (ContentPageFragment) setFragment;
				} else if (ContentType.WEB_CONTAINER == contentType) {
					setFragment = new WebViewFragment().setUrl(data);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		setTitle(title);
		// replace rather than add, so each rebuild swaps the fragment instead of stacking it.
		getSupportFragmentManager().beginTransaction().replace(R.id.top_content_container, setFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both updated and removed results rebuild the page, because either can change the list.
		if (isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();
		}
	}

	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			setupPageFragment(helper);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.regular_activity, menu);
		return super.onCreateOptionsMenu(menu);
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
