/*
 * Stand-in for Urban Airship's Logger (com.urbanairship): keeps the log level the app sets.
 */
package com.urbanairship;

import android.util.Log;

public class Logger {
	/**
	 * Nothing here reads it; Urban Airship's Logger filters its output by it.
	 */
	public static int logLevel = Log.INFO;
}
