/*
 * Stand-in for Google Play services GoogleApiClient.
 * Why: Google sign-in is a sign-in service (and Play services a device host). The stand-in signs in ONE
 * local account given by a setting (see com.google.android.gms.plus.Plus).
 * connect() connects with that account as the one the user picked: ConnectionCallbacks.onConnected runs on
 * the main thread once the caller's current work is done (under Robolectric: when the main looper is
 * idled).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public abstract void connect();

    public abstract boolean isConnected();

    public static final class Builder {
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new LocalClient(callbacks);
        }
    }

    private static final class LocalClient extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        LocalClient(List<ConnectionCallbacks> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void connect() {
            if (connected) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                }
            });
        }

        @Override
        public boolean isConnected() {
            return connected;
        }
    }
}
