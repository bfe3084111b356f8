package com.bririnex.fashionsta.helper;

import android.app.Application;

/**
 * The application base class; GoogleAnalyticsApp, the app's Application (named in the manifest),
 * extends it, so getApplicationContext() may be cast to either.
 */
public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
