package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for MapActivity of the Google Maps library (com.google.android.maps, the Google APIs add-on):
 * the activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
