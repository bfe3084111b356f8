/*
 * Stand-in for Google Analytics GoogleAnalytics (the tracker factory).
 * Why: analytics hits go to the Play services app on the device (device host), which is not here.
 * The app's Application class (GoogleAnalyticsApp.getTracker) needs a way to make Trackers: this is it.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    /** A tracker for a property id such as "UA-XXXX-Y". */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker configured by an XML resource: its {@code <string name="ga_trackingId">} is the property. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try {
            XmlResourceParser xml = context.getResources().getXml(configResId);
            try {
                for (int ev = xml.next(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                    if (ev == XmlPullParser.START_TAG && "string".equals(xml.getName())
                            && "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
                        trackingId = xml.nextText().trim();
                        break;
                    }
                }
            } finally {
                xml.close();
            }
        } catch (Exception e) {
            // no readable configuration: a tracker without a property id
        }
        return new Tracker(trackingId);
    }
}
