package com.google.android.maps;
// SKELETON
import android.graphics.drawable.Drawable;
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	public ItemizedOverlay(Drawable defaultMarker) { }
	protected static Drawable boundCenterBottom(Drawable d) { return d; }
	protected abstract Item createItem(int i);
	public abstract int size();
	protected final void populate() { }
	public int getLatSpanE6() { return 0; }
	public int getLonSpanE6() { return 0; }
}
