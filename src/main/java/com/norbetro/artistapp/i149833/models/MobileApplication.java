/*
 * Holds the mobile application record read by Jackson: its id, its url and a page object. The page
 * object carries its own id, its name and optional Twitter info.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class MobileApplication {

	public static class PageObject {

		@JsonProperty("id")
		private int id;

		@JsonProperty("name")
		private String name;

		@JsonProperty("twitter_info")
		private TwitterInfo twitterInfo;

		public int getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		public TwitterInfo getTwitterInfo() {
			return this.twitterInfo;
		}

	}

	@JsonProperty("id")
	private int id;

	@JsonProperty("url")
	private String url;

	@JsonProperty("page_object")
	private PageObject pageObject;

	public int getId() {
		return this.id;
	}

	public String getUrl() {
		return this.url;
	}

	public PageObject getPageObject() {
		return this.pageObject;
	}

	/**
	 * Needs a page object to be present. A missing twitter_info gives a null username rather than
	 * an exception.
	 */
	public String getTwitterUsername() {
		TwitterInfo twitterInfo = getPageObject().getTwitterInfo();
		return twitterInfo == null ? null : twitterInfo.getUsername();
	}

}
