package com.google.android.maps;

/**
 * Stand-in for Overlay of the Google Maps library (com.google.android.maps, the Google APIs add-on):
 * something on the map that a tap at a point reaches.
 */
public abstract class Overlay {

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
