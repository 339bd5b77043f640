package com.norbetro.artistapp.i149833.utils;
// SKELETON
import com.norbetro.artistapp.i149833.models.FileToken;
import com.norbetro.artistapp.i149833.models.SongList;
public class SongHelper {
	public String createSongUrl(SongList.Song song, FileToken token) { return null; }
}
