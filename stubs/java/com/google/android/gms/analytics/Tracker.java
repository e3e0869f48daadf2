/*
 * Stand-in for a Google Analytics tracker (a tracking service, not rebuilt here): it keeps the
 * screen name and logs each hit it is sent, with the screen name set at that time.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "send " + hit + " screen=" + mScreenName + " tid=" + mTrackingId);
    }
}
