// Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the Activity a
// YouTubePlayerView lives in. The stand-in player needs nothing from its activity, so this is a
// plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
