package com.norbetro.artistapp.i149833.api;

/**
 * Keeps the widget URL that the mobile connection hands out, the source of shared Facebook posts.
 */
public class FacebookApi {

	private static String widgetUrl;

	public static void setWidgetUrl(String url) {
		widgetUrl = url;
	}

	public static String getWidgetUrl() {
		return widgetUrl;
	}
}
