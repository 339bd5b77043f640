package com.norbetro.artistapp.i149833;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean(null);
}
