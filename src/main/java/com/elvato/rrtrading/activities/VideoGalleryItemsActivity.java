/*
 * Lists the videos of one album and opens a video when a row is tapped. onCreate reads the album
 * id, takes the album's title from the database and builds the list from getCursor. When the
 * details screen returns an updated or removed result, onPerformDiffUpdatedResult re-checks the
 * album on a background task. If the album still exists and is visible, the title and list are
 * refreshed; otherwise this screen marks itself removed and closes. The parent albums screen
 * checks for that result and refreshes its own list.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.VideoGalleryItemAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.VideoAlbumModel;
import com.elvato.rrtrading.tasks.BaseAsyncTask;

public class VideoGalleryItemsActivity extends BaseActivity {

	/**
	 * Album id from the "id" extra, or -1 when the extra is absent; both queries filter on it.
	 */
	private int mAlbumId;
	private VideoGalleryItemAdapter mVideoGalleryItemAdapter;
	/**
	 * Written by the background check and read later in onPostExecute on the UI thread to set the
	 * screen title.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		mAlbumId = intent.getIntExtra("id", -1);
		title = intent.getStringExtra("title");

		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			// A stored album title replaces the intent's title; when no album matches, the intent
			// value, possibly null, is kept.
			final VideoAlbumModel album_model = helper.getVideoAlbumDAO().queryForId(mAlbumId);
			if (album_model != null) {
				title = album_model.getTitle();
			}
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}

		ListView list_view = (ListView) findViewById(R.id.list_view);

		mVideoGalleryItemAdapter = new VideoGalleryItemAdapter(this, getCursor());
		list_view.setAdapter(mVideoGalleryItemAdapter);
		list_view.setOnItemClickListener(onItemClickListener);
		// Shows the empty view when the album has no items in the current language.
		list_view.setEmptyView(findViewById(R.id.empty_view));
		// Set after the lookup so the database title is the one shown.
		setTitle(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only updated or removed results trigger the background re-check.
		if (isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();
		}
	}

	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		// Re-checks the album off the UI thread. If it is gone or hidden, this screen reports
		// removal and closes. Otherwise it refreshes the title and items.
		// onPostExecute acts only while diffUpdateRun is still set, so clearing it before
		// then discards this result.
		diffUpdateRun = true;
		new BaseAsyncTask<Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// The background thread takes its own helper reference and releases it in the
				// finally block, even when it returns early.
				SQLiteDataHelper helper = OpenHelperManager.getHelper(VideoGalleryItemsActivity.this, SQLiteDataHelper.class);
				try {
					final VideoAlbumModel album_model = helper.getVideoAlbumDAO().queryForId(mAlbumId);
					// An album that exists but is not visible is treated the same as a deleted
					// one.
					if (album_model != null && album_model.isVisible()) {
						title = album_model.getTitle();
						return true;
					}
				} finally {
					if (helper != null) {
						OpenHelperManager.releaseHelper();
					}
				}
				// Reached when the album is missing or hidden, which drives the removal branch
				// below.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean if_updated) {
				super.onPostExecute(if_updated);
				if (diffUpdateRun) {
					if (if_updated) {
						setTitle(title);
						// The cursor is queried again on the UI thread; changeCursor closes the
						// adapter's previous cursor.
						mVideoGalleryItemAdapter.changeCursor(getCursor());
					} else {
						// Marks the result as removed, so the albums screen's onActivityResult
						// refreshes its list after this screen finishes.
						setResultRemoved();
						finish();
					}
				}
			}
		}.execute();
	}

	/**
	 * Queries the album's items in Global.currentLanguage with the _id, title and image columns;
	 * the helper is released once the cursor is returned.
	 */
	private Cursor getCursor() {
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			return helper.getPreparedQueries().getVideoItems(Global.currentLanguage, mAlbumId, "_id",
					"title", "image");
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Sends the row's _id as "itemId", the key VideoGalleryDetailsActivity reads as
			// ARG_ITEM_ID.
			startActivityForResult(new Intent(VideoGalleryItemsActivity.this, VideoGalleryDetailsActivity.class).putExtra("itemId", (int) id), 0);
		}
	};

	/**
	 * Base screen settings: no top image, visible action bar, list layout, not a details screen.
	 */
	@Override
	public int getTopImageHeightForAbAnimation() {
		return 0;
	}

	@Override
	public boolean isHidingActionBar() {
		return false;
	}

	@Override
	public int getContentViewId() {
		return R.layout.list_activity;
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return false;
	}

}
