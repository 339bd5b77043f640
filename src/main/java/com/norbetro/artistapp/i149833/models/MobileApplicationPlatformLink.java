/*
 * Links a platform record to a device and records whether push is enabled, all bound by Jackson
 * from nested JSON objects.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class MobileApplicationPlatformLink {

	/**
	 * Minimal device view that carries only its numeric id.
	 */
	public static class MobileDevice {

		@JsonProperty("id")
		private int id;

		public int getId() {
			return this.id;
		}

	}

	@JsonProperty("id")
	private int id;

	@JsonProperty("mobile_application_platform")
	private MobileApplicationPlatform mobileApplicationPlatform;

	@JsonProperty("mobile_device")
	private MobileDevice mobileDevice;

	/**
	 * Primitive, so a missing push_enabled key leaves it false rather than null.
	 */
	@JsonProperty("push_enabled")
	private boolean pushEnabled;

	public int getId() {
		return this.id;
	}

	public MobileApplicationPlatform getMobileApplicationPlatform() {
		return this.mobileApplicationPlatform;
	}

	public MobileDevice getMobileDevice() {
		return this.mobileDevice;
	}

	public boolean isPushEnabled() {
		return this.pushEnabled;
	}

}
