package com.google.android.apps.analytics;
// SKELETON
import android.content.Context;
public class GoogleAnalyticsTracker {
	public static GoogleAnalyticsTracker getInstance() { return new GoogleAnalyticsTracker(); }
	public void start(String accountId, int dispatchPeriod, Context context) { }
	public void trackPageView(String path) { }
	public void trackEvent(String category, String action, String label, int value) { }
	public void stop() { }
}
