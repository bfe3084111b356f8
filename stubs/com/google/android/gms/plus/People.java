/*
 * Stand-in for Google Play services Plus People API (the signed-in user's profile).
 * Why: Google sign-in is a sign-in service, not to be had here; see Plus.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {
    Person getCurrentPerson(GoogleApiClient client);
}
