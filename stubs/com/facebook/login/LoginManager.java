/*
 * Stand-in for the Facebook SDK LoginManager.
 * Why: Facebook login is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting (see com.facebook.LocalAccount).
 * A login is started (logInWithReadPermissions records it as pending) and finished when the result for
 * REQUEST_CODE reaches the CallbackManager the FacebookCallback was registered with: RESULT_OK signs the
 * local account in (current AccessToken) and calls onSuccess; RESULT_CANCELED calls onCancel; with no
 * account set up (empty facebook.stub.id) onError. A result with no login pending is not handled (false).
 * logOut clears the signed-in state.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalAccount;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class LoginManager {
    /** The stand-in's request code for the Facebook login result. */
    public static final int REQUEST_CODE = 0xFB10;

    private static LoginManager instance;
    private List<String> pendingPermissions;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogin(resultCode, callback);
            }
        });
    }

    /** Starts a login; it stays pending until its result arrives (see the class comment). */
    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        List<String> requested = new ArrayList<String>();
        if (permissions != null) {
            for (String p : permissions) {
                for (String one : p.split(",")) {
                    if (one.trim().length() > 0) {
                        requested.add(one.trim());
                    }
                }
            }
        }
        pendingPermissions = requested;
    }

    public synchronized void logOut() {
        pendingPermissions = null;
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        List<String> permissions;
        synchronized (this) {
            if (pendingPermissions == null) {
                return false;
            }
            permissions = pendingPermissions;
            pendingPermissions = null;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String userId = LocalAccount.id();
        if (userId.length() == 0) {
            callback.onError(new FacebookException("No Facebook account is set up on this device"));
            return true;
        }
        if (!permissions.contains("public_profile")) {
            permissions.add(0, "public_profile");
        }
        AccessToken token = new AccessToken("local-" + UUID.randomUUID(), userId, permissions);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
