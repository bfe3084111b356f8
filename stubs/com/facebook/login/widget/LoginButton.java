/*
 * Stand-in for the Facebook SDK LoginButton ("Log in with Facebook").
 * Why: Facebook login is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting (see com.facebook.LocalAccount).
 * A plain Button. A click starts a login with the read permissions set on it and, at once on the main
 * thread, delivers the login's result (RESULT_OK, request code LoginManager.REQUEST_CODE) through the
 * CallbackManager given to registerCallback - the app needs no onActivityResult for it. Nothing is
 * started; a later callbackManager.onActivityResult(...) from the app finds no pending login and does nothing.
 * A click listener the app sets runs after the login.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = Collections.emptyList();
    private CallbackManager callbackManager;
    private View.OnClickListener externalListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
                if (externalListener != null) {
                    externalListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        externalListener = listener;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<String>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private void logIn() {
        LoginManager.getInstance().logInWithReadPermissions(activity(), readPermissions);
        if (callbackManager != null) {
            callbackManager.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, null);
        }
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
