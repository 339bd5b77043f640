package com.norbetro.artistapp.i149833.utils;
// SKELETON
import android.content.Context;
import java.io.File;
public class ExternalStorageHelper {
	public static File getCacheDir(Context context) { return null; }
	public static String UrlToFilename(String url) { return null; }
}
