package com.readystatesoftware.mapviewballoons;
// SKELETON
import android.graphics.drawable.Drawable;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) { super(defaultMarker); }
	public void setBalloonBottomOffset(int pixels) { }
	protected boolean onBalloonTap(int index, Item item) { return false; }
}
