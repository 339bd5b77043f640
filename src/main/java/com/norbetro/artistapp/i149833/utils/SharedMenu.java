/*
 * Inflates the shared options menu resource into the menu that an activity passes in; its items
 * are added to any the menu already holds.
 */
package com.norbetro.artistapp.i149833.utils;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

import com.norbetro.artistapp.i149833.R;

/**
 * The options menu that every screen shares.
 */
public class SharedMenu {

	public static void onCreateOptionsMenu(Activity activity, Menu menu) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
	}
}
