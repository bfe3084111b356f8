/*
 * Stand-in for the YouTube Player API's YouTubePlayerView.
 * Why: the YouTube Android Player API is not served, and the player itself is the YouTube app on the
 * device (device host). The stand-in player plays nothing: it records and shows the video it is given.
 * A FrameLayout with one line of text. initialize(key, listener) answers on the main thread (after the
 * caller's current work): an empty key -> onInitializationFailure(this, DEVELOPER_KEY_INVALID); otherwise
 * onInitializationSuccess(this, player, false). The player records the video it is asked to load
 * (getVideoId()) and the view shows "Playing YouTube video <id>".
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView label;
    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void loadVideo(String id) {
            if (id == null || id.trim().length() == 0) {
                throw new IllegalArgumentException("video id must not be empty");
            }
            videoId = id.trim();
            label.setText("Playing YouTube video " + videoId);
        }
    };
    private String videoId;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.trim().length() == 0) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /** Stand-in only: the id of the video the player was asked to load, or null. */
    public String getVideoId() {
        return videoId;
    }
}
