/*
 * Stand-in for Google Analytics (the served versions lack their implementation part or clash with
 * the location stand-in): hands out Trackers that write their hits to the log. See README,
 * "Stand-ins".
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
