package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ItemizedOverlay of the Google Maps library (com.google.android.maps, the Google APIs add-on).
 * It draws no markers: it keeps the items that populate() takes from the subclass, gives their latitude
 * and longitude spans, and hands a tap at an item's point to onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();
	private int latSpanE6;
	private int lonSpanE6;

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Places the marker's centre bottom on its point */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		int minLat = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		items.clear();
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			GeoPoint point = item.getPoint();
			minLat = Math.min(point.getLatitudeE6(), minLat);
			maxLat = Math.max(point.getLatitudeE6(), maxLat);
			minLon = Math.min(point.getLongitudeE6(), minLon);
			maxLon = Math.max(point.getLongitudeE6(), maxLon);
			items.add(item);
		}
		latSpanE6 = items.isEmpty() ? 0 : maxLat - minLat;
		lonSpanE6 = items.isEmpty() ? 0 : maxLon - minLon;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public int getLatSpanE6() {
		return latSpanE6;
	}

	public int getLonSpanE6() {
		return lonSpanE6;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPoint().equals(point)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
