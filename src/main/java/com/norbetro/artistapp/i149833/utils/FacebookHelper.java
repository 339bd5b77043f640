package com.norbetro.artistapp.i149833.utils;
// SKELETON
import com.norbetro.artistapp.i149833.models.Links;
public class FacebookHelper {
	public String getFacebookName(Links.Link link) { return null; }
	public String getFacebookSource() { return null; }
	public String getFacebookPicture() { return null; }
	public String getFacebookCaption(Links.Link link) { return null; }
}
