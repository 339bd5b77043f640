/*
 * Builds the name, source, picture and caption of a Facebook post about one of the artist's links.
 * They come from the artist data given at construction and from the widget URL stored in
 * FacebookApi.
 */
package com.norbetro.artistapp.i149833.utils;

import com.norbetro.artistapp.i149833.api.FacebookApi;
import com.norbetro.artistapp.i149833.models.ArtistData;
import com.norbetro.artistapp.i149833.models.Links;

/**
 * Gives the parts of a Facebook post about one of the artist's links
 */
public class FacebookHelper {
	
	private ArtistData artistData;
	
	public FacebookHelper(ArtistData artistData) {
		this.artistData = artistData;
	}
	
	public String getFacebookName(Links.Link link) {
		// For example, an artist named "Band" and a link whose website is "Site" give "Band on
		// Site".
		return artistData.getName() + " on " + link.getWebsite();
	}
	
	public String getFacebookSource() {
		return FacebookApi.getWidgetUrl();
	}
	
	public String getFacebookPicture() {
		return artistData.getImage();
	}
	
	public String getFacebookCaption(Links.Link link) {
		return link.getUrl();
	}
}
