/*
 * Holds an artist's id, name, image and bio, which Jackson fills from the JSON keys of the same
 * names; it offers only getters.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class ArtistData {

	@JsonProperty("id")
	private int id;

	@JsonProperty("name")
	private String name;

	@JsonProperty("image")
	private String image;

	@JsonProperty("bio")
	private String bio;

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getImage() {
		return this.image;
	}

	public String getBio() {
		return this.bio;
	}

}
