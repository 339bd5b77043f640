package com.urbanairship;
// SKELETON
import android.app.Application;
public class UAirship {
	public static void takeOff(Application application) { }
}
