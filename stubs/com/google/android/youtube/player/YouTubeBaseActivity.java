/*
 * Stand-in for the YouTube Player API's YouTubeBaseActivity: the Activity that hosts YouTubePlayerViews.
 * Why: the YouTube Android Player API is not served, and the player itself is the YouTube app on the
 * device (device host). The stand-in player plays nothing: it records and shows the video it is given.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
