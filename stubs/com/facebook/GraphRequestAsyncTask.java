/*
 * Stand-in for the Facebook SDK GraphRequestAsyncTask: a Graph request on its way.
 * Why: Facebook login is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting (see LocalAccount).
 * Nothing goes over the network, so the "task" is one message on the main looper: the callback runs on the
 * main thread once the caller's current work is done (under Robolectric: when the main looper is idled).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {
    private final GraphRequest request;

    GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.complete();
            }
        });
    }
}
