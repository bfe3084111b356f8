/*
 * Stand-in for Google Analytics Tracker.
 * Why: analytics hits go to the Play services app on the device (device host), which is not here.
 * It keeps every hit it is sent (with the screen name set at the time) so a test can read them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(hit));
        }
    }

    /** Stand-in only: the hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }
}
