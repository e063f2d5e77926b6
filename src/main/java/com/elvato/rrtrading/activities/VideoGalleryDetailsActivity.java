/*
 * Plays the YouTube video stored for one video item in the local database. onCreate reads the item
 * id from the ARG_ITEM_ID extra, loads the item through the DAO to get its video identifier, then
 * initializes the player view with the API key string. Successful initialization loads that
 * identifier unless the player was restored. A recoverable failure shows the library's error
 * dialog, and its return through onActivityResult triggers a second initialization.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.VideoItemModel;

public class VideoGalleryDetailsActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	public static final String ARG_ITEM_ID = "itemId";
	private YouTubePlayerView youTubeView;
	private String identifier = null;
	private static final int RECOVERY_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.details_video_gallery);

		// The helper is obtained from OpenHelperManager directly, and each getHelper is paired
		// with releaseHelper in the finally block.
		SQLiteDataHelper helper = OpenHelperManager.getHelper(this, SQLiteDataHelper.class);
		try {
			// A missing extra yields id -1; when no row matches, model is null and identifier
			// stays null.
			final VideoItemModel model = helper.getVideoItemDAO().queryForId(getIntent().getIntExtra(ARG_ITEM_ID, -1));
			if (model != null) {
				identifier = model.getIdentifier();
			}
		} finally {
			if (helper != null) {
				OpenHelperManager.releaseHelper();
			}
		}

		// Initialization starts only after the lookup, so identifier is final by the time the
		// success callback runs.
		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		youTubeView.initialize(getString(R.string.api_key), this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// A restored player keeps its earlier state, so the video is not loaded again.
		if (!wasRestored) {
			player.loadVideo(identifier);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		// Recoverable errors get the library's dialog; its result comes back to onActivityResult
		// with RECOVERY_REQUEST.
		if (result.isUserRecoverableError()) {
			result.getErrorDialog(this, RECOVERY_REQUEST).show();
		} else {
			Toast.makeText(this, String.format("Error: %s", result.toString()), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored; the retry uses the same view returned by
		// getYouTubePlayerProvider.
		if (requestCode == RECOVERY_REQUEST) {
			// Retry initialization if user performed a recovery action
			getYouTubePlayerProvider().initialize(getString(R.string.api_key), this);
		}
	}

	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return youTubeView;
	}
}
