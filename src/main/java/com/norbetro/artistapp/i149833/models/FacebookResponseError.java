/*
 * Holds an error type and message bound by Jackson from the same-named JSON keys, with setters for
 * building one by hand and value equality over both fields.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class FacebookResponseError {

	@JsonProperty("type")
	private String type;

	@JsonProperty("message")
	private String message;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (null != obj) {
			if (obj instanceof FacebookResponseError) {
				FacebookResponseError facebookResponseError = (FacebookResponseError) obj;

				boolean typeEqual = false;

				// Handles the null case first, so getType().equals is called only when this.type
				// is set.
				if (null == this.type) {
					typeEqual = null == facebookResponseError.type;
				} else {
					typeEqual = getType().equals(facebookResponseError.getType());
				}

				boolean messageEqual = false;

				if (null == this.message) {
					messageEqual = null == facebookResponseError.message;
				} else {
					messageEqual = getMessage().equals(facebookResponseError.getMessage());
				}

				result = typeEqual && messageEqual;

			} else {
				result = super.equals(obj);
			}
		}

		return result;
	}

}
