/*
 * Builds the text of tweets that share a song, blog post, link, photo page or show, and handles
 * the Twitter login flow for the activity it wraps. Each share method assembles a localized
 * sentence naming the artist by Twitter handle (or by the app's artist name), appends a
 * promotional line with the app link, and passes the result through validTweet so it fits 140
 * characters. Login starts TwitterLoginActivity for a result under AUTHENTICATE_REQUEST, and the
 * caller reports the outcome with toastResultNotOK or showTwitterAuthenticationError. The screen
 * name is kept in the application's shared preferences.
 */
package com.norbetro.artistapp.i149833.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.activities.TwitterLoginActivity;
import com.norbetro.artistapp.i149833.models.BlogPost;
import com.norbetro.artistapp.i149833.models.ShowList;
import com.norbetro.artistapp.i149833.models.SongList;
import com.norbetro.artistapp.i149833.models.TwitterInfo;

import java.text.SimpleDateFormat;

public class TwitterHelper {
	/**
	 * Request code the caller must match in onActivityResult to recognize the login result.
	 */
	public static final int AUTHENTICATE_REQUEST = 100;
	private static final String SCREEN_NAME_PREF = "TwitterScreenName";
	/**
	 * Used for string resources, the application object, toasts and dialogs, so it must be a live
	 * activity.
	 */
	private Activity activity;
	
	public TwitterHelper(Activity activity) {
		this.activity = activity;
	}

	public void beginTwitterAuthentication() {
		activity.startActivityForResult(new Intent(activity, TwitterLoginActivity.class), AUTHENTICATE_REQUEST);
	}

	public String getShareText(SongList.Song song, String url, String appUrl) {
		String tweet = new StringBuilder(activity.getString(R.string.listen_to))
				.append(" '").append(song.getName()).append("' ")
				.append(activity.getString(R.string.from)).append(" ").append(getTwitterHandleOrArtistName()).append(" ")
				.append(url).append(". ")
				.append(getFreeAppText(appUrl)).toString();
		// Shared ending of every share method: clip the assembled text to the tweet limit.
		return validTweet(tweet);
	}
	
	public String getShareText(BlogPost post, String url, String appUrl) {
		String tweet = new StringBuilder(activity.getString(R.string.check_out_blog_posts_from)).append(" ")
				.append(getTwitterHandleOrArtistName()).append(" ")
				.append(url).append(". ")
				.append(getFreeAppText(appUrl)).toString();
		return validTweet(tweet);
	}
	
	public String getLinkShareText(String linkName, String linkUrl, String appUrl) {
		String tweet = new StringBuilder(activity.getString(R.string.check_out)).append(" ")
				.append(getTwitterHandleOrArtistName()).append(" on ")
				.append(linkName).append(" ").append(linkUrl).append(". ")
				.append(getFreeAppText(appUrl)).toString();
		return validTweet(tweet);
	}
	
	public String getPhotoShareText(String photosUrl, String appUrl) {
		String tweet = new StringBuilder(activity.getString(R.string.check_out_photos_from)).append(" ")
				.append(getTwitterHandleOrArtistName()).append(" ")
				.append(photosUrl).append(". ")
				.append(getFreeAppText(appUrl)).toString();
		return validTweet(tweet);
	}

	public String getShowShareText(ShowList.Show show, String showUrl, String appUrl) {
		StringBuilder sb = new StringBuilder(activity.getString(R.string.check_out)).append(" ")
				.append(getTwitterHandleOrArtistName())
				.append(" live ");
		// Without a show time the date phrase is dropped, giving "... live <url>. ...".
		if (show.hasShowTime()) {
			// Default-locale month abbreviation and two-digit day, e.g. "Mar 05", giving "... live
			// on Mar 05 <url>. ...".
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
			sb.append("on ").append(show.getShowTime(sdf)).append(" ");
		}
		String tweet  = sb.append(showUrl).append(". ")
			.append(getFreeAppText(appUrl)).toString();
		return validTweet(tweet);
	}

	public String getTwitterHandleOrArtistName() {
		NorbeTroApplication app = (NorbeTroApplication) activity.getApplication();
		TwitterInfo twitter = app.getMobileApplication().getPageObject().getTwitterInfo();
		// A username "band" yields "@band"; a missing TwitterInfo or empty username falls back to
		// the artist-name string.
		return hasTwitterHandle(twitter)
			?  String.format("@%1$s", twitter.getUsername())
			: activity.getString(R.string.artist_name);
	}

	public String getScreenName() {
		NorbeTroApplication app = (NorbeTroApplication) activity.getApplication();
		// Returns "" when cacheScreenName was never called.
		return app.getApplicationPreferences().getString(SCREEN_NAME_PREF, "");
	}

	public void cacheScreenName(String screenName) {
		NorbeTroApplication app = (NorbeTroApplication) activity.getApplication();
		SharedPreferences prefs = app.getApplicationPreferences();
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(SCREEN_NAME_PREF, screenName);
		// commit writes synchronously, so a following getScreenName sees the new value.
		edit.commit();
	}

	private boolean hasTwitterHandle(TwitterInfo twitter) {
		return twitter != null && !Strings.isNullOrEmpty(twitter.getUsername());
	}
	
	private String getFreeAppText(String appUrl)
	{
		return new StringBuilder(activity.getString(R.string.free_app_powered_by)).append(" ").append(appUrl).toString();
	}

	public void toastResultNotOK(int resultCode) {
		// Any code other than RESULT_CANCELED counts as a failure.
		int messageId = resultCode == Activity.RESULT_CANCELED
			? R.string.twitter_authentication_cancelled
			: R.string.twitter_authentication_failed;
		Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
	}

	private String validTweet(String tweet) {
		// Text over 140 characters keeps its first 137 and gains "...", for exactly 140; shorter
		// text is returned unchanged.
		if (tweet.length() > 140){
			tweet = tweet.substring(0,137)+"...";
		}
		return tweet;
	}

	public void showTwitterAuthenticationError(Intent data) {
		// With no result intent a generic message is used; otherwise the message comes from the
		// "errorString" extra.
		String msg = data !=null
			? data.getStringExtra("errorString")
			: getGenericError();

		// The dialog appears only when a non-empty message was found.
		if (!Strings.isNullOrEmpty(msg)) {
			new AlertDialog.Builder(activity)
		    	.setTitle(R.string.twitter_authentication_failed)
		    	.setMessage(msg)
		    	.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
		    	}).show();
		}
	}

	private String getGenericError() {
		return activity.getString(R.string.totally_unexpected);
	}
}
