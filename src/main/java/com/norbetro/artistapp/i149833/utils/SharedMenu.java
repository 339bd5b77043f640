package com.norbetro.artistapp.i149833.utils;
// SKELETON
import android.app.Activity;
import android.view.Menu;
public class SharedMenu {
	public static void onCreateOptionsMenu(Activity activity, Menu menu) { }
}
