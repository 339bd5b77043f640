package com.norbetro.artistapp.i149833.services;
// SKELETON
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
public class ReverbMusicService extends Service {
	public class LocalBinder extends Binder {
		public ReverbMusicService getService() { return ReverbMusicService.this; }
	}
	private final IBinder binder = new LocalBinder();
	@Override public IBinder onBind(Intent intent) { return binder; }
	public boolean isReady() { return false; }
	public void setPlaylist(java.util.List<com.norbetro.artistapp.i149833.models.SongList.Song> songs) { }
	public AudioPlayer getAudioPlayer() { return null; }
}
