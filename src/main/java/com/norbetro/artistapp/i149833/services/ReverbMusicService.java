/*
 * Owns one AudioPlayer for its lifetime and routes media button broadcasts to it. Activities bind
 * to get the service through LocalBinder, call setPlaylist to load songs and read the player back.
 * setPlaylist also starts the service, so it keeps running after all clients unbind, until it is
 * stopped. onCreate creates the player and registers the receiver, and onDestroy undoes both in
 * reverse order.
 */
package com.norbetro.artistapp.i149833.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.norbetro.artistapp.i149833.models.SongList.Song;

import java.util.List;

/**
 * Plays the artist's songs for every screen: activities bind to it, and
 * control it with media button broadcasts.
 */
public class ReverbMusicService extends Service {

	private static final String TAG = "ReverbMusicService";

	public class LocalBinder extends Binder {
		public ReverbMusicService getService() {
			return ReverbMusicService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	private AudioPlayer audioPlayer;

	private BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			KeyEvent event = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key-down events act, so a press and its release do not trigger twice. Presses
			// that arrive before the player is ready are ignored.
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN
					|| !audioPlayer.isReady()) {
				return;
			}
			Log.v(TAG, "Media button: " + event.getKeyCode());

			// Key codes other than these three match no case and are ignored.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				audioPlayer.hintPlayOrPause();
				audioPlayer.playOrPause();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				audioPlayer.hintNextSong();
				audioPlayer.playRequest();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				audioPlayer.hintPrevSong();
				audioPlayer.playRequest();
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		audioPlayer = new AudioPlayer(this);
		registerReceiver(mediaButtonReceiver, new IntentFilter(
				Intent.ACTION_MEDIA_BUTTON));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered before the player is released, so no later broadcast
		// reaches a released player.
		unregisterReceiver(mediaButtonReceiver);
		audioPlayer.release();
		super.onDestroy();
	}

	public boolean isReady() {
		return audioPlayer.isReady();
	}

	public void setPlaylist(List<Song> songs) {
		// Keep running once there is music, when screens unbind between them
		startService(new Intent(this, ReverbMusicService.class));
		audioPlayer.setPlaylist(songs);
	}

	public AudioPlayer getAudioPlayer() {
		return audioPlayer;
	}
}
