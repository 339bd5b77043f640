/*
 * A map overlay item that carries one show, titled with its venue name and with a snippet showing
 * the date, ordinal day, time and location. The constructor builds both strings through static
 * helpers, since they must be ready before super is called, then keeps the show for getShow.
 */
package com.norbetro.artistapp.i149833.views;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.norbetro.artistapp.i149833.models.ShowList;

import java.text.SimpleDateFormat;

public class ShowOverlayItem extends OverlayItem {
	private ShowList.Show show;

	public ShowOverlayItem(GeoPoint point, ShowList.Show show) {
		super(point, getVenueName(show), getSnippet(show));
		this.show = show;
	}

	public ShowList.Show getShow() {
		return show;
	}

	/**
	 * For a show on the 3rd of March at 8:00 PM in City, ST this gives "Mar 3rd 8:00 PM - City,
	 * ST" in an English locale.
	 */
	private static String getSnippet(ShowList.Show show) {
		String day = show.getShowTime(new SimpleDateFormat("d"));
		return show.getShowTime(new SimpleDateFormat("MMM ")) 
				+ getOrdinalDay(day)
				+ show.getShowTime(new SimpleDateFormat(" h:mm aa"))
				+ " - "
				+ getVenueLocation(show);
	}

	private static String getOrdinalDay(String day) {
		return day + getOrdinalFor(Integer.parseInt(day));
	}

	public static String getOrdinalFor(int value) {
		String suffix;
		// 11 through 13 end in "th" despite their last digit, so 11 gives "th", 21 gives "st" and
		// 112 gives "th".
		int lastTwoDigits = value % 100;
		if (lastTwoDigits >= 10 && lastTwoDigits <= 20) {
			suffix = "th";
		} else {
			switch (value % 10) {
			case 1:
				suffix = "st";
				break;
			case 2:
				suffix = "nd";
				break;
			case 3:
				suffix = "rd";
				break;
			default:
				suffix = "th";
				break;
			}
		}
		return suffix;
	}

	private static String getVenueLocation(ShowList.Show show) {
		String location = "";
		// With a city the result is "City, State"; without one it is the state alone.
		if (show.hasCity()) {
			location += show.getCity();
			location += ", " + show.getState();
		} else {
			location += show.getState();
		}
		return location;
	}

	private static String getVenueName(ShowList.Show show) {
		return show.getVenue().getName();
	}
}
