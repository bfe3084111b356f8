/*
 * Stand-in for Google Play services (play-services-base) ConnectionResult.
 * Why: the Play services app lives on the device (device host) and Google sign-in is a sign-in service;
 * neither is here. Holds the status code the app compares with.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
