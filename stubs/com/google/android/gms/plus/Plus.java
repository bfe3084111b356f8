/*
 * Stand-in for Google Play services Plus (Google sign-in's profile and account of the signed-in user).
 * Why: Google sign-in is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting, like the Facebook stand-in.
 * Setting: Java system properties google.stub.email, google.stub.first_name, google.stub.last_name; the
 * defaults below are the only place the account is written down. Both calls need a connected client, as
 * with Play services.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            connected(client);
            return new Person() {
                @Override
                public Name getName() {
                    return new Name() {
                        @Override
                        public String getGivenName() {
                            return setting("first_name", "Gina");
                        }

                        @Override
                        public String getFamilyName() {
                            return setting("last_name", "Tester");
                        }
                    };
                }
            };
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            connected(client);
            return setting("email", "google.user@fashionsta.test");
        }
    };

    private Plus() {
    }

    private static void connected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
    }

    private static String setting(String name, String fallback) {
        return System.getProperty("google.stub." + name, fallback).trim();
    }
}
