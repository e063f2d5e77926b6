/*
 * Shows a YouTube thumbnail on a details screen and turns it into an embedded player when tapped.
 * A subclass supplies the view IDs and calls instantiateYoutube with a link, which sizes the
 * container, loads the thumbnail and wires the start button. A click adds a
 * YouTubePlayerSupportFragment and initializes it with this activity as listener. On success,
 * onInitializationSuccess attaches fullscreen and state listeners and loads the video. A non-null
 * tubePlayer marks an active player; hideYoutubePlayer removes the fragment and shows the
 * thumbnail again.
 */
package com.elvato.rrtrading.activities;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.utils.ImageUtils;

public abstract class DetailsYouTubeActivity extends BaseActivity
        implements YouTubePlayer.OnInitializedListener {

    /**
     * The %s receives the video ID, cut at any '?' in instantiateYoutube.
     */
    public static final String PREVIEW_MAX = "http://img.youtube.com/vi/%s/maxresdefault.jpg";
    private ScrollView vMainScroll;
    private ImageView youtubePreview;
    private YouTubePlayer tubePlayer;
    private View youtubeStartButton;
    private YouTubePlayerSupportFragment youTubePlayerFragmentSet;
    private String mTubeLink;
    /**
     * Mirrors the player's fullscreen state from its listener; back presses and the end of a video
     * both depend on it.
     */
    private boolean tubeFullScreen;
    /**
     * Set when a video ends in fullscreen, so the player is removed only after fullscreen is left.
     */
    private boolean hidePlayerAfterReturnFromFullscreen;
    /**
     * True when the link's query contains rel=0; the player is then removed when the video ends.
     */
    private boolean hideTubePlayerAtTheEnd;

    protected abstract int getMainScrollId();
    protected abstract int getYoutubePreviewImageId();
    protected abstract int getYoutubeFrameContainerId();
    protected abstract int getYoutubeStartButtonId();

    @Override
    public void onInitializationFailure(
            YouTubePlayer.Provider provider,
            YouTubeInitializationResult youTubeInitializationResult) {
        // hideYoutubePlayer does nothing while tubePlayer is still null, as it is after a failed
        // first initialization, so the fragment is removed here directly.
        hideYoutubePlayer();
        if (youTubePlayerFragmentSet != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(youTubePlayerFragmentSet)
                    .commit();
        }
        youtubeStartButton.setVisibility(View.VISIBLE);
        youtubePreview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back pauses the video and leaves fullscreen instead of closing the
        // screen.
        if (tubeFullScreen) {
            tubePlayer.pause();
            tubePlayer.setFullscreen(false);
            tubeFullScreen = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onInitializationSuccess(
            YouTubePlayer.Provider provider,
            YouTubePlayer youTubePlayer,
            boolean wasRestored) {
        if (vMainScroll == null) {
            vMainScroll = (ScrollView) findViewById(getMainScrollId());
        }
        // A restored player keeps its earlier setup, so listeners and the video are set only on a
        // fresh start.
        if (!wasRestored) {
            tubePlayer = youTubePlayer;
            tubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean b) {
                    tubeFullScreen = b;
                    if (!b) {
                        // This one-shot listener waits for the layout pass after fullscreen ends,
                        // scrolls to the bottom, then removes itself so later layouts do not
                        // scroll. The removal method was renamed in API 16, hence the version
                        // check.
                        vMainScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                vMainScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    vMainScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    vMainScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                        // Completes the hide that onVideoEnded postponed.
                        if (hidePlayerAfterReturnFromFullscreen) {
                            hideYoutubePlayer();
                        }
                    }
                }
            });
            tubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {
                    // Replaying cancels a hide left pending by an earlier end.
                    hidePlayerAfterReturnFromFullscreen = false;
                }

                @Override
                public void onVideoEnded() {
                    if (hideTubePlayerAtTheEnd) {
                        // The fragment is not removed in fullscreen; fullscreen is left first, and
                        // onFullscreen(false) then hides the player.
                        if (!tubeFullScreen) {
                            hideYoutubePlayer();
                        } else {
                            tubePlayer.setFullscreen(false);
                            hidePlayerAfterReturnFromFullscreen = true;
                        }
                    }
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                }
            });
            tubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
            String tubeId = getYouTubeId(Uri.parse(mTubeLink));
            // Example: a last segment of abc123?t=5 is cut to abc123, while an ID taken from the v
            // parameter has no '?' and stays whole.
            int delimiterIndex = tubeId.indexOf('?');
            String tubeQuery = Uri.parse(mTubeLink).getQuery();
            // The test ignores case and scans the whole query string, so rel=0 anywhere in it
            // counts.
            hideTubePlayerAtTheEnd = tubeQuery != null && tubeQuery.toLowerCase().contains("rel=0");
            tubePlayer.loadVideo(delimiterIndex >= 0 ? tubeId.substring(0, delimiterIndex) : tubeId);
        }
    }

    /**
     * Uses the v query parameter if present, else the text after the last '/', which may still
     * carry a query that callers strip at '?'.
     */
    private String getYouTubeId(Uri uri) {
        String id = uri.getQueryParameter("v");
        if (id == null) {
            String[] temp = uri.toString().split("/");
            id = temp[temp.length - 1];
        }
        return id;
    }

    private void hideYoutubePlayer() {
        // Acts only while a player exists; clearing tubePlayer lets the next click build a new
        // fragment.
        if (tubePlayer != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(youTubePlayerFragmentSet)
                    .commit();
            youtubeStartButton.setVisibility(View.VISIBLE);
            youtubePreview.setVisibility(View.VISIBLE);
            tubePlayer = null;
        }
    }

    public void instantiateYoutube(String link) {
        if (TextUtils.isEmpty(link)) {
            throw new IllegalArgumentException("Youtube link can not be empty");
        }
        mTubeLink = link;
        String id = getYouTubeId(Uri.parse(mTubeLink));
        int delimiterIndex = id.indexOf('?');
        youtubePreview = (ImageView) findViewById(getYoutubePreviewImageId());
        ImageLoader.getInstance().displayImage(
                String.format(PREVIEW_MAX, delimiterIndex >= 0 ? id.substring(0, delimiterIndex) : id),
                youtubePreview);
        // The container spans the window width minus a margin on each side, and its height is
        // width × 0.5620689655172414. Example: a 1080 px window with a 16 px margin gives width
        // 1048 and height 589.
        int margin = (int) getResources().getDimension(R.dimen.youtube_margin);
        int width = (int) (ImageUtils.getXWindowSize(this) - (2 * margin));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, (int) (width * 0.5620689655172414));
        params.setMargins(margin, margin, margin, margin);
        ViewGroup vFrameContainer = (ViewGroup) findViewById(getYoutubeFrameContainerId());
        vFrameContainer.setLayoutParams(params);
        vFrameContainer.setVisibility(View.VISIBLE);

        youtubeStartButton = findViewById(getYoutubeStartButtonId());
        // The button fills the container, so a tap anywhere on the thumbnail starts playback.
        youtubeStartButton.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER
        ));

        youtubeStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while a player exists do nothing; after a click the button stays hidden
                // until the player is removed.
                if (tubePlayer == null) {
                    youtubeStartButton.setVisibility(View.GONE);
                    youtubePreview.setVisibility(View.GONE);

                    youTubePlayerFragmentSet = new YouTubePlayerSupportFragment();
                    // Initialization is asynchronous and reports back through
                    // onInitializationSuccess or onInitializationFailure.
                    youTubePlayerFragmentSet.initialize(getString(R.string.api_key), DetailsYouTubeActivity.this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(getYoutubeFrameContainerId(), youTubePlayerFragmentSet)
                            .commit();
                }
            }
        });
    }

    /**
     * Removes any player, hides the whole container and forgets the link; instantiateYoutube must
     * run again before another video can be shown.
     */
    protected void hideYoutube() {
        hideYoutubePlayer();
        findViewById(getYoutubeFrameContainerId()).setVisibility(View.GONE);
        mTubeLink = null;
    }
}
