package com.norbetro.artistapp.i149833.receivers;
// SKELETON
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
public class IntentReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) { }
}
