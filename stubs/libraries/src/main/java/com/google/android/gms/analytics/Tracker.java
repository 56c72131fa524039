/*
 * Stand-in for the Google Analytics tracker of Google Play services
 * (com.google.android.gms:play-services-analytics), which no registry serves. It records nothing
 * remote: each hit is written to the log only.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the fields sent with every hit: the tracking id and the current screen name.
 */
public class Tracker {
    private static final String TAG = "GAv4";

    private final Map<String, String> mFields = new HashMap<>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        mFields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mFields);
        hit.putAll(params);
        Log.v(TAG, "Hit: " + hit);
    }
}
