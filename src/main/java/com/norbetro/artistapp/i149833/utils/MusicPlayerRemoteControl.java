/*
 * Callbacks a music player screen implements for previous, play and next control clicks.
 */
package com.norbetro.artistapp.i149833.utils;

import android.view.View;

public interface MusicPlayerRemoteControl {
	public void onPreviousControlClicked(View v);

	public void onPlayControlClicked(View v);

	public void onNextControlClicked(View v);
}
