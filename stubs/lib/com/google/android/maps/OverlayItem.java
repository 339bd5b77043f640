package com.google.android.maps;
// SKELETON
public class OverlayItem {
	protected final GeoPoint mPoint;
	public OverlayItem(GeoPoint point, String title, String snippet) { mPoint = point; }
	public GeoPoint getPoint() { return mPoint; }
}
