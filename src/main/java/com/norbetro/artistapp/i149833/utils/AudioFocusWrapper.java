package com.norbetro.artistapp.i149833.utils;

import android.media.AudioManager;

/**
 * Wraps the audio focus calls of AudioManager (API level 8), so that
 * callers can check for them before loading any class that uses them.
 */
public class AudioFocusWrapper {

	static {
		try {
			Class.forName("android.media.AudioManager$OnAudioFocusChangeListener");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * Throws if audio focus is not available on this platform
	 */
	public static void isAvailable() {
	}

	public int requestAudioFocus(AudioManager manager,
			AudioManager.OnAudioFocusChangeListener listener, int streamType,
			int durationHint) {
		return manager.requestAudioFocus(listener, streamType, durationHint);
	}

	public int abandonAudioFocus(AudioManager manager,
			AudioManager.OnAudioFocusChangeListener listener) {
		return manager.abandonAudioFocus(listener);
	}
}
