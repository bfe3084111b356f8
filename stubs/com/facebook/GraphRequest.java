/*
 * Stand-in for the Facebook SDK GraphRequest; only the "me" request.
 * Why: Facebook login is a sign-in service, not to be had here. The stand-in signs in ONE local account
 * given by a setting (see LocalAccount).
 * "me" answers the signed-in local account's profile, limited to the fields asked for in the "fields"
 * parameter (comma separated, spaces allowed; without it: id and name, as Graph does). A token that is not
 * the current one (logged out, or another login since) gets an error response and a null object.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers on the main thread, after the caller's current work (see GraphRequestAsyncTask). */
    public final GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.start();
        return task;
    }

    /** Builds the response and hands it to the callback. */
    void complete() {
        GraphResponse response = answer();
        if (callback != null) {
            callback.onCompleted(response.getJSONObject(), response);
        }
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, "{OAuthException: Error validating access token: "
                    + "the user is not signed in or the session was invalidated}");
        }
        JSONObject profile = LocalAccount.profile();
        if (!accessToken.getUserId().equals(profile.optString("id"))) {
            return new GraphResponse(null, "{OAuthException: Error validating access token: unknown user}");
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (profile.has(name)) {
                    me.put(name, profile.get(name));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, "{JSONException: " + e.getMessage() + "}");
        }
        return new GraphResponse(me, null);
    }
}
