/*
 * Holds a Twitter username that Jackson binds from the username key.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class TwitterInfo {

	@JsonProperty("username")
	private String username;

	public String getUsername() {
		return this.username;
	}

}
