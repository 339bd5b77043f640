/*
 * Reads a JSON results array into Link entries, each holding an id, a site name and a URL, and
 * maps site names to drawable icon resources. Each Link implements FacebookShareable. It hands
 * name, caption, source and picture to a FacebookHelper and supplies its own URL as the link. The
 * icon table is a static map, filled once when the class loads and read by getLinkImageResource.
 */
package com.norbetro.artistapp.i149833.models;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.models.interfaces.FacebookShareable;
import com.norbetro.artistapp.i149833.utils.FacebookHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class Links {

	@JsonProperty("results")
	private ArrayList<Link> links;

	public static class Link implements FacebookShareable {

		@JsonProperty("id")
		private int id;

		@JsonProperty("website")
		private String website;

		@JsonProperty("url")
		private String url;

		public int getId() {
			return this.id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getWebsite() {
			return this.website;
		}

		public void setWebsite(String website) {
			this.website = website;
		}

		public String getUrl() {
			return this.url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String getFacebookName(FacebookHelper facebookHelper) {
			// Passes itself to the helper so the name can depend on this entry's fields.
			return facebookHelper.getFacebookName(this);
		}

		@Override
		public String getFacebookLink(FacebookHelper facebookHelper) {
			// The shared link is the entry's own URL, not a helper-built value, so it is null when
			// the JSON had no url.
			return getUrl();
		}

		@Override
		public String getFacebookSource(FacebookHelper facebookHelper) {
			return facebookHelper.getFacebookSource();
		}

		@Override
		public String getFacebookPicture(FacebookHelper facebookHelper) {
			return facebookHelper.getFacebookPicture();
		}

		@Override
		public String getFacebookCaption(FacebookHelper facebookHelper) {
			return facebookHelper.getFacebookCaption(this);
		}

	}

	public List<Link> getLinks() {
		return this.links;
	}

	public Link getLinkAt(int index) {
		// Delegates to ArrayList.get, so an index outside 0..size-1 throws
		// IndexOutOfBoundsException, and a null list throws NullPointerException.
		return this.links.get(index);
	}

	/**
	 * Keys are lowercase site names. "homepage" and "artist website" share one icon.
	 */
	private static Map<String, Integer> map = new HashMap<String, Integer>();

	static {
		map.put("amazon", R.drawable.link_amazon);
		map.put("artist website", R.drawable.link_artistwebsite);
		map.put("emusic", R.drawable.link_emusic);
		map.put("facebook", R.drawable.link_facebook);
		map.put("flickr", R.drawable.link_flickr);
		map.put("foursquare", R.drawable.link_foursquare);
		map.put("gowalla", R.drawable.link_gowalla);
		map.put("homepage", R.drawable.link_artistwebsite);
		map.put("last.fm", R.drawable.link_lastfm);
		map.put("mog", R.drawable.link_mog);
		map.put("myspace", R.drawable.link_myspace);
		map.put("picasa", R.drawable.link_picasa);
		map.put("posterous", R.drawable.link_posterous);
		map.put("purevolume", R.drawable.link_purevolume);
		map.put("rdio", R.drawable.link_rdio);
		map.put("rhapsody", R.drawable.link_rhapsody);
		map.put("soundcloud", R.drawable.link_soundcloud);
		map.put("spotify", R.drawable.link_spotify);
		map.put("tumblr", R.drawable.link_tumblr);
		map.put("twitter", R.drawable.link_twitter);
		map.put("vimeo", R.drawable.link_vimeo);
		map.put("wordpress", R.drawable.link_wordpress);
		map.put("youtube", R.drawable.link_youtube);
	}

	public static int getLinkImageResource(String name) {
		// Lower-cases the name first, so "Last.FM" becomes "last.fm" and finds its icon. Any
		// unmapped name falls back to link_other, and a null name throws NullPointerException.
		Integer image = map.get(name.toLowerCase());
		return null != image ? image : R.drawable.link_other;
	}

}
