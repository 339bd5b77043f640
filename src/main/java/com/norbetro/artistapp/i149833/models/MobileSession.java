/*
 * Session record that pairs a long id with the platform link it belongs to.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class MobileSession {

	@JsonProperty("id")
	private long id;

	@JsonProperty("mobile_application_platform_link")
	private MobileApplicationPlatformLink mobileApplicationPlatformLink;

	public long getId() {
		return this.id;
	}

	public MobileApplicationPlatformLink getMobileApplicationPlatformLink() {
		return this.mobileApplicationPlatformLink;
	}

	/**
	 * Reads the flag through the nested link, so a session bound without
	 * mobile_application_platform_link throws NullPointerException here.
	 */
	public boolean isPushEnabled() {
		return this.mobileApplicationPlatformLink.isPushEnabled();
	}

}
