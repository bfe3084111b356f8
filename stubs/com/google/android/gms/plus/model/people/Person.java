/*
 * Stand-in for Google Play services Plus Person (a user's profile); only the name.
 * Why: Google sign-in is a sign-in service, not to be had here; see com.google.android.gms.plus.Plus.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    Name getName();

    interface Name {
        String getGivenName();

        String getFamilyName();
    }
}
