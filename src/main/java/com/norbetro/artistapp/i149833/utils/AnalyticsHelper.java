/*
 * Lazily creates one shared helper that starts the analytics tracker with a code read from a raw
 * properties resource, batching reports every 30 seconds. It then sends page views and events to
 * the tracker on background tasks. The static analyticsEnabled flag is set on the first
 * getInstance call, before the constructor reads it. A failed property load clears the flag, so
 * later track and stop calls skip the tracker.
 */
package com.norbetro.artistapp.i149833.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.norbetro.artistapp.i149833.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AnalyticsHelper {
	private static final String TAG = "AnalyticsHelper";
	private static final boolean ANALYTICS_ENABLED = true;
	
	private String uaCode;
	private GoogleAnalyticsTracker tracker;
	private static boolean analyticsEnabled;
	private Context context;
	public static AnalyticsHelper getInstance(Context context) {
		if (instance == null) {
			// The flag must be set before construction, because the constructor only loads
			// properties and starts the tracker when it is true.
			analyticsEnabled = ANALYTICS_ENABLED;
			
			instance = new AnalyticsHelper(context);
		}
		return instance;
	}

	private static AnalyticsHelper instance;
	
	private AnalyticsHelper(Context context) {
		// Keeps the application context rather than the caller's, because the singleton outlives
		// any one screen.
		this.context = context.getApplicationContext();
		tracker = GoogleAnalyticsTracker.getInstance();
		if (analyticsEnabled) {
			loadAnalyticsProperties();
			// Dispatch period is 30 seconds (i.e. batches reported every 30 seconds.)
			tracker.start(uaCode, 30, this.context);
		}
	}
	public void trackPageView(String path) {
		Log.v(TAG, "Tracking page view: " + path);
		if (analyticsEnabled) {
			// Each call runs one background task, and tracker exceptions are logged there instead
			// of reaching the caller.
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						tracker.trackPageView(path);
					} catch (Exception e) {
						Log.w(TAG, "trackPageView error: " + path, e);
					}
					return null;
				}
				
			}.execute();
		}
	}

	public void trackEvent(final String event, final String action, final String label) {
		Log.v(TAG, "Tracking event: " + event + " " + action + " " + label);
		if(analyticsEnabled) {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						tracker.trackEvent(event, action, label, -1);
					} catch (Exception e) {
						Log.w(TAG, "trackError error: " + event, e);
					}
					return null;
				}
				
			}.execute();
		}
	}
	
	/**
	 * Reads the ua_code key into uaCode. On an IOException, analytics is disabled for the whole
	 * process.
	 */
	private void loadAnalyticsProperties() {
		Properties props = new Properties();
		InputStream is = context.getResources().openRawResource(R.raw.analytics);
		try {
			props.load(is);
			is.close();
			uaCode = props.getProperty("ua_code");
		} catch (IOException e) {
			Log.d(TAG, "Failed to load analytics.properties");
			analyticsEnabled = false;
		}
	}

	public void stopTracker() {
		if (analyticsEnabled) {
			tracker.stop();
		}
	}	
}
