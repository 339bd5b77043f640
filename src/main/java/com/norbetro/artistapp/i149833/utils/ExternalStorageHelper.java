package com.norbetro.artistapp.i149833.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * ExternalStorageHelper
 * 
 * Locates the application's cache directory on external storage.
 */
public class ExternalStorageHelper {

	/**
	 * The application's cache directory on external storage, or null when
	 * external storage is not mounted.
	 */
	public static File getCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		return dir;
	}

	/**
	 * A file name for the contents of the given url.
	 */
	public static String UrlToFilename(String url) {
		return String.valueOf(url.hashCode());
	}
}
