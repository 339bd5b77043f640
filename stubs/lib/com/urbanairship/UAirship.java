/*
 * Stand-in for Urban Airship's UAirship (com.urbanairship, the push service's client library):
 * take-off keeps the application and starts a fresh push manager for it.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;

public class UAirship {

	private static UAirship shared;

	private final Application application;

	private UAirship(Application application) {
		this.application = application;
	}

	public static void takeOff(Application application) {
		shared = new UAirship(application);
		PushManager.init();
	}

	public static UAirship shared() {
		return shared;
	}

	public Context getApplicationContext() {
		return application;
	}
}
