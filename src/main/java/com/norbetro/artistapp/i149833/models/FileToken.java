/*
 * Pair of token strings that Jackson binds from the short JSON keys rk and tk.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class FileToken {

	@JsonProperty("rk")
	public String randomToken;

	@JsonProperty("tk")
	public String timeToken;

}
