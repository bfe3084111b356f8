/*
 * Stand-in for Google Play services Plus Account API (the signed-in account's e-mail address).
 * Why: Google sign-in is a sign-in service, not to be had here; see Plus.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    String getAccountName(GoogleApiClient client);
}
