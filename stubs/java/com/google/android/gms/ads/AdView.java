/*
 * Stand-in for Google's AdMob banner view (an ad service, not rebuilt here). It is a plain
 * FrameLayout that keeps its size and ad unit id, loads nothing and logs each load request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final String TAG = "AdView";

    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "loadAd " + adRequest + " size=" + mAdSize + " unit=" + mAdUnitId);
    }

    public void destroy() {
        Log.i(TAG, "destroy unit=" + mAdUnitId);
    }
}
