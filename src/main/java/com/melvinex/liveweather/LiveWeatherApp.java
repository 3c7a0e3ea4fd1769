/*
 * Starts the asynchronous load of the locations index as the process starts. It also keeps one
 * analytics tracker per tracker name for the app's lifetime.
 */
package com.melvinex.liveweather;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: loads the locations index at start and hands out the analytics trackers.
 */
public class LiveWeatherApp extends Application {

    private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        Locations.asyncLoadRaw(this);
    }

    /**
     * Synchronized so that concurrent callers asking for the same name share one tracker. The
     * first call builds it from the property id and later calls return the stored one.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return trackers.get(trackerName);
    }
}
