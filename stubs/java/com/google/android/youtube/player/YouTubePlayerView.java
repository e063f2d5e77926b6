// Stand-in for the YouTube Android Player API's YouTubePlayerView: a view holding the stand-in
// player. Initialising always succeeds; the player keeps the video id given to loadVideo and the
// view shows that id and whether it is playing.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView videoText;
    private Player player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoText = new TextView(context);
        videoText.setTextColor(Color.WHITE);
        videoText.setGravity(Gravity.CENTER);
        addView(videoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        initialize(this, listener);
    }

    /**
     * Makes a new player and reports it to the listener as coming from provider (this view, or the
     * fragment that shows it). The stand-in saves no player state, so no player is ever restored.
     */
    void initialize(YouTubePlayer.Provider provider, YouTubePlayer.OnInitializedListener listener) {
        player = new Player();
        listener.onInitializationSuccess(provider, player, false);
    }

    private final class Player implements YouTubePlayer {

        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private OnFullscreenListener fullscreenListener;
        private PlayerStateChangeListener stateListener;

        Player() {
            show();
        }

        /** Keeps the id and starts "playing" it; the stand-in video never ends. */
        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = true;
            show();
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
                stateListener.onVideoStarted();
            }
        }

        @Override
        public void pause() {
            playing = false;
            show();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) return;
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
            // The stand-in has no fullscreen mode of its own, so there is no system UI to control.
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        private void show() {
            videoText.setText(videoId == null ? "" : (playing ? "\u25B6 " : "\u2759\u2759 ") + videoId);
        }
    }
}
