/*
 * Stand-in for Google Play services Api: names an API a GoogleApiClient is built with.
 * Why: Google sign-in is a sign-in service (and Play services a device host); see GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
