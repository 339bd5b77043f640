package com.google.android.maps;
// SKELETON
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();
	public MapView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setBuiltInZoomControls(boolean on) { }
	public void displayZoomControls(boolean takeFocus) { }
	public List<Overlay> getOverlays() { return overlays; }
	public MapController getController() { return controller; }
}
