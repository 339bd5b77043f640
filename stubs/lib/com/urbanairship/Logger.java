package com.urbanairship;
// SKELETON
public class Logger {
	public static int logLevel;
}
