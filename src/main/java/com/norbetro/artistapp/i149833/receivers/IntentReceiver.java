/*
 * Routes the push library's broadcasts by their action: a finished registration passes the push
 * key to the application, a received push opens the notification screen with the alert text in its
 * "message" extra, and an opened notification starts the news screen with
 * VIEW_NOTIFICATIONS_ACTION. Any other action is only logged. Both activities are started from the
 * receiver's context, so each intent needs FLAG_ACTIVITY_NEW_TASK.
 */
package com.norbetro.artistapp.i149833.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.activities.NewsActivity;
import com.norbetro.artistapp.i149833.activities.NotificationActivity;
import com.urbanairship.push.PushManager;

/**
 * Receives the push service's intents: the registration's push key, received pushes and opened notifications
 */
public class IntentReceiver extends BroadcastReceiver {

	static final String TAG = "IntentReceiver";

	/**
	 * This action is set on the intent that opens the news screen; the tests compare it as a
	 * literal string, so renaming it breaks them.
	 */
	public static final String VIEW_NOTIFICATIONS_ACTION = "com.norbetro.artistapp.i149833.intent.action.VIEW_NOTIFICATIONS";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v(TAG, "Received intent: " + action);

		if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			String pushKey = intent.getStringExtra(PushManager.EXTRA_APID);
			// The key is passed on as is, and will be null if the extra is missing.
			NorbeTroApplication.getInstance().onReceivedPushKey(pushKey);
		}
		else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			Intent notification = new Intent(context, NotificationActivity.class);
			notification.putExtra("message", intent.getStringExtra(PushManager.EXTRA_ALERT));
			// Starting an activity from a context that is not an activity requires this flag on
			// Android.
			notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notification);
		}
		else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent news = new Intent(context, NewsActivity.class);
			news.setAction(VIEW_NOTIFICATIONS_ACTION);
			news.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(news);
		}
	}
}
