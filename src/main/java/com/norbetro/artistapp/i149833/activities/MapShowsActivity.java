/*
 * Shows upcoming shows as pushpins on a Google map. onCreate inflates the layout and calls
 * setupViews, which filters the application's show list down to upcoming shows and adds those with
 * a location to one overlay. It then positions the camera: a single show gets a fixed zoom, while
 * several are fitted to the overlay's span. onResume records a page view each time the screen
 * returns.
 */
package com.norbetro.artistapp.i149833.activities;

import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.models.ShowList;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;
import com.norbetro.artistapp.i149833.views.ShowOverlayItem;
import com.norbetro.artistapp.i149833.views.UpcomingShowsOverlay;

import java.util.List;

public class MapShowsActivity extends MapActivity
{
  /**
   * Longitude span cap in microdegrees, which is 165 degrees; a wider spread such as 200000000 is
   * zoomed as 165000000 instead.
   */
  static int MAX_LONGITUDE_SPAN_E6 = 165000000;
  static final int MAP_ZOOM_LEVEL = 15;
    
  MapView map;
  
  
  @Override
  protected boolean isRouteDisplayed() 
  {
    return false;
  }
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.map_shows_activity);
    setupViews();
  }

  
  private void setupViews() 
  {
    NorbeTroApplication app = NorbeTroApplication.getInstance();
    map = (MapView) findViewById(R.id.map_view);
    map.setBuiltInZoomControls(true);
    map.displayZoomControls(true);
    
    // Add the overlays 
    // Start with showList
    UpcomingShowsOverlay showsOverlay = new UpcomingShowsOverlay(
      getResources().getDrawable(R.drawable.icon_pushpin), 
      map);
    
    List<ShowList.Show> upcomingShows = ShowList.getUpcomingShows(
        app.getUpcomingShowList().getShows());
    for (ShowList.Show show : upcomingShows)
    {
      // Shows without a location are skipped, so the overlay can hold fewer items than
      // upcomingShows.
      if (show.hasLocation())
      {
        showsOverlay.addOverlay(new ShowOverlayItem(show.getLocation(), show));
      }
    }
    map.getOverlays().add(showsOverlay);
    
    MapController controller = map.getController();
    // One show has no span to fit, so the map centres on it at zoom level 15.
    if (upcomingShows.size() == 1)
    {
      controller.setZoom(MAP_ZOOM_LEVEL);
      controller.animateTo(upcomingShows.get(0).getLocation());
    }
    else
    {
      // Center on the shows and zoom to fit their span, with a capped longitude span
      controller.animateTo(showsOverlay.getCenter());
      controller.zoomToSpan(
        showsOverlay.getLatSpanE6(), 
        Math.min(showsOverlay.getLonSpanE6(), MAX_LONGITUDE_SPAN_E6));
    }
  }

  
  @Override
  protected void onResume()
  {
    // Logged before the superclass resume, on the first start and on every return to this screen.
    AnalyticsHelper.getInstance(this).trackPageView("homescreen/shows/map");
    super.onResume();
  }
}
