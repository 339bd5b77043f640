/*
 * Stand-in for Urban Airship's PushManager (com.urbanairship.push, the push service's client library).
 * Once push is enabled and an intent receiver is set, it registers with a generated push key (an APID)
 * and delivers the registration-finished intent to that receiver, as the push service does.
 * Pushes received and notifications opened come to the receiver with the actions and extras below.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.UUID;

public class PushManager {

	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	/**
	 * Nothing here sends these two, unlike Urban Airship, which does on a push or an opened
	 * notification.
	 */
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	public static final String EXTRA_APID = "com.urbanairship.push.APID";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	private static PushManager shared;

	private boolean pushEnabled;
	private Class<?> intentReceiver;
	private String apid;

	public static void init() {
		shared = new PushManager();
	}

	public static PushManager shared() {
		return shared;
	}

	public static void enablePush() {
		shared.pushEnabled = true;
		shared.registerIfReady();
	}

	public void setIntentReceiver(Class<?> receiver) {
		this.intentReceiver = receiver;
		registerIfReady();
	}

	public String getAPID() {
		return apid;
	}

	private void registerIfReady() {
		if (pushEnabled && intentReceiver != null && apid == null) {
			apid = UUID.randomUUID().toString();

			Context context = UAirship.shared().getApplicationContext();
			Intent intent = new Intent(ACTION_REGISTRATION_FINISHED);
			intent.setClass(context, intentReceiver);
			intent.putExtra(EXTRA_APID, apid);
			context.sendBroadcast(intent);
		}
	}
}
