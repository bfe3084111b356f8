/*
 * Stand-in for Pushwoosh's PushMessage (5.x API): one received push and its payload.
 * Why: push is a service that cannot be had here, and the served Pushwoosh (4.12.2) lacks this API.
 * Built from the push's data (a Bundle of extras, or JSON); toJson() gives every key of the payload.
 * Text shown in the notification: "header" (title, default: the app's name) and "title" or "message"
 * (body); a push without a body is silent.
 */
package com.pushwoosh.notification;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private final JSONObject payload;

    public PushMessage(Bundle data) {
        payload = new JSONObject();
        if (data != null) {
            for (String key : data.keySet()) {
                try {
                    payload.put(key, JSONObject.wrap(data.get(key)));
                } catch (JSONException e) {
                    throw new IllegalArgumentException("bad push value for " + key, e);
                }
            }
        }
    }

    public PushMessage(JSONObject data) {
        try {
            payload = data == null ? new JSONObject() : new JSONObject(data.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A copy of the whole payload. */
    public JSONObject toJson() {
        try {
            return new JSONObject(payload.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    String getHeader() {
        return payload.optString("header", "");
    }

    String getMessage() {
        String title = payload.optString("title", "");
        return title.length() > 0 ? title : payload.optString("message", "");
    }
}
