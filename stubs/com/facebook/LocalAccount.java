/*
 * Stand-in only (not a Facebook SDK class): the one local account the Facebook stand-in signs in.
 * Why: Facebook login is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting (see LocalAccount).
 * Setting: Java system properties facebook.stub.id, facebook.stub.email, facebook.stub.first_name,
 * facebook.stub.last_name, facebook.stub.gender, facebook.stub.birthday. The defaults below are the only
 * place the account is written down. An empty value leaves that field out of the profile (as Facebook does
 * for fields a user does not share); an empty id means no account is set up, and login fails.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalAccount {
    public static final String DEFAULT_ID = "100000000000001";
    public static final String DEFAULT_EMAIL = "fb.user@fashionsta.test";
    public static final String DEFAULT_FIRST_NAME = "Fatima";
    public static final String DEFAULT_LAST_NAME = "Tester";
    public static final String DEFAULT_GENDER = "female";
    /** Facebook gives birthdays as MM/DD/YYYY. */
    public static final String DEFAULT_BIRTHDAY = "01/15/1990";

    private LocalAccount() {
    }

    private static String setting(String name, String fallback) {
        return System.getProperty("facebook.stub." + name, fallback).trim();
    }

    public static String id() {
        return setting("id", DEFAULT_ID);
    }

    /** The account's profile, every field Graph "me" can answer (empty fields left out). */
    static JSONObject profile() {
        String first = setting("first_name", DEFAULT_FIRST_NAME);
        String last = setting("last_name", DEFAULT_LAST_NAME);
        JSONObject me = new JSONObject();
        try {
            put(me, "id", id());
            put(me, "name", (first + " " + last).trim());
            put(me, "email", setting("email", DEFAULT_EMAIL));
            put(me, "first_name", first);
            put(me, "last_name", last);
            put(me, "gender", setting("gender", DEFAULT_GENDER));
            put(me, "birthday", setting("birthday", DEFAULT_BIRTHDAY));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    private static void put(JSONObject o, String key, String value) throws JSONException {
        if (value.length() > 0) {
            o.put(key, value);
        }
    }
}
