/*
 * Plays one YouTube video whose id arrives in the "identifier" intent extra. onCreate stores that
 * id, then starts initializing the player view with the API key string. The player library calls
 * back one of the two listener methods. On success the video is loaded. On a user-recoverable
 * failure an error dialog is shown under RECOVERY_REQUEST, and when that dialog's activity
 * returns, onActivityResult initializes the same view again through getYouTubePlayerProvider.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.elvato.rrtrading.R;

public class VideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    public static final String IDENTIFIER = "identifier";
    private YouTubePlayerView youTubeView;
    private String identifier = null;
    private static final int RECOVERY_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details_video_gallery);

        // Read before initialize is called, so the value is already in place when
        // onInitializationSuccess runs.
        identifier = getIntent().getStringExtra(IDENTIFIER);
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(getString(R.string.api_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its earlier state, so loading is skipped to avoid
        // starting the video over.
        if (!wasRestored) {
            player.loadVideo(identifier);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            // Errors the user cannot fix are only reported, and the screen stays open with no
            // player.
            Toast.makeText(this, String.format("Error: %s", result.toString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(getString(R.string.api_key), this);
        }
    }

    /**
     * Returns the layout's view, so the retry initializes the same player that failed.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }
}
