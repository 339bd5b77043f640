/*
 * Checked exception whose message quotes the song's name, for example "The song 'Intro' could not
 * be found." for a song named Intro.
 */
package com.norbetro.artistapp.i149833.exceptions;

import com.norbetro.artistapp.i149833.models.SongList;

public class SongNotFoundException extends Exception {
	private static final long serialVersionUID = 193395133136330795L;
	private String message;
	
	public SongNotFoundException(SongList.Song song) {
		this.message = "The song '" + song.getName() + "' could not be found.";
	}
	
	@Override
	public String getMessage() {
		return this.message;
	}
}
