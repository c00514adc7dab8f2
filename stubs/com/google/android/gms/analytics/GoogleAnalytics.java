// Stands in for com.google.android.gms.analytics.GoogleAnalytics of Google Analytics for Android
// (play-services-analytics-impl), which is not served: one instance per process that hands out
// trackers, each keeping its fields and the hits it was given to send.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private int localDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }
}
