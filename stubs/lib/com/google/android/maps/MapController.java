package com.google.android.maps;
// SKELETON
public class MapController {
	public void setZoom(int level) { }
	public void animateTo(GeoPoint point) { }
	public void zoomToSpan(int latSpanE6, int lonSpanE6) { }
}
