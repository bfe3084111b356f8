/*
 * Stand-in for the Facebook SDK CallbackManager: routes activity results to the login that waits for them.
 * Why: Facebook login is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting (see LocalAccount).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** True when the result belonged to a pending Facebook request and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
