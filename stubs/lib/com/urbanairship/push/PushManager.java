package com.urbanairship.push;
// SKELETON
public class PushManager {
	public static void enablePush() { }
	public static PushManager shared() { return new PushManager(); }
	public void setIntentReceiver(Class<?> receiver) { }
}
