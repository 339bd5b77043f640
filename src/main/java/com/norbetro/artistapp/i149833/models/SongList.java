/*
 * Holds a list of songs read by Jackson from a results array, each song with an id, name, length
 * and URL; getSongs returns that list.
 */
package com.norbetro.artistapp.i149833.models;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SongList {

	public static class Song {

		@JsonProperty("id")
		private int id;

		@JsonProperty("name")
		private String name;

		/**
		 * Stored as the JSON gives it, with no unit conversion; an absent length stays 0.
		 */
		@JsonProperty("length")
		private int length;

		@JsonProperty("url")
		private String url;

		public int getId() {
			return this.id;
		}

		public String getName() {
			return this.name;
		}

		public int getLength() {
			return this.length;
		}

		public String getUrl() {
			return this.url;
		}

	}

	@JsonProperty("results")
	private ArrayList<Song> songs;

	public List<Song> getSongs() {
		return this.songs;
	}

}
