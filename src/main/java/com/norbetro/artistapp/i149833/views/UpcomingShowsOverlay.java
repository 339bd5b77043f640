/*
 * Map overlay that holds one marker item per upcoming show and tracks the bounding box of their
 * coordinates so the map can be centered on them. Items added through addOverlay feed the base
 * overlay via createItem and size. Tapping a balloon opens ShowDetailsActivity for that item's
 * show.
 */
package com.norbetro.artistapp.i149833.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.norbetro.artistapp.i149833.activities.ShowDetailsActivity;
import com.norbetro.artistapp.i149833.models.ShowList;

import java.util.ArrayList;

public class UpcomingShowsOverlay extends BalloonItemizedOverlay<ShowOverlayItem> {
	/**
	 * Bounds start at the opposite extremes so the first added point sets both min and max.
	 */
	int minLat = Integer.MAX_VALUE;
	int maxLat = Integer.MIN_VALUE;
	int minLong = Integer.MAX_VALUE;
	int maxLong = Integer.MIN_VALUE;
	ArrayList<ShowOverlayItem> overlays = new ArrayList<ShowOverlayItem>();
	Context context;
	
	public UpcomingShowsOverlay(Drawable defaultMarker, MapView mapView) {
		// Anchors the marker so its bottom center sits on the map point.
		super(boundCenterBottom(defaultMarker), mapView);

		//Sets the offset for the balloon from the 
		//center point of the graphic at the bottom
		this.setBalloonBottomOffset(defaultMarker.getIntrinsicHeight());
		this.context = mapView.getContext();
	}
	
	public void addOverlay(ShowOverlayItem item) {
		GeoPoint point = item.getPoint();
		minLat = Math.min(point.getLatitudeE6(), minLat);
		maxLat = Math.max(point.getLatitudeE6(), maxLat);
		minLong = Math.min(point.getLongitudeE6(), minLong);
		maxLong = Math.max(point.getLongitudeE6(), maxLong);
		overlays.add(item);
		// populate makes the base overlay re-read items through size and createItem, so it must
		// follow the list change.
		populate();
	}
	
	/**
	 * Midpoint of the bounding box: latitudes 40000000 and 42000000 give 41000000; with no items
	 * the sums are MAX_VALUE + MIN_VALUE = -1, so the center is (0, 0).
	 */
	public GeoPoint getCenter() {
		return new GeoPoint((minLat + maxLat)/2, (minLong + maxLong)/2);
	}
	
	@Override
	protected ShowOverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
	
	@Override
	protected boolean onBalloonTap(int index, ShowOverlayItem item) {
		// Returning true marks the tap handled after opening the details screen.
		startDetailsActivity(item.getShow());
		return true;
	}

	private void startDetailsActivity(ShowList.Show show) {
		Intent intent = new Intent(context, ShowDetailsActivity.class);
		// The details activity receives the show under the "show" extra key.
		intent.putExtra("show", show);
		context.startActivity(intent);
	}
}
