package com.norbetro.artistapp.i149833.utils;
// SKELETON
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.services.ReverbMusicService;
import com.norbetro.artistapp.i149833.views.MusicPlayer;
import twitter4j.Twitter;
public class ActivityHelper {
	private final Activity activity;
	private ActivityHelper(Activity activity) { this.activity = activity; }
	public static ActivityHelper getInstance(Activity activity) { return new ActivityHelper(activity); }
	public void enableAudioActivator() { }
	public void syncMusicPlayerView(ReverbMusicService service) { }
	public void checkForFirstAudioPlay(ReverbMusicService service) { }
	public void openMusicPlayerIfFirstAudioPlay() { }
	public void handlePlayerEvent(ReverbMusicService service, Intent intent) { }
	public void broadcastKeyCode(int keyCode) { }
	public MusicPlayer getMusicPlayer() { return null; }
	public void setArtistTitlebar(String title) { }
	public void dismissDialog(int id) { }
	public Dialog createProgressDialog(int titleId, int messageId) { return null; }
	public Dialog createUncancelableProgressDialog(int titleId, int messageId) { return null; }
	public NorbeTroApplication getApplication() { return (NorbeTroApplication) activity.getApplication(); }
	public String getArtistId() { return null; }
	public Twitter getTwitter() { return null; }
	public boolean isTwitterAuthorized() { return false; }
}
