/*
 * Holds a set of videos read by Jackson from a results array, each video with an id, name, URL,
 * thumbnail URL and duration. getVideos returns the backing list itself, so changes to it show in
 * this set.
 */
package com.norbetro.artistapp.i149833.models;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Videoset {

	public static class Video {

		@JsonProperty("id")
		private int id;

		@JsonProperty("name")
		private String name;

		@JsonProperty("url")
		private String url;

		@JsonProperty("thumbnail_url")
		private String thumbnailUrl;

		/**
		 * An absent duration defaults to 0.
		 */
		@JsonProperty("duration")
		private int duration;

		public int getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		public String getUrl() {
			return this.url;
		}

		public String getThumbnailUrl() {
			return this.thumbnailUrl;
		}

		public int getDuration() {
			return this.duration;
		}

	}

	@JsonProperty("results")
	private ArrayList<Video> videos;

	public List<Video> getVideos() {
		return this.videos;
	}

}
