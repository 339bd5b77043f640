/*
 * Models a list of shows read by Jackson from a results array. Each show has a time, a ticket URL
 * and a venue, and each venue has an address and optional coordinates. The has- methods guard the
 * getters that would fail on missing data, and getUpcomingShows filters a list and sorts it by
 * time.
 */
package com.norbetro.artistapp.i149833.models;

import com.google.android.maps.GeoPoint;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ShowList {

	public static class Venue implements Serializable {

		private static final long serialVersionUID = 1L;

		@JsonProperty("name")
		private String name;

		@JsonProperty("address")
		private String address;

		@JsonProperty("city")
		private String city;

		@JsonProperty("state")
		private String state;

		/**
		 * These are boxed Doubles, so missing coordinates stay null; hasLocation checks both of
		 * them.
		 */
		@JsonProperty("latitude")
		private Double latitude;

		@JsonProperty("longitude")
		private Double longitude;

		public String getName() {
			return this.name;
		}

		public String getAddress() {
			return this.address;
		}

		public String getCity() {
			return this.city;
		}

		public String getState() {
			return this.state;
		}

		public Double getLatitude() {
			return this.latitude;
		}

		public Double getLongitude() {
			return this.longitude;
		}

	}

	public static class Show implements Serializable {

		private static final long serialVersionUID = 1L;

		@JsonProperty("id")
		private int id;

		@JsonProperty("show_time")
		private Date showTime;

		@JsonProperty("ticket_url")
		private String ticketUrl;

		@JsonProperty("venue")
		private Venue venue;

		public int getId() {
			return this.id;
		}

		public Date getShowTimeDate() {
			return this.showTime;
		}

		public boolean hasShowTime() {
			return this.showTime != null;
		}

		public String getShowTime(SimpleDateFormat format) {
			return format.format(this.showTime);
		}

		public String getTicketUrl() {
			return this.ticketUrl;
		}

		/**
		 * Guava's isNullOrEmpty treats both null and "" as having no ticket URL.
		 */
		public boolean hasTicketUrl() {
			return !Strings.isNullOrEmpty(this.ticketUrl);
		}

		public Venue getVenue() {
			return this.venue;
		}

		/**
		 * Requires a venue; only the venue's city is tested for null or empty.
		 */
		public boolean hasCity() {
			return !Strings.isNullOrEmpty(this.venue.getCity());
		}

		public String getCity() {
			return this.venue.getCity();
		}

		public String getState() {
			return this.venue.getState();
		}

		public boolean hasLocation() {
			return this.venue.getLatitude() != null && this.venue.getLongitude() != null;
		}

		/**
		 * Converts degrees to the integer microdegrees that GeoPoint takes, so a latitude of
		 * 40.7128 becomes 40712800, and the cast truncates toward zero. Call this only when
		 * hasLocation is true, since unboxing a null throws.
		 */
		public GeoPoint getLocation() {
			return new GeoPoint((int) (this.venue.getLatitude() * 1E6), (int) (this.venue.getLongitude() * 1E6));
		}

	}

	@JsonProperty("results")
	private ArrayList<Show> shows;

	public List<Show> getShows() {
		return this.shows;
	}

	/**
	 * @return the shows that have not yet passed, soonest first
	 */
	public static List<Show> getUpcomingShows(List<Show> shows) {
		// now is read once, so every show is compared with the same instant. A show at exactly now
		// counts as upcoming, because before() is false for equal times.
		Date now = new Date();
		List<Show> upcoming = new ArrayList<Show>();
		for (Show show : shows) {
			// Shows without a time are dropped, which also keeps null dates out of the sort below.
			if (show.hasShowTime() && !show.getShowTimeDate().before(now)) {
				upcoming.add(show);
			}
		}
		// Sorts in ascending time order. Collections.sort is stable, so shows with equal times
		// keep their input order.
		Collections.sort(upcoming, new Comparator<Show>() {
			public int compare(Show lhs, Show rhs) {
				return lhs.getShowTimeDate().compareTo(rhs.getShowTimeDate());
			}
		});
		return upcoming;
	}

}
