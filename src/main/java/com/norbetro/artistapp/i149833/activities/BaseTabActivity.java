/*
 * A tab-host activity base that, while in the foreground, listens for media broadcasts and keeps a
 * binding to the music service. It forwards player events and transport-button taps through a
 * shared ActivityHelper. onResume registers the receiver and binds the service, and onPause undoes
 * both, so the two must stay paired. The service field is set only in the connection callback,
 * which then calls onMusicServiceConnected. Broadcast handling reads that same field. Subclasses
 * build tab indicators with createTabView and may override the two protected hooks.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.services.AudioPlayer;
import com.norbetro.artistapp.i149833.services.ReverbMusicService;
import com.norbetro.artistapp.i149833.utils.ActivityHelper;
import com.norbetro.artistapp.i149833.utils.MusicPlayerRemoteControl;

public class BaseTabActivity extends TabActivity implements MusicPlayerRemoteControl
{
  private static final String TAG = "BaseTabActivity";
  /**
   * Set by the connection callback and cleared on disconnect, so it is null until the first bind
   * completes.
   */
  protected ReverbMusicService musicService;
  final ActivityHelper activityHelper = ActivityHelper.getInstance(this);
  
  private BroadcastReceiver musicPlayerReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent) 
    {
      if (intent.getAction().equals(AudioPlayer.REVERB_MEDIA_ACTION))
      {
        // Passes the current field value, which is still null if a broadcast arrives before the
        // service connects.
        handlePlayerEvent(musicService, intent);
      }
    }
  };
  
  private ServiceConnection connection = new ServiceConnection() 
  {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) 
    {
      Log.v(TAG, "Connected to music service");
      // The binder is cast to the service's own LocalBinder, which holds only when the service
      // runs in the same process.
      musicService = ((ReverbMusicService.LocalBinder)service).getService();
      // Called after the field is assigned, because the hook reads musicService.
      onMusicServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) 
    {
      Log.v(TAG, "Disconnected from music service");
      musicService = null;
    }
  };
  
  
  protected void handlePlayerEvent(ReverbMusicService musicService, Intent intent)
  {
    // The event arrives as an enum ordinal. A missing extra falls back to UNDEFINED_EVENT, which
    // matches no case below and goes straight to the helper. An ordinal outside the enum's range
    // throws ArrayIndexOutOfBoundsException.
    AudioPlayer.MusicActionEvent event = AudioPlayer.MusicActionEvent.values()[
      intent.getIntExtra("event", AudioPlayer.MusicActionEvent.UNDEFINED_EVENT.ordinal())
    ];

    Log.v(TAG, "Received REVERB_MEDIA_ACTION: " + event.toString());
    
    switch (event)
    {
      case MUSIC_READY_EVENT:
        activityHelper.enableAudioActivator();
        activityHelper.syncMusicPlayerView(musicService);
        activityHelper.checkForFirstAudioPlay(musicService);
        break;
      
      case SONG_PLAYING_EVENT:
        activityHelper.openMusicPlayerIfFirstAudioPlay();
        break;
    }
    
    // Runs for every event, after the event-specific steps above.
    activityHelper.handlePlayerEvent(musicService, intent);
  }
  
  
  protected void onMusicServiceConnected()
  {
    // Only a ready service enables the activator, but the player view is synced either way.
    if (musicService.isReady())
    {
      activityHelper.enableAudioActivator();
    }
    activityHelper.syncMusicPlayerView(musicService);
  }
  
  
  public ActivityHelper getActivityHelper() 
  {
    return activityHelper;
  }
  
  
  protected View createTabView(final int nameId)
  {
    View v = getLayoutInflater().inflate(R.layout.tab_layout, null);
    
    TextView title = (TextView) v.findViewById(R.id.text_tabs);
    // Tab labels are shown upper-cased, so a "News" string shows as "NEWS".
    title.setText(getString(nameId).toUpperCase());
    
    return v;
  }
  
  
  @Override  
  protected void onResume()
  {
    super.onResume();
    
    // Receiver and binding are set up again on every resume and released in onPause.
    registerReceiver(musicPlayerReceiver, new IntentFilter(AudioPlayer.REVERB_MEDIA_ACTION));
    bindService(new Intent(this, ReverbMusicService.class), connection, Context.BIND_AUTO_CREATE);
  }
  
  
  @Override  
  protected void onPause()
  {
    super.onPause();
    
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
    // Resets the helper's music player before broadcasting the skip key.
    getActivityHelper().getMusicPlayer().reset();
    getActivityHelper().broadcastKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
  }


  @Override
  public void onPreviousControlClicked(View v)
  {
    getActivityHelper().getMusicPlayer().reset();
    getActivityHelper().broadcastKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
  }
}
