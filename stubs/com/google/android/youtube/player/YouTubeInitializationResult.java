/*
 * Stand-in for the YouTube Player API's YouTubeInitializationResult: why a player could not start.
 * Why: the YouTube Android Player API is not served, and the player itself is the YouTube app on the
 * device (device host). The stand-in player plays nothing: it records and shows the video it is given.
 * The stand-in view fails only with DEVELOPER_KEY_INVALID (an empty key); SERVICE_MISSING (no YouTube app)
 * is the user-recoverable kind, with a dialog that says so.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING,
    DEVELOPER_KEY_INVALID;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /** A dialog asking the user to fix a recoverable error; null for errors the user cannot fix. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        if (!isUserRecoverableError()) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("The YouTube app is needed to play this video.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
