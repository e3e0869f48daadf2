package org.cocos2dx.cpp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object; it holds the one Analytics tracker that trackAnalyticsPage uses.
 */
public class AnalyticsApplication extends Application {

	public static final String ANALYTICS_TRACKING_ID = "YOUR_TRACKING_ID";

	private Tracker mTracker;

	/**
	 * Creates the tracker on the first call and returns that same tracker after.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
		}
		return mTracker;
	}
}
