/*
 * Stand-in for the Google Analytics tracker (com.google.android.apps.analytics), an outside service:
 * it logs each page view and event that the app tracks.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker instance;

	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		Log.v(TAG, "Tracking for " + accountId + ", dispatching every " + dispatchPeriod + " s");
	}

	public void trackPageView(String path) {
		Log.v(TAG, accountId + " page view: " + path);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.v(TAG, accountId + " event: " + category + " " + action + " " + label + " " + value);
	}

	public void stop() {
		Log.v(TAG, "Stopped tracking for " + accountId);
	}
}
