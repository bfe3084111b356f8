/*
 * Stand-in for the Facebook SDK GraphResponse: the answer to a Graph request (an object or an error).
 * Why: Facebook login is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting (see LocalAccount).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    public final JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + object
                + ", error: " + (error == null ? "null" : error) + "}";
    }
}
