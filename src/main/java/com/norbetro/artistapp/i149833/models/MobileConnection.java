/*
 * Models the response that opens a mobile connection, as read by Jackson: the session id, widget
 * URL, mobile session and the server's content counts. Its convenience getters walk the nested
 * session to reach the application, the device id and the link id, and they turn the show counts
 * into yes-or-no flags.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class MobileConnection {

	public static class Server {

		@JsonProperty("content")
		private Content content;

		public Content getContent() {
			return this.content;
		}

	}

	public static class Content {

		@JsonProperty("shows")
		private int shows;

		@JsonProperty("upcoming_shows")
		private int upcomingShows;

		@JsonProperty("notifications")
		private int notifications;

		public int getShows() {
			return this.shows;
		}

		public int getUpcomingShows() {
			return this.upcomingShows;
		}

		public int getNotifications() {
			return this.notifications;
		}

	}

	@JsonProperty("session_id")
	private String sessionId;

	@JsonProperty("widget_url")
	private String widgetUrl;

	@JsonProperty("mobile_session")
	private MobileSession mobileSession;

	@JsonProperty("server")
	private Server server;

	public String getSessionId() {
		return this.sessionId;
	}

	public String getWidgetUrl() {
		return this.widgetUrl;
	}

	public MobileSession getMobileSession() {
		return this.mobileSession;
	}

	public Server getServer() {
		return this.server;
	}

	/**
	 * Every step of this chain must be present; any missing link throws NullPointerException.
	 */
	public MobileApplication getMobileApplication() {
		return getMobileSession().getMobileApplicationPlatformLink().getMobileApplicationPlatform().getMobileApplication();
	}

	public int getMobileDeviceId() {
		return getMobileSession().getMobileApplicationPlatformLink().getMobileDevice().getId();
	}

	public int getMobileApplicationLink() {
		return getMobileSession().getMobileApplicationPlatformLink().getId();
	}

	/**
	 * Any positive count gives true. A count of zero gives false, and so does a missing shows key,
	 * which leaves the int at 0.
	 */
	public boolean hasShows() {
		return getServer().getContent().getShows() > 0;
	}

	public boolean hasUpcomingShows() {
		return getServer().getContent().getUpcomingShows() > 0;
	}

}
