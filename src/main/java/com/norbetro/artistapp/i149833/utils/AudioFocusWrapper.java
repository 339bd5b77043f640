package com.norbetro.artistapp.i149833.utils;
// SKELETON
import android.media.AudioManager;
public class AudioFocusWrapper {
	public static void isAvailable() { }
	public int requestAudioFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) { return 0; }
	public int abandonAudioFocus(AudioManager manager, AudioManager.OnAudioFocusChangeListener listener) { return 0; }
}
