package com.google.android.maps;

/**
 * Stand-in for MapController of the Google Maps library (com.google.android.maps, the Google APIs add-on).
 * The map is not drawn: the controller keeps where it was sent, its centre, zoom level and spans.
 */
public class MapController {
	GeoPoint center;
	int zoomLevel;
	int latitudeSpanE6;
	int longitudeSpanE6;

	MapController() {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		this.zoomLevel = zoomLevel;
		return zoomLevel;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		latitudeSpanE6 = latSpanE6;
		longitudeSpanE6 = lonSpanE6;
	}
}
