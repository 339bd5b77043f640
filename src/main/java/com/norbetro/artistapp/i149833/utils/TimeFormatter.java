package com.norbetro.artistapp.i149833.utils;

public class TimeFormatter {

	/*
	 * Formats a number of seconds as m:ss
	 */
	public static String getFormattedTime(long seconds) {
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
