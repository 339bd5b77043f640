package com.google.android.maps;
// SKELETON
public class GeoPoint {
	private final int lat, lon;
	public GeoPoint(int latitudeE6, int longitudeE6) { lat = latitudeE6; lon = longitudeE6; }
	public int getLatitudeE6() { return lat; }
	public int getLongitudeE6() { return lon; }
}
