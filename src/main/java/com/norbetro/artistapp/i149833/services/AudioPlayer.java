/*
 * AudioPlayer drives playback of a playlist for a hosting Service. A requested song index triggers
 * a background fetch of a file token from the API, and then a MediaPlayer is built with a URL made
 * from the song and that token and is prepared asynchronously. A state field (STOPPED, READY,
 * PREPARING, PLAYING, PAUSED) decides what playOrPause, play, playRequest and the hint methods do.
 * State changes go out as broadcast Intents with an event ordinal, and a self-rescheduling Handler
 * polls the position to broadcast progress and post 10, 50 and 100 percent milestones to the API.
 * setPlaylist must be called with a non-empty list before any method that reads the current song.
 */
package com.norbetro.artistapp.i149833.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.activities.HomeActivity;
import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.api.tasks.PostSongProgressApiTask;
import com.norbetro.artistapp.i149833.models.FileToken;
import com.norbetro.artistapp.i149833.models.SongList.Song;
import com.norbetro.artistapp.i149833.utils.AudioFocusWrapper;
import com.norbetro.artistapp.i149833.utils.SongHelper;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AudioPlayer {

	/**
	 * Action string of every Intent this class broadcasts; the "event" extra holds a
	 * MusicActionEvent ordinal.
	 */
	public static final String REVERB_MEDIA_ACTION = "com.norbetro.artistapp.REVERB_MEDIA_ACTION";

	private static final String TAG = "AudioPlayer";

	/**
	 * Sentinel for currentSong until a playlist is set; hasSongs compares against it.
	 */
	private static final int NO_SONGS_YET = -1;
	private static final int UPDATE_PLAYER_PROGRESS_MSG = 1;
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Set once by the static block below; when false, focus requests are skipped and treated as
	 * granted.
	 */
	private static boolean isAudioFocusAvailable = false;
	private AudioManager audioManager;
	private AudioFocusWrapper audioFocusWrapper;
	private OnAudioFocusChangeListener afChangeListener;

	/**
	 * Delay between progress polls; with whole-second progress, each second boundary is seen
	 * within one tick.
	 */
	protected static final long PROGRESS_TICK_MS = 150;

	private enum State {
		STOPPED, READY, PREPARING, PLAYING, PAUSED
	};

	static AudioPlayer instance;

	private Service service;

	private MediaPlayer mediaPlayer;

	private final SongHelper songHelper = new SongHelper();
	private Notification notification;
	private State state = State.STOPPED;
	/**
	 * Whole seconds. durationSeconds starts as the song's getLength value from resetProgress and
	 * is replaced with the MediaPlayer's duration once the song is prepared.
	 */
	private long progressSeconds = 0;
	private long durationSeconds = 0;

	/**
	 * Guard flags so the 10% and 50% milestones post once per song; resetProgress clears them.
	 */
	private boolean postedProgress10;
	private boolean postedProgress50;

	/**
	 * Non-null while a fetch is pending; it is nulled on finish or cancel, and fetchFreshToken
	 * starts a new one only when it is null or not RUNNING.
	 */
	private AsyncTask<Void, Void, FileToken> tokenFetchTask;

	private List<Song> playlist = new ArrayList<Song>();

	/**
	 * Index of the song being played or shown; requestedSong is the index the user has paged to
	 * and can run ahead of it until playback starts.
	 */
	private int currentSong = NO_SONGS_YET;

	private int requestedSong = 0;
	private Handler handler;

	// Check for AudioFocus availability and flag the result
	static {
		// If calling AudioFocusWrapper.isAvailable throws anything, including an Error from class
		// loading, focus handling is turned off for the whole process.
		try {
			AudioFocusWrapper.isAvailable();
			isAudioFocusAvailable = true;
		} catch (Throwable t) {
			isAudioFocusAvailable = false;
		}
	}

	/**
	 * Receivers get these as ordinals, so reordering the constants changes the numbers they see.
	 */
	public static enum MusicActionEvent {
		MUSIC_READY_EVENT, SONG_READY_EVENT, SONG_PREPARING_EVENT, SONG_PLAYING_EVENT, SONG_PAUSED_EVENT, SONG_ENDED_EVENT, UPDATE_PROGRESS_EVENT, UNDEFINED_EVENT
	};

	/**
	 * Starts the progress polling loop right away; it runs until release removes the pending
	 * message.
	 */
	public AudioPlayer(Service s) {
		this.service = s;
		setupTimer();
	}

	/**
	 * The old player is released first so only one native player exists; the listeners set here
	 * drive the state after prepareAsync.
	 */
	private void startMediaPlayer(String path) {

		releaseMediaPlayer();
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.v(TAG, "Media Player Prepared");
				// Progress restarts at zero and the duration comes from the prepared stream, so
				// the immediate API report below posts 0 percent.
				progressSeconds = 0; // reset progress
				durationSeconds = mediaPlayer.getDuration() / 1000;
				mp.start();
				state = State.PLAYING;

				broadcast(MusicActionEvent.SONG_PLAYING_EVENT);
				notifyPlaying();
				updateProgressApiNow();
			}
		});

		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "MediaPlayer Error: " + what + " : " + extra);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				mp.reset();
				state = State.READY;
				broadcastSongReady(currentSong);
				broadcast(MusicActionEvent.SONG_ENDED_EVENT);
				// Notify user
				Toast.makeText(service.getApplicationContext(),
						"Music connection problem.", Toast.LENGTH_LONG).show();
				cancelNotify();
				return true; // error was handled
			}
		});

		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.v(TAG, "Media Player Completion");
						// A finished song posts 100 percent, then plays the next index, wrapping
						// to 0 after the last, so the playlist loops.
						state = State.READY;
						broadcast(MusicActionEvent.SONG_ENDED_EVENT);
						updateProgressApi(100);
						startPlaying(getNextSongIndex(currentSong));
					}
				});

		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "MediaPlayer Info: " + what + " : " + extra);
				return true;
			}
		});

		mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}

		});

		try {
			// A partial wake lock keeps the CPU running while the screen is off; listeners hear
			// PREPARING before prepareAsync returns, and onPrepared arrives later.
			mediaPlayer.setWakeMode(service.getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(service.getApplicationContext(),
					Uri.parse(path));
			state = State.PREPARING;
			broadcastPreparing();
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field still points at the released player until startMediaPlayer replaces it.
	 */
	private void releaseMediaPlayer() {
		resetMediaPlayer();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	private void resetMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				// Reset can throw IllegalStateException in some player states; swallowing it lets
				// callers reset at any time.
				mediaPlayer.reset();
			} catch (IllegalStateException e) {
				// Already reset - we're good
			}
		}
	}

	public boolean isAutoplayEnabled() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(service.getApplicationContext());
		// Defaults to true when the preference was never written; the log line below is written
		// whatever the value.
		boolean autoplay = prefs.getBoolean("autoplay", true);
		Log.v(TAG, "Autoplay is enabled");
		return autoplay;
	}

	/**
	 * Puts the service in the foreground with an ongoing notification naming the current song; the
	 * Notification is created once and reused, so later calls only update its text and intent.
	 */
	protected void notifyPlaying() {

		String artistName = service.getString(R.string.artist_name);

		if (this.notification == null) {
			int smallIcon = R.drawable.ic_launcher;
			this.notification = new Notification(smallIcon, artistName, System
					.currentTimeMillis());
		}

		String expandedTitle = "Playing " + getCurrentSong().getName();
		String expandedText = "Music by " + artistName;

		// Intent to show the main activity
		Intent intent = new Intent(Intent.ACTION_VIEW).setClass(
				service.getApplicationContext(), HomeActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent launchIntent = PendingIntent.getActivity(
				service.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		this.notification.setLatestEventInfo(this.service, expandedTitle,
				expandedText, launchIntent);

		// ONGOING_EVENT
		this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
		this.service.startForeground(NOTIFICATION_ID, this.notification);
	}

	protected void cancelNotify() {
		// Passing true also removes the notification.
		this.service.stopForeground(true);
	}

	private void setupTimer() {
		// The Handler binds to the Looper of the thread that constructs this object, so
		// updateProgress runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_PLAYER_PROGRESS_MSG:
					updateProgress();
					break;
				}
			}
		};
		handler.sendEmptyMessageDelayed(UPDATE_PLAYER_PROGRESS_MSG,
				PROGRESS_TICK_MS);
	}

	/**
	 * Broadcasts only when the whole-second position advances: with progressSeconds at 12, a tick
	 * at 12.9 s sends nothing and one at 13.05 s sends 13. Duration is included only when it
	 * differs from the last known value. The message is rescheduled whether or not anything is
	 * playing.
	 */
	protected void updateProgress() {
		if (isPlaying()) {
			long progress = mediaPlayer.getCurrentPosition() / 1000;
			long duration = mediaPlayer.getDuration() / 1000;

			if (progress > progressSeconds) {
				progressSeconds = progress;
				if (duration != durationSeconds) {
					durationSeconds = duration;
					broadcastProgress(progress, duration);
				} else {
					broadcastProgress(progress);
				}
				updateProgressApi();
			}
		}
		// Schedule this to be repeated
		handler.sendEmptyMessageDelayed(UPDATE_PLAYER_PROGRESS_MSG,
				PROGRESS_TICK_MS);
	}

	/*
	 * Is the media player currently playing?
	 */
	public boolean isPlaying() {
		// A released or error-state player can throw IllegalStateException here; that counts as
		// not playing.
		boolean playing = false;
		try {
			if (state == State.PLAYING && mediaPlayer != null
					&& mediaPlayer.isPlaying()) {
				playing = true;
			}
		} catch (IllegalStateException e) {
		}
		return playing;
	}

	/**
	 * Used before switching songs: posts the partial percentage for the song being left unless it
	 * is 0, then clears the counters; currentSong still points at the old song at this point.
	 */
	private void updateProgressIfNotZeroThenReset() {
		int complete = getCompletionProgress();
		if (complete != 0) {
			updateProgressApi(complete);
			resetProgress();
		}
	}

	private void updateProgressApiNow() {
		updateProgressApi(getCompletionProgress());
	}

	/**
	 * Each milestone posts once, on strictly passing it: 11% posts 10, and a jump straight to 60%
	 * posts both 10 and 50 on the same tick.
	 */
	private void updateProgressApi() {

		if (isPlaying()) {
			long complete = getCompletionProgress();

			if (complete > 10 && postedProgress10 == false) {
				updateProgressApi(10);
				postedProgress10 = true;
			}
			if (complete > 50 && postedProgress50 == false) {
				updateProgressApi(50);
				postedProgress50 = true;
			}
			// 100% completion is handled in onCompletion()
		}
	}

	private void updateProgressApi(int completePercentage) {
		updateProgressApi(getCurrentSongId(), completePercentage);
	}

	private void updateProgressApi(int songId, int completePercentage) {
		// The post runs on its own AsyncTask and is not awaited.
		new PostSongProgressApiTask().execute(songId, completePercentage);
	}

	/**
	 * Integer percent of elapsed over total seconds, e.g. 45 of 180 gives 25; multiplying first
	 * keeps small ratios from truncating to 0, and a zero duration returns 0 instead of dividing.
	 */
	private int getCompletionProgress() {
		return (int) (durationSeconds > 0 ? 100 * progressSeconds / durationSeconds
				: 0);
	}

	public long getProgressSeconds() {
		return progressSeconds;
	}

	public long getDurationSeconds() {
		return durationSeconds;
	}

	public void setAutoplayEnabled(boolean autoplay) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(service.getApplicationContext());
		Editor edit = prefs.edit();
		edit.putBoolean("autoplay", autoplay);
		// commit writes synchronously on the calling thread.
		edit.commit();
	}

	/**
	 * Past the last index wraps to 0; in a one-song list the next index is always 0.
	 */
	private int getNextSongIndex(int songIndex) {
		int nextSong = songIndex + 1;
		if (nextSong >= playlist.size()) {
			nextSong = 0;
		}
		return nextSong;
	}

	/**
	 * Below 0 wraps to the last index, e.g. from 0 in a 5-song list gives 4.
	 */
	private int getPreviousSongIndex(int songIndex) {
		int previousSong = songIndex - 1;
		if (previousSong < 0) {
			previousSong = playlist.size() - 1;
		}
		return previousSong;
	}

	public void startPlaying(Song song) {
		Log.v(TAG, "Start playing " + song.getName());
		// The song is located with indexOf, so it must be in the current playlist.
		int songIndex = playlist.indexOf(song);
		startPlaying(songIndex);
	}

	/**
	 * Only records the request and resets the player; the token fetch, when it completes, plays
	 * whatever requestedSong holds then, not this argument.
	 */
	private void startPlaying(final int songIndex) {
		requestedSong = songIndex;
		resetMediaPlayer();
		broadcastPreparing(songIndex);
		fetchFreshToken();
	}

	private void fetchFreshToken() {

		// If a fetch is already running no new one starts; the running one picks up the latest
		// requestedSong.
		if (tokenFetchTask == null
				|| tokenFetchTask.getStatus() != AsyncTask.Status.RUNNING) {
			tokenFetchTask = new AsyncTask<Void, Void, FileToken>() {

				@Override
				protected FileToken doInBackground(Void... params) {
					// Cancellation is checked before and after the blocking request, so a
					// cancelled task skips the network call or the parsing.
					if (isCancelled()) {
						return null;
					}

					NorbeTroApi api = NorbeTroApi.getInstance();
					// Synchronous GET of songs/file_tokens.json with the API's required headers;
					// any parse failure below yields null.
					Result result = RestClient.getClientWithBaseUrl(
							NorbeTroApi.getBaseUrl(NorbeTroApi
									.getBaseUrl()))
							.get(api.getRequiredHeaderParameters(service))
							.setResource("songs/file_tokens.json")
							.synchronousExecute();
					if (isCancelled()) {
						return null;
					}
					ObjectMapper mapper = RestClient.getObjectMapper();
					try {
						return mapper.readValue(result.getResponse(),
								FileToken.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(FileToken result) {
					Log.v(TAG, "Finished getting token");
					tokenFetchTask = null;
					if (result != null) {
						startPlaying(requestedSong, result);
					}
				}

				@Override
				protected void onCancelled() {
					Log.v(TAG, "Cancelled token fetch");
					resetMediaPlayer();
					tokenFetchTask = null;
				}
			}.execute();
		}
	}

	/**
	 * Selecting the index broadcasts SONG_READY and resets progress before the URL is built; if
	 * focus is refused nothing plays.
	 */
	private void startPlaying(int songIndex, FileToken fileToken) {
		Log.v(TAG, "startPlaying index " + songIndex + " for token "
				+ fileToken.toString());
		Song song = playlist.get(songIndex);
		setCurrentSong(songIndex);
		if (requestAudioFocus()) {
			startMediaPlayer(songHelper.createSongUrl(song, fileToken));
		}
	}

	/**
	 * STOPPED becomes READY, but a player that is PLAYING or PAUSED keeps its state when a new
	 * playlist arrives.
	 */
	private void initializePlayer() {
		broadcast(MusicActionEvent.MUSIC_READY_EVENT);
		setCurrentSong(0);
		if (state == State.STOPPED) {
			state = State.READY;
		}
	}

	public Song getCurrentSong() {
		// With currentSong still at -1 before a playlist is set, this lookup throws.
		return playlist.get(currentSong);
	}

	private int getCurrentSongId() {
		Song song = getCurrentSong();
		return song != null ? song.getId() : 0;
	}

	/**
	 * STOPPED ignores the press; PLAYING pauses and drops focus; PREPARING abandons the prepare
	 * and returns to READY; READY with a pending fetch cancels it; otherwise it falls through to
	 * play.
	 */
	public void playOrPause() {
		Log.v(TAG, "playOrPause:" + state.toString());
		switch (state) {
		case STOPPED:
			// Do nothing
			break;
		case PLAYING:
			// ->Paused
			pause();
			break;
		case PREPARING:
			resetMediaPlayer();
			state = State.READY;
			broadcast(MusicActionEvent.SONG_PAUSED_EVENT);
			break;
		case READY:
			// A live token task means play was asked for but the player is not preparing yet, so
			// this press cancels it and reports paused.
			if (tokenFetchTask != null) {
				// We must be preparing
				tokenFetchTask.cancel(true);
				broadcast(MusicActionEvent.SONG_PAUSED_EVENT);
				break;
			}
			// Else fall-through to play
		default:
			play();
			break;
		}
	}

	/**
	 * READY and PREPARING restart from requestedSong with a new token; PAUSED resumes the existing
	 * player if focus is granted; PLAYING and STOPPED are ignored.
	 */
	public void play() {
		Log.v(TAG, "play:" + state.toString());
		switch (state) {
		case READY:
		case PREPARING:
			startPlaying(requestedSong);
			break;
		case PAUSED:
			// ->Play
			Log.v(TAG, "play:paused");
			if (requestAudioFocus()) {
				resume();
			}
			break;
		}
	}

	/**
	 * Continues the existing MediaPlayer from its paused position; called from play and on a focus
	 * gain.
	 */
	private void resume() {
		state = State.PLAYING;
		mediaPlayer.start();
		broadcast(MusicActionEvent.SONG_PLAYING_EVENT);
		notifyPlaying();
	}

	public void pause() {
		pause(true);
	}

	/**
	 * false is passed on transient focus loss so the listener stays registered and a later
	 * AUDIOFOCUS_GAIN can resume; progress is posted at once either way.
	 */
	public void pause(boolean focusAbandoned) {
		Log.v(TAG, "pause:" + state.toString());
		mediaPlayer.pause();
		state = State.PAUSED;
		cancelNotify();
		updateProgressApiNow();
		if (focusAbandoned) {
			abandonAudioFocus();
		}
	}

	/**
	 * Applies the index reached by paging: PLAYING or PREPARING reports the old song's progress
	 * and starts the new one; READY only selects it; PAUSED drops the paused player so the next
	 * play starts fresh.
	 */
	public void playRequest() {
		Log.d(TAG, "playRequest");
		switch (state) {
		case PLAYING:
		case PREPARING:
			updateProgressIfNotZeroThenReset();
			startPlaying(requestedSong);
			break;
		case READY:
			setCurrentSong(requestedSong);
			break;
		case PAUSED:
			resetMediaPlayer();
			state = State.READY;
			setCurrentSong(requestedSong);
			break;
		}
	}

	/**
	 * Keeps requestedSong equal to currentSong, so paging restarts from the shown song;
	 * resetProgress must follow the index change because it reads the new song's length.
	 */
	private void setCurrentSong(int songIndex) {
		currentSong = songIndex;
		requestedSong = currentSong;
		resetProgress();
		broadcastSongReady();
	}

	private void resetProgress() {
		progressSeconds = 0;
		durationSeconds = getCurrentSong().getLength();
		postedProgress10 = false;
		postedProgress50 = false;
	}

	public void setPlaylist(List<Song> playlist) {
		// An empty list is ignored, leaving the previous playlist and state untouched.
		if (playlist.isEmpty()) {
			return;
		}
		this.playlist = playlist;
		initializePlayer();
		// With autoplay on, play from READY starts a token fetch for index 0, which
		// initializePlayer just selected.
		if (isAutoplayEnabled()) {
			play();
		}
		// Cache the playlist in the application
		NorbeTroApplication app = NorbeTroApplication.getInstance();
		app.setPlaylist(this.playlist);
	}

	public List<Song> getPlaylist() {
		return playlist;
	}

	/**
	 * Teardown order: stop polling, cancel any fetch, leave the foreground, drop focus, free the
	 * native player.
	 */
	public void release() {
		this.handler.removeMessages(UPDATE_PLAYER_PROGRESS_MSG);
		cancelTokenFetch();
		cancelNotify();
		abandonAudioFocus();
		releaseMediaPlayer();
	}

	private void broadcast(MusicActionEvent event) {
		Intent intent = new Intent(REVERB_MEDIA_ACTION);
		intent.putExtra("event", event.ordinal());
		service.sendBroadcast(intent);
	}

	private void broadcastPreparing() {
		broadcastPreparing(currentSong);
	}

	private void broadcastPreparing(int songIndex) {
		broadcastEverything(songIndex, MusicActionEvent.SONG_PREPARING_EVENT
				.ordinal());

	}

	private void broadcastSongReady() {
		broadcastSongReady(currentSong);
	}

	private void broadcastSongReady(int songIndex) {
		broadcastEverything(songIndex, MusicActionEvent.SONG_READY_EVENT
				.ordinal());
	}

	/**
	 * Progress is always sent as 0 and duration is the current durationSeconds field.
	 */
	private void broadcastEverything(int songIndex, int event) {
		Song song = playlist.get(songIndex);
		Intent intent = new Intent(REVERB_MEDIA_ACTION);
		intent.putExtra("event", event);
		intent.putExtra("title", song.getName());
		intent.putExtra("progress", 0L);
		intent.putExtra("duration", durationSeconds);

		service.sendBroadcast(intent);
	}

	/**
	 * Progress-only variant used when the duration matches the last known value.
	 */
	private void broadcastProgress(long progress) {
		Intent intent = new Intent(REVERB_MEDIA_ACTION);
		intent.putExtra("event", MusicActionEvent.UPDATE_PROGRESS_EVENT
				.ordinal());
		intent.putExtra("progress", progress);
		service.sendBroadcast(intent);
	}

	private void broadcastProgress(long progress, long duration) {
		Intent intent = new Intent(REVERB_MEDIA_ACTION);
		intent.putExtra("event", MusicActionEvent.UPDATE_PROGRESS_EVENT
				.ordinal());
		intent.putExtra("progress", progress);
		intent.putExtra("duration", duration);
		service.sendBroadcast(intent);
	}

	/**
	 * Any state but STOPPED counts as ready, which holds once a non-empty playlist has been set.
	 */
	public boolean isReady() {
		boolean ready = true;
		if (state == State.STOPPED) {
			ready = false;
		}
		return ready;
	}

	/**
	 * True once setCurrentSong has run, which first happens in setPlaylist with a non-empty list.
	 */
	public boolean hasSongs() {
		return (currentSong != NO_SONGS_YET);
	}

	public void hintPlayOrPause() {
		// Sends the state a toggle would lead to, e.g. SONG_PAUSED_EVENT while playing.
		broadcast(isPlaying() ? MusicActionEvent.SONG_PAUSED_EVENT
				: MusicActionEvent.SONG_PLAYING_EVENT);
	}

	// Hint that the user is paging through the list, so listeners can
	// reflect the correct song data
	public void hintNextSong() {
		// Cancels any pending fetch so it cannot start a song the user paged away from; playback
		// itself is untouched until playRequest.
		cancelTokenFetch();
		if (state == State.READY || state == State.PAUSED) {
			broadcastSongReady(getNextRequestedSong());
		} else {
			broadcastPreparing(getNextRequestedSong());
		}
	}

	// Hint that the user is paging through the list, so listeners can
	// reflect the correct song data
	public void hintPrevSong() {
		cancelTokenFetch();
		if (state == State.READY || state == State.PAUSED) {
			broadcastSongReady(getPreviousRequestedSong());
		} else {
			broadcastPreparing(getPreviousRequestedSong());
		}
	}

	private void cancelTokenFetch() {
		if (tokenFetchTask != null
				&& tokenFetchTask.getStatus() != AsyncTask.Status.FINISHED) {
			Log.v(TAG, "Cancelling token fetch");
			tokenFetchTask.cancel(true);
		}
	}

	private int getNextRequestedSong() {
		// Moves requestedSong as a side effect, so each hint call pages one more step.
		requestedSong = getNextSongIndex(requestedSong);
		return requestedSong;
	}

	private int getPreviousRequestedSong() {
		requestedSong = getPreviousSongIndex(requestedSong);
		return requestedSong;
	}

	/**
	 * Returns true without asking when focus support is missing; the listener is built once so
	 * abandonAudioFocus can pass the same object.
	 */
	private boolean requestAudioFocus() {
		boolean audioFocusRequestGranted = true;
		if (!isAudioFocusAvailable) {
			Log.v(TAG, "Requesting non-existant audio focus");
		} else {
			if (afChangeListener == null) {
				afChangeListener = new OnAudioFocusChangeListener() {
					@Override
					public void onAudioFocusChange(int focusChange) {
						switch (focusChange) {
						case AudioManager.AUDIOFOCUS_GAIN:
							Log.v(TAG, "Audio focus gain");
							if (state == State.PAUSED) {
								resume();
							}
							break;
						// Permanent loss pauses and gives focus up; transient loss, including the
						// can-duck case, pauses but keeps the listener so a gain resumes.
						case AudioManager.AUDIOFOCUS_LOSS:
							Log.v(TAG, "Audio focus loss");
							if (state == State.PLAYING) {
								pause(true);
							}
							break;
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							Log.v(TAG, "Audio focus transient loss");
							if (state == State.PLAYING) {
								pause(false);
							}
							break;
						default:
							Log.e(TAG, "Unhandled audio focus change: "
									+ focusChange);
						}
					}
				};
			}
			Log.v(TAG, "Requesting audio focus");
			AudioFocusWrapper afw = getAudioFocusWrapper();
			// Asks for long-term focus on the music stream; any result other than REQUEST_GRANTED
			// counts as refused.
			int result = afw.requestAudioFocus(getAudioManager(),
					afChangeListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

			Log.v(TAG, "Audio focus request result: " + result);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				audioFocusRequestGranted = false;
			}
		}
		return audioFocusRequestGranted;
	}

	private AudioFocusWrapper getAudioFocusWrapper() {
		if (audioFocusWrapper == null) {
			audioFocusWrapper = new AudioFocusWrapper();
		}
		return audioFocusWrapper;
	}

	private boolean abandonAudioFocus() {
		boolean audioFocusAbandoned = true;
		// Both skipped branches report success; with the listener still null, focus was never
		// requested here.
		if (!isAudioFocusAvailable) {
			Log.v(TAG, "Abandoning non-existent audio focus");
		} else if (afChangeListener == null) {
			Log.v(TAG, "Abandoning null audio focus listener");
		} else {
			Log.v(TAG, "Abandoning audio focus");
			AudioFocusWrapper afw = getAudioFocusWrapper();
			int result = afw.abandonAudioFocus(getAudioManager(),
					afChangeListener);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				audioFocusAbandoned = false;
			}
		}
		return audioFocusAbandoned;
	}

	private AudioManager getAudioManager() {
		if (audioManager == null) {
			// Fetched once from the service and cached.
			audioManager = ((AudioManager) service
					.getSystemService(Context.AUDIO_SERVICE));
		}
		return audioManager;
	}
}
