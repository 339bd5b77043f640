/*
 * Holds a message, an audience and a delivery time bound from JSON. Jackson parses deliver_after
 * into a Date, and the fields are package-private with getters only.
 */
package com.norbetro.artistapp.i149833.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class Notification {

	@JsonProperty("message")
	String message;

	@JsonProperty("audience")
	String audience;

	@JsonProperty("deliver_after")
	Date date;

	public String getAudience() {
		return this.audience;
	}

	public Date getDate() {
		return this.date;
	}

	public String getMessage() {
		return this.message;
	}

}
