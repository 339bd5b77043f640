/*
 * Holds the settings shared by API requests. The base URL is loaded lazily from the raw api
 * properties resource and cached in a static, and the singleton also keeps the mobile application.
 * Request code takes getBaseUrl for the client and getRequiredHeaderParameters for the headers,
 * which carry the platform id, the installed version name and, once setSessionId has been called,
 * the session id.
 */
package com.norbetro.artistapp.i149833.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.models.MobileApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The NorbeTro API: its base URL (from the raw api.properties), the current
 * session and the headers that identify this application on every request.
 */
public class NorbeTroApi {
	private static final String TAG = "NorbeTroApi";

	private static NorbeTroApi instance;

	private static String baseUrl;

	private static String sessionId;

	private MobileApplication mobileApplication;

	public static NorbeTroApi getInstance() {
		if (instance == null) {
			instance = new NorbeTroApi();
		}
		return instance;
	}

	public static void setSessionId(String id) {
		sessionId = id;
	}

	public static String getBaseUrl() {
		// The URL is loaded at most once while it succeeds. If loading fails or the base_url key
		// is missing, baseUrl stays null and the next call tries again.
		if (baseUrl == null) {
			Properties props = new Properties();
			InputStream is = NorbeTroApplication.getInstance().getResources().openRawResource(R.raw.api);
			try {
				props.load(is);
				baseUrl = props.getProperty("base_url");
			} catch (IOException e) {
				Log.d(TAG, "Failed to load api.properties");
			}
		}
		return baseUrl;
	}

	/**
	 * There is one environment: whatever its callers pass, the base URL is the same.
	 */
	public static String getBaseUrl(String environment) {
		return getBaseUrl();
	}

	public String getApiUrl() {
		return getBaseUrl();
	}

	public Properties getRequiredHeaderParameters() {
		return getRequiredHeaderParameters(NorbeTroApplication.getInstance());
	}

	public Properties getRequiredHeaderParameters(Context context) {
		// Properties serves here as a plain map from header name to value.
		Properties headers = new Properties();
		headers.put("Mobile-Application-Platform-Id", context.getString(R.string.mobile_application_platform_id));
		try {
			// If the package lookup fails, the version header is left out and the other headers
			// are still returned.
			headers.put("App-Version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "No package info for the version header");
		}
		// Session-Id is sent only after setSessionId has stored a non-null id.
		if (sessionId != null) {
			headers.put("Session-Id", sessionId);
		}
		return headers;
	}

	public void setMobileApplication(MobileApplication mobileApplication) {
		this.mobileApplication = mobileApplication;
	}

	public MobileApplication getMobileApplication() {
		return this.mobileApplication;
	}

	/**
	 * Requires setMobileApplication to have been called with a non-null value first, otherwise
	 * this throws NullPointerException.
	 */
	public int getMobileApplicationId() {
		return this.mobileApplication.getId();
	}
}
