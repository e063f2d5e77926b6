// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the outcome of a
// player initialisation. The stand-in player always initialises, so SUCCESS is its only outcome.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS;

    public boolean isUserRecoverableError() {
        return false;
    }

    /** A dialog naming this result; the stand-in has nothing for the user to repair. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
