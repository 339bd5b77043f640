package com.norbetro.artistapp.i149833.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.services.AudioPlayer;
import com.norbetro.artistapp.i149833.services.ReverbMusicService;
import com.norbetro.artistapp.i149833.views.MusicPlayer;

import twitter4j.Twitter;

public class ActivityHelper {
	private static final String TAG = "ActivityHelper";

	private static final String AUTOPLAY_CHECKED_PREFERENCE = "autoplay_checked";

	// static so that only the first play, on whatever screen, opens the music player
	private static boolean isFirstAudioPlay = true;

	private final Activity activity;

	private final TitlebarHelper titlebarHelper;

	private ActivityHelper(Activity activity) {
		this.activity = activity;
		this.titlebarHelper = new TitlebarHelper(activity);
	}

	/**
	 * Called from field initialisers, before the activity's onCreate: keeps the activity
	 * and looks up its views and application only when asked.
	 */
	public static ActivityHelper getInstance(Activity activity) {
		return new ActivityHelper(activity);
	}

	/**
	 * Shows the title bar's music note, which opens the music player.
	 */
	public void enableAudioActivator() {
		getMusicPlayer().setButtonEnabled();
	}

	/**
	 * Shows the player's current song, progress and state in the music player.
	 */
	public void syncMusicPlayerView(ReverbMusicService service) {
		if (service.isReady()) {
			AudioPlayer audioPlayer = service.getAudioPlayer();
			MusicPlayer player = getMusicPlayer();
			player.setSong(audioPlayer.getCurrentSong());
			player.updateProgress(audioPlayer.getProgressSeconds(), audioPlayer.getDurationSeconds());
			player.setPlaying(audioPlayer.isPlaying());
		}
	}

	/**
	 * The first time music is ready with autoplay on, tells so and offers to turn it off.
	 */
	public void checkForFirstAudioPlay(ReverbMusicService service) {
		final AudioPlayer audioPlayer = service.getAudioPlayer();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (audioPlayer.isAutoplayEnabled() && !prefs.getBoolean(AUTOPLAY_CHECKED_PREFERENCE, false)) {
			prefs.edit().putBoolean(AUTOPLAY_CHECKED_PREFERENCE, true).commit();
			new AlertDialog.Builder(activity)
				.setMessage(R.string.autoplay_is_on)
				.setPositiveButton(R.string.turn_off, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						audioPlayer.setAutoplayEnabled(false);
					}
				})
				.setNegativeButton(R.string.leave_on, null)
				.show();
		}
	}

	/**
	 * The first song played, on whatever screen, opens the music player.
	 */
	public void openMusicPlayerIfFirstAudioPlay() {
		if (isFirstAudioPlay) {
			isFirstAudioPlay = false;
			MusicPlayer player = getMusicPlayer();
			if (player.getVisibility() != View.VISIBLE) {
				player.animateOpen();
			}
		}
	}

	/**
	 * Shows a player event in the music player.
	 */
	public void handlePlayerEvent(ReverbMusicService service, Intent intent) {
		AudioPlayer.MusicActionEvent event = AudioPlayer.MusicActionEvent.values()[intent.getIntExtra("event", AudioPlayer.MusicActionEvent.UNDEFINED_EVENT.ordinal())];
		MusicPlayer player = getMusicPlayer();

		switch (event) {
			case SONG_READY_EVENT:
			case SONG_PREPARING_EVENT:
				boolean preparing = (event == AudioPlayer.MusicActionEvent.SONG_PREPARING_EVENT);
				player.setSongTitle(intent.getStringExtra("title"));
				player.updateProgress(intent.getLongExtra("progress", 0), intent.getLongExtra("duration", 0));
				player.showProgress(preparing);
				player.setPlaying(preparing);
				break;

			case SONG_PLAYING_EVENT:
				player.showProgress(false);
				player.setPlaying(true);
				break;

			case SONG_PAUSED_EVENT:
			case SONG_ENDED_EVENT:
				player.showProgress(false);
				player.setPlaying(false);
				break;

			case UPDATE_PROGRESS_EVENT:
				long progress = intent.getLongExtra("progress", 0);
				if (intent.hasExtra("duration")) {
					player.updateProgress(progress, intent.getLongExtra("duration", 0));
				} else {
					player.updateProgress(progress);
				}
				break;
		}
	}

	/**
	 * Sends a media button press to the music service.
	 */
	public void broadcastKeyCode(int keyCode) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setPackage(activity.getPackageName());
		intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.sendBroadcast(intent);
	}

	public MusicPlayer getMusicPlayer() {
		return titlebarHelper.getMusicPlayer();
	}

	public void setArtistTitlebar(String title) {
		titlebarHelper.setArtistTitlebar(title);
	}

	/**
	 * Dismisses a dialog of the activity, if it was ever shown.
	 */
	public void dismissDialog(int id) {
		try {
			activity.dismissDialog(id);
		} catch (IllegalArgumentException e) {
			Log.v(TAG, "No dialog " + id + " to dismiss");
		}
	}

	public Dialog createProgressDialog(int titleId, int messageId) {
		return getApplication().createProgressDialog(activity, titleId, messageId);
	}

	public Dialog createUncancelableProgressDialog(int titleId, int messageId) {
		Dialog dialog = createProgressDialog(titleId, messageId);
		dialog.setCancelable(false);
		return dialog;
	}

	public NorbeTroApplication getApplication() {
		return (NorbeTroApplication) activity.getApplication();
	}

	public String getArtistId() {
		return getApplication().getArtistId();
	}

	public Twitter getTwitter() {
		return getApplication().getTwitter();
	}

	public boolean isTwitterAuthorized() {
		return getApplication().isTwitterAuthorized();
	}
}
