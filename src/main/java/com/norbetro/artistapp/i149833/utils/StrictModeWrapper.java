/*
 * The static init reads the application info flags from the given context.
 */
package com.norbetro.artistapp.i149833.utils;

import android.content.Context;

public class StrictModeWrapper {
	public static void init(Context context) {
		int flags = context.getApplicationInfo().flags;
	}
}
