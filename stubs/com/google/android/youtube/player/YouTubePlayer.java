/*
 * Stand-in for the YouTube Player API's YouTubePlayer and its Provider / OnInitializedListener.
 * Why: the YouTube Android Player API is not served, and the player itself is the YouTube app on the
 * device (device host). The stand-in player plays nothing: it records and shows the video it is given.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video with this id and starts playing it. */
    void loadVideo(String videoId);

    /** Something that makes players (YouTubePlayerView). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
