package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MapView of the Google Maps library (com.google.android.maps, the Google APIs add-on).
 * It draws no map: it keeps its overlays and its controller, whose centre, zoom and spans it reports.
 * Balloons and other views are its children, as on the real map.
 */
public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getZoomLevel() {
		return controller.zoomLevel;
	}

	public int getLatitudeSpan() {
		return controller.latitudeSpanE6;
	}

	public int getLongitudeSpan() {
		return controller.longitudeSpanE6;
	}
}
