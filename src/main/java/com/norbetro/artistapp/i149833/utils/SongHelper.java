package com.norbetro.artistapp.i149833.utils;

import android.net.Uri;

import com.norbetro.artistapp.i149833.models.FileToken;
import com.norbetro.artistapp.i149833.models.SongList;

/**
 * Builds the url a song's file is streamed from.
 */
public class SongHelper {

	/*
	 * The song's url, with the file token's keys as query parameters
	 */
	public String createSongUrl(SongList.Song song, FileToken token) {
		return Uri.parse(song.getUrl()).buildUpon()
				.appendQueryParameter("rk", token.randomToken)
				.appendQueryParameter("tk", token.timeToken)
				.build().toString();
	}
}
