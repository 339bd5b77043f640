/*
 * Builds a custom window title bar for an activity, showing a capitalized title and a music-note
 * button wired to the activity's MusicPlayer view. setArtistTitlebar installs the titlebar layout,
 * then looks up the text and button views inside it, so it needs the activity's window set up for
 * a custom title. capitalize is a standalone static helper used for the title text.
 */
package com.norbetro.artistapp.i149833.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.views.MusicPlayer;

public class TitlebarHelper {
	protected static final String TAG = "TitlebarHelper";
	private Activity activity;

	public TitlebarHelper(Activity activity) {
		this.activity = activity;
	}

	public void setArtistTitlebar(int resId) {
		setArtistTitlebar(activity.getString(resId));
	}
	
	public void setArtistTitlebar(String title) {
		// The titlebar views looked up below exist only after this layout is installed, so this
		// step must come first.
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		TextView tv = (TextView) activity.findViewById(R.id.titlebar_text);
		tv.setText(capitalize(title));
		
		final MusicPlayer player = getMusicPlayer();
		ViewGroup playerButton = (ViewGroup) activity.findViewById(R.id.titlebar_musicnote);
		// The button starts hidden and is handed to the player; clicking it slides the player
		// open.
		playerButton.setVisibility(View.GONE);
		playerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				player.animateOpen();
			}
		});

		player.setButton(playerButton);
		
	}
	
	public MusicPlayer getMusicPlayer() {
		return (MusicPlayer) activity.findViewById(R.id.audio_player);
	}
	
	/**
	 * Uppercases the first character of each space-separated word and leaves the rest unchanged,
	 * so "the black keys" becomes "The Black Keys"; double spaces yield empty words that pass
	 * through unchanged and are rejoined as-is.
	 */
	public static String capitalize(String phrase) {
		Iterable<String> lower = Splitter.on(' ').split(phrase);
		Iterable<String> capped = Iterables.transform(lower, new Function<String, String>() {
			public String apply(String word) {
				char[] chars = word.toCharArray();
				if (chars.length > 0) {
					chars[0] = Character.toUpperCase(chars[0]);
				}
				return String.valueOf(chars);
			}
		});
		return Joiner.on(" ").join(capped);
	}
}
