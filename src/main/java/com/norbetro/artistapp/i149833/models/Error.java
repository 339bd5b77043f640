/*
 * Holds an error's type and message, filled by Jackson from the matching JSON keys and exposed
 * only through getters.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class Error {

	@JsonProperty("type")
	private String type;

	@JsonProperty("message")
	private String message;

	public String getType() {
		return this.type;
	}

	public String getMessage() {
		return this.message;
	}

}
