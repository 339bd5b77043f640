/*
 * Holds a set of photos read by Jackson from a results array, each photo with an id, thumbnail and
 * full image URLs, and a caption. Both classes are Serializable with a fixed version id.
 */
package com.norbetro.artistapp.i149833.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Photoset implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Photo implements Serializable {

		private static final long serialVersionUID = 1L;

		@JsonProperty("id")
		private int id;

		@JsonProperty("thumbnail_url")
		private String thumbnailUrl;

		@JsonProperty("image_url")
		private String imageUrl;

		@JsonProperty("caption")
		private String caption;

		public int getId() {
			return this.id;
		}

		public String getThumbnailUrl() {
			return this.thumbnailUrl;
		}

		public String getImageUrl() {
			return this.imageUrl;
		}

		public String getCaption() {
			return this.caption;
		}

	}

	@JsonProperty("results")
	private ArrayList<Photo> photos;

	public List<Photo> getPhotos() {
		return this.photos;
	}

	/**
	 * Builds a new list in the photos' order, one entry per photo, so a null thumbnail URL stays
	 * as a null entry. Requires the results array to have been present.
	 */
	public ArrayList<String> getThumbnailUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		for (Photo photo : this.photos) {
			urls.add(photo.getThumbnailUrl());
		}
		return urls;
	}

}
