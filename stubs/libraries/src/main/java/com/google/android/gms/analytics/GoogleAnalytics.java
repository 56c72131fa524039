/*
 * Stand-in for the Google Analytics tracker of Google Play services
 * (com.google.android.gms:play-services-analytics), which no registry serves. It records nothing
 * remote: each hit is written to the log only.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored here, unlike the library, which reads the app's settings from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
