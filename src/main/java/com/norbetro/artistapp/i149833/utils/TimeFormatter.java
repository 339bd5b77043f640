package com.norbetro.artistapp.i149833.utils;
// SKELETON
public class TimeFormatter {
	public static String getFormattedTime(long seconds) { return null; }
}
