/*
 * Checks the Shows screen's tabs under Robolectric against the server's show data. Tabs open
 * through AppTestSupport.openTab inside ShowsActivity, connecting first when the application has
 * no mobile connection, and list tabs are read only once their adapter is set. Listed shows are
 * checked by count against the server's full list and by time order. The map's marker count,
 * center, span and zoom are recomputed from the shows' coordinates, and taps are followed to the
 * intent they start, which is then used to build ShowDetailsActivity.
 */
package com.norbetro.artistapp.i149833;

import static com.norbetro.artistapp.i149833.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.norbetro.artistapp.i149833.activities.MapShowsActivity;
import com.norbetro.artistapp.i149833.activities.PastShowsActivity;
import com.norbetro.artistapp.i149833.activities.ShowDetailsActivity;
import com.norbetro.artistapp.i149833.activities.ShowsActivity;
import com.norbetro.artistapp.i149833.activities.UpcomingShowsActivity;
import com.norbetro.artistapp.i149833.models.ShowList;
import com.norbetro.artistapp.i149833.views.ShowOverlayItem;
import com.norbetro.artistapp.i149833.views.UpcomingShowsOverlay;
import com.roobit.restkit.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Shows screen: the upcoming and past lists, the map of upcoming shows and a show's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowsTest {
	ShowsActivity shows;

	<T extends Activity> T openTab(Class<T> type, String tag) {
		// Connects only when the application has no mobile connection, so a second openTab in the
		// same test reuses the first one's connection.
		if (!NorbeTroApplication.getInstance().hasMobileConnection()) {
			AppTestSupport.connect();
		}
		return AppTestSupport.openTab(ShowsActivity.class, tag, type).get();
	}

	<T extends ListActivity> T openList(Class<T> type, String tag) {
		final T list = openTab(type, tag);
		// Waits until the adapter is set, so listed() and row reads see the shows.
		await(() -> list.getListAdapter() != null);
		return list;
	}

	static List<ShowList.Show> listed(ListActivity list) {
		List<ShowList.Show> shows = new ArrayList<ShowList.Show>();
		// Reads every item through the adapter, including rows not on screen.
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			shows.add((ShowList.Show) list.getListAdapter().getItem(i));
		}
		return shows;
	}

	/** Upcoming shows come after now, soonest first; past ones before now, latest first */
	static void assertTimes(List<ShowList.Show> shows, boolean upcoming) {
		// Null for the first show, which is only compared with now.
		Date previous = null;
		for (ShowList.Show show : shows) {
			// Upcoming shows must be after now and past ones not after it; a show exactly at now
			// counts as past.
			assertEquals(upcoming, show.getShowTimeDate().after(new Date()));
			if (previous != null) {
				// Upcoming shows must each come after the one before, soonest first; past shows
				// must not, so latest first. Two shows at the same time pass the past check but
				// fail the upcoming one.
				assertEquals(upcoming, show.getShowTimeDate().after(previous));
			}
			previous = show.getShowTimeDate();
		}
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void upcomingAndPastTabsListEveryShowByItsTime() {
		UpcomingShowsActivity upcomingList = openList(UpcomingShowsActivity.class, "upcoming_tab");
		List<ShowList.Show> upcoming = listed(upcomingList);
		List<ShowList.Show> past = listed(openList(PastShowsActivity.class, "past_tab"));

		// The two tabs together hold as many shows as the server's full list.
		assertEquals(AppTestSupport.server().data().get("shows").size(), upcoming.size() + past.size());
		assertTimes(upcoming, true);
		assertTimes(past, false);
		// Builds row 0 with no recycled view, to read what the adapter puts into it.
		View row = upcomingList.getListAdapter().getView(0, null, upcomingList.getListView());
		assertEquals(upcoming.get(0).getVenue().getName(), text(row, R.id.show_venue));
		assertFalse(text(row, R.id.show_date).isEmpty());
	}

	@Test
	public void mapMarksLocatedUpcomingShowsAndABalloonTapOpensTheShow() {
		List<ShowList.Show> upcoming = listed(openList(UpcomingShowsActivity.class, "upcoming_tab"));
		MapShowsActivity mapShows = openTab(MapShowsActivity.class, "map_tab");
		MapView map = (MapView) mapShows.findViewById(R.id.map_view);
		UpcomingShowsOverlay overlay = (UpcomingShowsOverlay) map.getOverlays().get(0);

		// The bounds start at the opposite extremes, so the first located show sets all four.
		int located = 0, minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (ShowList.Show show : upcoming) {
			if (show.hasLocation()) {
				GeoPoint point = show.getLocation();
				located++;
				minLat = Math.min(minLat, point.getLatitudeE6());
				maxLat = Math.max(maxLat, point.getLatitudeE6());
				minLon = Math.min(minLon, point.getLongitudeE6());
				maxLon = Math.max(maxLon, point.getLongitudeE6());
			}
		}
		// Only shows with a location get a marker.
		assertEquals(located, overlay.size());
		// The map centers on the middle of the bounding box and its latitude span is the box's
		// height: latitudes 40000000 and 42000000 give a center of 41000000 and a span of 2000000,
		// with integer division.
		assertEquals(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2), map.getMapCenter());
		assertEquals(maxLat - minLat, map.getLatitudeSpan());

		ShowOverlayItem item = overlay.getItem(0);
		// Tapping the item's point opens its balloon inside the map view; tapping the balloon
		// starts ShowDetailsActivity with the show as the serializable extra "show", compared by
		// id.
		overlay.onTap(item.getPoint(), map);
		View balloon = map.findViewById(R.id.balloon_main_layout);
		assertEquals(item.getShow().getVenue().getName(), text(balloon, R.id.balloon_item_title));
		balloon.performClick();
		Intent details = shadowOf(mapShows).getNextStartedActivity();
		assertEquals(ShowDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(item.getShow().getId(), ((ShowList.Show) details.getSerializableExtra("show")).getId());
	}

	/** A show that has passed meanwhile is left out: the one left is zoomed in on */
	@Test
	public void mapZoomsInOnASingleUpcomingShow() throws Exception {
		// One show in 2001 and one in 2099, both at this venue; the 2001 one has passed, so one
		// located show is left.
		String venue = ", \"venue\": {\"name\": \"Hall\", \"latitude\": 40.5, \"longitude\": -73.25}}";
		NorbeTroApplication.getInstance().setUpcomingShowList(RestClient.getObjectMapper().readValue(
				"{\"results\": [{\"id\": 8, \"show_time\": \"2001-01-09T20:00:00.000+0000\"" + venue
				+ ", {\"id\": 9, \"show_time\": \"2099-01-09T20:00:00.000+0000\"" + venue + "]}", ShowList.class));
		// Built without the tab host, the map relies on the list just set on the application.
		MapView map = (MapView) Robolectric.buildActivity(MapShowsActivity.class).setup().get().findViewById(R.id.map_view);
		// With one marker the box has no size, so the map zooms to level 15 on it; the venue's
		// 40.5 and -73.25 degrees become E6 values 40500000 and -73250000.
		assertEquals(15, map.getZoomLevel());
		assertEquals(new GeoPoint(40500000, -73250000), map.getMapCenter());
	}

	@Test
	public void aTappedRowOpensTheShowsDetails() {
		PastShowsActivity past = openList(PastShowsActivity.class, "past_tab");
		ShowList.Show show = (ShowList.Show) past.getListAdapter().getItem(0);
		// Clicking row 0 starts details with an intent, which is then used to build
		// ShowDetailsActivity.
		past.getListView().performItemClick(null, 0, 0);
		Intent intent = shadowOf(past).getNextStartedActivity();
		ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();

		View window = details.getWindow().getDecorView();
		assertEquals(show.getVenue().getName(), text(window, R.id.show_details_venue_field_text));
		// The address field joins the venue address, city and state with ", ".
		assertEquals(show.getVenue().getAddress() + ", " + show.getCity() + ", " + show.getState(),
				text(window, R.id.show_details_address_field_text));
		// The tickets button is shown only for a show with a ticket URL.
		assertEquals(show.hasTicketUrl() ? View.VISIBLE : View.GONE,
				details.findViewById(R.id.show_details_tickets_button).getVisibility());
		details.findViewById(R.id.show_details_directions_button).performClick();
		Intent directions = shadowOf(details).getNextStartedActivity();
		// Directions open a geo: URI with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("geo", directions.getData().getScheme());
	}

	@Test
	public void ordinalSuffixes() {
		// Covers the teens, where 11, 12 and 13 take "th", and 111, which ends in 1 but still
		// takes "th".
		int[] days = { 1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 111 };
		String[] suffixes = { "st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd", "th" };
		for (int i = 0; i < days.length; i++) {
			assertEquals(days[i] + suffixes[i], days[i] + ShowOverlayItem.getOrdinalFor(days[i]));
		}
	}
}
