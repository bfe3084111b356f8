/*
 * Stand-in for Google Play services GoogleApiClient.
 * Why: Google sign-in is a sign-in service (and Play services a device host). The app only declares a
 * field of this type and never builds or calls one, so the type has no members.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
