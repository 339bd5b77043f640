/*
 * List-screen version of the music-aware base activity. While resumed it listens for player
 * broadcasts and binds to the music service, and it releases both on pause. Each broadcast is
 * decoded in handlePlayerEvent, which updates the shared ActivityHelper and, on a ready event,
 * calls the onMusicReady hook that subclasses can override. The skip buttons reset the helper's
 * music player before sending the media key code. isMusicServiceReady lets subclasses query the
 * service without checking for null themselves.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.services.AudioPlayer;
import com.norbetro.artistapp.i149833.services.ReverbMusicService;
import com.norbetro.artistapp.i149833.utils.ActivityHelper;
import com.norbetro.artistapp.i149833.utils.MusicPlayerRemoteControl;
import com.norbetro.artistapp.i149833.utils.SharedMenu;

public class BaseListActivity extends ListActivity implements MusicPlayerRemoteControl
{
	private final static String TAG = "BaseListActivity";
	final ActivityHelper activityHelper = ActivityHelper.getInstance(this);
	protected ReverbMusicService musicService;

	protected void handlePlayerEvent(ReverbMusicService service, Intent intent)
	{
		// The ordinal comes from the "event" extra, with UNDEFINED_EVENT as the default when it is
		// absent. An out-of-range ordinal throws before anything is logged.
		AudioPlayer.MusicActionEvent event = AudioPlayer.MusicActionEvent.values()[intent.getIntExtra("event", AudioPlayer.MusicActionEvent.UNDEFINED_EVENT.ordinal())];
		Log.v(TAG, "Received REVERB_MEDIA_ACTION: " + event.toString());

		// Only ready and playing events are handled here. Every other event goes straight to the
		// helper call after the switch.
		switch (event)
		{
			case MUSIC_READY_EVENT:
				activityHelper.enableAudioActivator();
				activityHelper.syncMusicPlayerView(service);
				activityHelper.checkForFirstAudioPlay(service);
				
				// The hook runs after the helper calls for this event, so an override sees the
				// activator enabled and the view sync already requested.
				onMusicReady();
				break;

			case SONG_PLAYING_EVENT:
				activityHelper.openMusicPlayerIfFirstAudioPlay();
				break;
		}

		// Reached for every event, including the two handled above.
		activityHelper.handlePlayerEvent(service, intent);
	}

	protected void onMusicServiceConnected()
	{
		// musicService was assigned just before this call, so it is non-null. If the music is not
		// ready yet, the activator waits for MUSIC_READY_EVENT.
		if (musicService.isReady())
		{
			activityHelper.enableAudioActivator();
		}
		activityHelper.syncMusicPlayerView(musicService);
	}
	
	// Hook for subclasses, called when the music is ready
	protected void onMusicReady() {
		
	}

	public ActivityHelper getActivityHelper()
	{
		return activityHelper;
	}

	/*
	 * Begin Options Menu logic****************************************** *
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		SharedMenu.onCreateOptionsMenu(this, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.settings)
		{
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * End Options Menu Logic ***************************************
	 * 
	 ***************************************************************
	 */

	private BroadcastReceiver musicPlayerReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(AudioPlayer.REVERB_MEDIA_ACTION))
			{
				// musicService may still be null here if the broadcast arrives before binding
				// finishes.
				handlePlayerEvent(musicService, intent);
			}
		}
	};

	private ServiceConnection connection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Log.v(TAG, "Connected to music service");
			musicService = ((ReverbMusicService.LocalBinder) service).getService();
			onMusicServiceConnected();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			Log.v(TAG, "Disconnected from music service");
			// Clearing the reference makes isMusicServiceReady return false until the service is
			// bound again.
			musicService = null;
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.v(TAG, "onResume");

		// listen for music player events and connect to the service
		registerReceiver(musicPlayerReceiver, new IntentFilter(AudioPlayer.REVERB_MEDIA_ACTION));
		// BIND_AUTO_CREATE starts the service if it isn't running, so the connection callback can
		// follow later.
		bindService(new Intent(this, ReverbMusicService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause()
	{
		/*
		 * stop listening to intents
		 */
		super.onPause();
		// Pairs with the registration in onResume; a second unregister without a new registration
		// would throw IllegalArgumentException.
		unregisterReceiver(musicPlayerReceiver);
		unbindService(connection);
	}

	@Override
	public void onPlayControlClicked(View v)
	{
		getActivityHelper().broadcastKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	@Override
	public void onNextControlClicked(View v)
	{
		// reset the player explicitly before skipping
		getActivityHelper().getMusicPlayer().reset();
		
		// Sent after the reset above, so the skip starts from a reset player.
		getActivityHelper().broadcastKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	@Override
	public void onPreviousControlClicked(View v)
	{
		// reset the player explicitly before skipping
		getActivityHelper().getMusicPlayer().reset();

		getActivityHelper().broadcastKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}
	
	/**
	 * Checks for null first because musicService is null before the first bind and after a
	 * disconnect.
	 */
	public boolean isMusicServiceReady() {
		return musicService != null && musicService.isReady();
	}
}
