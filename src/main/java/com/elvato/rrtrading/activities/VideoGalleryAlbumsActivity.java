/*
 * Lists the video albums for the current language and opens an album's items when a row is tapped.
 * onCreate sets the title, builds the adapter from getCursor and wires the click listener. When
 * the items screen returns a result marking data as updated or removed, onActivityResult calls
 * onPerformDiffUpdatedResult. That method swaps in a freshly queried cursor, so the list reflects
 * albums that changed or disappeared.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.VideoGalleryAlbumAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.LFUtils;

@SuppressWarnings("deprecation")
public class VideoGalleryAlbumsActivity extends BaseActivity {

	private VideoGalleryAlbumAdapter mVideoGalleryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent's title wins when present; an empty or missing one falls back to a title
		// looked up through the database helper.
		final String title = getIntent().getStringExtra("title");

		// The helper is taken and released around each use, and the finally block gives it back
		// even if the lookup throws.
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(57, helper) : title);
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}

		ListView list_view = (ListView) findViewById(R.id.list_view);

		mVideoGalleryAdapter = new VideoGalleryAlbumAdapter(this, getCursor());
		list_view.setAdapter(mVideoGalleryAdapter);
		list_view.setOnItemClickListener(onItemClickListener);
		// Shows the empty view when the album query returns no rows.
		list_view.setEmptyView(findViewById(R.id.empty_view));
	}

	/**
	 * Queries albums in Global.currentLanguage with the _id, title and image columns the adapter
	 * reads; the helper is released once the cursor is returned.
	 */
	private Cursor getCursor() {
		SQLiteDataHelper helper = getHelperInternal(this);
		try {
			return helper.getPreparedQueries().getVideoAlbums(Global.currentLanguage, "_id",
					"title", "image");
		} finally {
			if (helper != null) {
				releaseHelperInternal();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a plain back press, leaves the list as it is.
		if (isResultUpdated(data) || isResultRemoved(data)) {
			onPerformDiffUpdatedResult();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The row id is the album's _id, cast to int and sent as "id", which
			// VideoGalleryItemsActivity reads; request code 0 brings its result back here.
			startActivityForResult(new Intent(VideoGalleryAlbumsActivity.this, VideoGalleryItemsActivity.class).putExtra("id", (int) id), 0);
		}
	};

	/**
	 * Base screen settings: no top image for the action bar animation, action bar kept visible,
	 * list layout, not a details screen.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.regular_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPerformDiffUpdatedResult() {
		super.onPerformDiffUpdatedResult();
		// changeCursor installs the new query and closes the adapter's previous cursor.
		mVideoGalleryAdapter.changeCursor(getCursor());
	}
}
