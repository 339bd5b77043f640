package com.google.android.maps;
// SKELETON
import android.app.Activity;
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
