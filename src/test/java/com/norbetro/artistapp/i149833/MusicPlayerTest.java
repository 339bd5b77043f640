/*
 * Drives the app's music service under Robolectric: each test starts the app through
 * AppTestSupport and binds to ReverbMusicService to reach its AudioPlayer. It then acts through
 * media-key broadcasts, panel clicks or audio-focus callbacks, and checks the player's state, the
 * panel's title and play icon, and what the server recorded. The @Before hook makes every
 * MediaPlayer report ten seconds of media and collects each MediaPlayer created. Tests must call
 * connect() before touching service or player, since both stay null until the binding callback
 * runs.
 */
package com.norbetro.artistapp.i149833;

import static com.norbetro.artistapp.i149833.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.activities.HomeActivity;
import com.norbetro.artistapp.i149833.services.AudioPlayer;
import com.norbetro.artistapp.i149833.services.ReverbMusicService;
import com.norbetro.artistapp.i149833.utils.TimeFormatter;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The music player: the artist's songs play in the panel of every screen, driven by media keys.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	/**
	 * Set, together with player, only inside the binding callback in connect(); null before that.
	 */
	ReverbMusicService service;
	AudioPlayer player;
	/**
	 * Read once per test instance; tests take index 0 as the first song played and the last index
	 * as what Previous wraps to from it.
	 */
	JsonNode songs = AppTestSupport.server().data().get("songs");
	/**
	 * Every MediaPlayer created during the test, in creation order; songsPlayInThePanel reads the
	 * last entry as the one for the song just started.
	 */
	List<MediaPlayer> mediaPlayers = new ArrayList<MediaPlayer>();

	@Before
	public void host() {
		// The host's part: every song URL is ten seconds of sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Registered before connect(), so a MediaPlayer the service creates while starting is
		// captured too.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> mediaPlayers.add(mediaPlayer));
	}

	/** Starts the app, and binds to the music service that the host gives its screens. */
	HomeActivity connect() {
		// AppTestSupport.connect() is awaited to a connected home screen before binding, so the
		// service is asked for only once the app is up.
		HomeActivity home = AppTestSupport.connect().get();
		// BIND_AUTO_CREATE creates the service if it isn't running; the callback stores the
		// service and its player.
		home.bindService(new Intent(home, ReverbMusicService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = ((ReverbMusicService.LocalBinder) binder).getService();
				player = service.getAudioPlayer();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Checks player != null first so the condition doesn't throw before the callback has run,
		// and returns only once the player reports ready.
		await(() -> player != null && player.isReady());
		return home;
	}

	String songName(int index) {
		return songs.get(index).get("name").getTextValue();
	}

	int playIcon(HomeActivity home) {
		// Reads which drawable resource the play control was given, through Robolectric's shadow,
		// so tests compare it with icon_music_play or icon_music_pause.
		return shadowOf(((ImageView) home.findViewById(R.id.play_control)).getDrawable()).getCreatedFromResId();
	}

	String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.song_title_text)).getText().toString();
	}

	@Test
	public void songsPlayInThePanelAndReportTheirProgress() {
		HomeActivity home = connect();
		await(() -> player.isPlaying());
		assertEquals(songName(0), title(home));
		assertEquals(R.drawable.icon_music_pause, playIcon(home));
		// The newest MediaPlayer holds the URI of the song just started.
		Uri played = shadowOf(mediaPlayers.get(mediaPlayers.size() - 1)).getSourceUri();
		// The query is cleared before comparing with the song's url, because the played URI also
		// carries rk and tk parameters, checked below only for presence.
		assertEquals(songs.get(0).get("url").getTextValue(), played.buildUpon().clearQuery().build().toString());
		assertNotNull(played.getQueryParameter("rk"));
		assertNotNull(played.getQueryParameter("tk"));

		// Advances the main looper's clock 6.5 seconds into the ten-second song, and waits until
		// the plays the server recorded for this song include both 10 and 50.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		int songId = songs.get(0).get("id").getIntValue();
		await(() -> AppTestSupport.server().plays.containsKey(songId)
				&& AppTestSupport.server().plays.get(songId).containsAll(List.of(10, 50)));
		// Compares through TimeFormatter rather than a fixed string, so the check holds whatever
		// exact progress the player has reached.
		assertEquals(TimeFormatter.getFormattedTime(player.getProgressSeconds()),
				((TextView) home.findViewById(R.id.current_time_mark_text)).getText().toString());

		// The play/pause key pauses the playing song and the icon flips back to play.
		home.getActivityHelper().broadcastKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		await(() -> !player.isPlaying());
		assertEquals(R.drawable.icon_music_play, playIcon(home));

		// The new title is awaited before the play click, and playback is awaited before checking
		// that song 1 is the current one.
		home.findViewById(R.id.next_song_control).performClick();
		await(() -> title(home).equals(songName(1)));
		home.findViewById(R.id.play_control).performClick();
		await(() -> player.isPlaying());
		assertEquals(songName(1), player.getCurrentSong().getName());
		assertEquals(R.drawable.icon_music_pause, playIcon(home));
	}

	@Test
	public void audioFocusPausesAndResumesOnlyAPlayingSong() {
		HomeActivity home = connect();
		await(() -> player.isPlaying());
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		// Takes the listener the service last registered with AudioManager and calls it directly,
		// as the system would on a focus change.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		await(() -> !player.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		await(() -> player.isPlaying());

		// paused by a call, the fan moves to the next song: the focus coming back starts nothing
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		home.getActivityHelper().broadcastKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
		await(() -> title(home).equals(songName(1)));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// Runs pending main-looper work so any restart caused by the gain would show before the
		// icon is read; the play icon means the new song stayed paused.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.icon_music_play, playIcon(home));
	}

	@Test
	public void firstReadyMusicAsksOnceAboutAutoplay() {
		HomeActivity home = connect();
		// The first time music is ready the app shows a dialog with the autoplay_is_on message;
		// its positive button leaves autoplay disabled.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.autoplay_is_on), shadowOf(asked).getMessage().toString());
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isAutoplayEnabled());

		// Turning autoplay back on and setting the playlist again goes through the ready path once
		// more; the latest dialog staying the same object shows no second one was made.
		player.setAutoplayEnabled(true);
		service.setPlaylist(player.getPlaylist());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Unlike broadcastKeyCode, sends an ACTION_MEDIA_BUTTON broadcast with a key-down event from
	 * the service's context, then idles the main looper so the receiver has run before the caller
	 * asserts.
	 */
	void press(int keyCode) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		service.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nextAndPreviousWrapAroundThePlaylist() {
		// Autoplay is stored off before the app starts, so the Previous and Next presses move
		// between songs without playback starting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("autoplay", false).commit();
		HomeActivity home = connect();
		// The titlebar's music note is visible once the player is ready.
		assertEquals(View.VISIBLE, home.findViewById(R.id.titlebar_musicnote).getVisibility());
		String last = songName(songs.size() - 1);
		// Previous from song 0 wraps to the last song; Next from there wraps back to song 0.
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(last, player.getCurrentSong().getName());
		assertEquals(last, title(home));
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(songName(0), player.getCurrentSong().getName());
		assertEquals(songName(0), title(home));
		assertFalse(player.isPlaying());
	}
}
