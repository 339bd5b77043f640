package com.norbetro.artistapp.i149833;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.common.base.Strings;
import com.norbetro.artistapp.i149833.activities.SettingsActivity;
import com.norbetro.artistapp.i149833.api.FacebookApi;
import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.api.tasks.PatchMobileDevicesApiTask;
import com.norbetro.artistapp.i149833.authorization.OAuthHelper;
import com.norbetro.artistapp.i149833.models.ArtistData;
import com.norbetro.artistapp.i149833.models.MobileApplication;
import com.norbetro.artistapp.i149833.models.MobileConnection;
import com.norbetro.artistapp.i149833.models.MobileSession;
import com.norbetro.artistapp.i149833.models.Photoset;
import com.norbetro.artistapp.i149833.models.ShowList;
import com.norbetro.artistapp.i149833.models.SongList;
import com.norbetro.artistapp.i149833.receivers.IntentReceiver;
import com.norbetro.artistapp.i149833.utils.LinkShortener;
import com.norbetro.artistapp.i149833.utils.StrictModeWrapper;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Application singleton holding per-process state: the server connection, show and artist data,
 * the Twitter client, the current photoset and playlist. It also holds a push key that arrives
 * before the connection does.
 */
public class NorbeTroApplication extends Application
{
	static final String TAG = "NorbeTroApp";
	static final String APP_PREFS_NAME = "NorbeTroPrefs";
	
	public static final String PUSH_KEY_IS_REGISTERED_PREFERENCE = "push_key_is_registered";
	
	/**
	 * Compared with the hashCode of each signing certificate in isDebugBuild. Signing with a
	 * different key changes the result.
	 */
	static final int DEBUG_SIGNATURE_HASH = -1212404872;
	
	static NorbeTroApplication instance;
	
	MobileConnection mobileConnection;
	
	boolean hasMobileApplicationBeenSet = false;
	
	ShowList upcomingShowList;
	
	ShowList pastShowList;
	
	ArtistData artistData;
	
	Twitter twitter;
	
	RequestToken currentRequestToken;
	
	OAuthHelper oAuthHelper;
	
	LinkShortener linkShortener;
	
	Boolean isDebugBuild;
	
	// The photoset currently being viewed
	Photoset photoset;
	
	// Push key received before the mobile application was set
	String deferredPushKey;
	
	// The current playlist
	List<SongList.Song> playlist;
	
	/**
	 * internal technique of storing the current instance as a singleton
	 * @return the norbetro application instance
	 */
	public static NorbeTroApplication getInstance() {
		// Null until onCreate has run for this process.
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned before initializeInstance so anything started during initialization can already
		// reach getInstance.
		NorbeTroApplication.instance = this;
		
		initializeInstance();
	}

	private void initializeInstance() {		
		twitter = new TwitterFactory().getInstance();
		
		this.oAuthHelper = new OAuthHelper(this);
		
		// The shared Twitter client is configured here once, before any caller can obtain it
		// through getTwitter.
		this.oAuthHelper.configureOAuth(twitter);
		
		// initialize link shortening
		this.linkShortener = new LinkShortener(this);
		
		/* Start UAirship and PushManager */
		try
		{
			// Take off
			UAirship.takeOff(this);

			Logger.logLevel = Log.VERBOSE;

			PushManager.enablePush();
			PushManager.shared().setIntentReceiver(IntentReceiver.class);
		}
		catch(Throwable throwable)
		{
			// Any Throwable from push setup is swallowed so that startup continues and strict mode
			// still gets initialized.
			Log.w("UrbanAirship", "Failed to take off. Push notifications will not function properly.");
		}
		
		// Initialize the strict mode wrapper
		try
		{
			// Any Throwable, including class loading errors, is swallowed. Startup does not depend
			// on strict mode.
			StrictModeWrapper.init(this);
		}
		catch (Throwable throwable)
		{
			// log the exception, no worries.
			Log.v("StrictMode", "... is not available. Punting...");
		}
	}
	
	public SharedPreferences getApplicationPreferences()
	{
		// This private file holds the push-registered flag. The notification preference lives in
		// the default shared preferences instead, so the two must not be confused.
		return this.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public void setMobileConnection(MobileConnection connection) {
		// The connection must not be null; it is dereferenced right away. The session id and
		// widget url are pushed to the APIs first.
		this.mobileConnection = connection;

		// set up the NorbeTro APIs with the session id and widget url
		NorbeTroApi.setSessionId(connection.getSessionId());
		FacebookApi.setWidgetUrl(connection.getWidgetUrl());
		// Must run before the deferred key is replayed. onReceivedPushKey only sends the patch
		// once hasMobileApplication is true; otherwise it would defer the key again.
		setMobileApplication(connection.getMobileApplication());

		// If there is a deferred push key, and it has not already been registered,
		// notify the server now that the device is connected
		if (!Strings.isNullOrEmpty(this.deferredPushKey)) {
			// Because the application is now set, this call clears deferredPushKey to "", so the
			// key is replayed at most once.
			onReceivedPushKey(this.deferredPushKey);
		}

		// Sync the local notification preference with the session
		if ( this.hasRegisteredPushKey() ) {
			Log.v(TAG, "Push key is registered, so sync notification preference now");
			// The server session value is copied into the local preference only when the
			// registered flag is already set.
			setPushNotificationPreference(this.isPushNotificationEnabled());
		}
	}
	
	public void setPushNotificationPreference(boolean enabled) {
		Log.v(TAG, (enabled ? "Enabling" : "Disabling") +  " push notification preference");

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		editor.putBoolean(SettingsActivity.NOTIFICATIONS_PREFERENCE, enabled);

		// commit writes synchronously. Its boolean result is ignored.
		editor.commit();
	}
	
	public boolean isPushNotificationEnabled() {
		// Throws NullPointerException when no connection has been set.
		return getMobileSession().isPushEnabled();
	}
	
	public boolean hasMobileConnection() {
		return mobileConnection != null;
	}
	
	public MobileSession getMobileSession() {
		return mobileConnection.getMobileSession();
	}
	
	public void setMobileApplication(MobileApplication app) {
		NorbeTroApi.getInstance().setMobileApplication(app);
		// The flag becomes true on any call, even with a null application.
		this.hasMobileApplicationBeenSet = true;
	}
	
	public MobileApplication getMobileApplication() {
		return NorbeTroApi.getInstance().getMobileApplication();
	}
	
	public boolean hasMobileApplication() {
		return this.hasMobileApplicationBeenSet;
	}
	
	public boolean artistHasShows() {
		// Returns false, rather than throwing, when no connection exists.
		return mobileConnection == null ? false : mobileConnection.hasShows();
	}
	
	public boolean artistHasUpcomingShows() {
		return mobileConnection == null ? false : mobileConnection.hasUpcomingShows();
	}
	
	public void setUpcomingShowList(ShowList upcomingShows) {
		this.upcomingShowList = upcomingShows;
	}
	
	public ShowList getUpcomingShowList() {
		return this.upcomingShowList;
	}
	
	public void setPastShowList(ShowList pastShows) {
		this.pastShowList = pastShows;
	}
	
	public ShowList getPastShowList() {
		return this.pastShowList;
	}
	
	public void setArtistData(ArtistData artistData) {
		this.artistData = artistData;
	}
	
	public ArtistData getArtistData() {
		return this.artistData;
	}
	
	public Twitter getTwitter() {
		return twitter;
	}
	
	public boolean isTwitterAuthorized() {
		return this.oAuthHelper.hasAccessToken();
	}
	
	public void twitterLogout() {
		// The stored token, the helper's in-memory token and the client's token are all cleared,
		// so no copy survives a logout.
		this.oAuthHelper.deleteAccessToken();
		this.oAuthHelper.setAccessToken(null);
		this.twitter.setOAuthAccessToken(null);
	}
	
	public String getArtistTwitterName() {
		return getMobileApplication().getTwitterUsername();
	}
	
	public RequestToken getRequestToken() {
		// The token is cached after the first success. A failure leaves it null, so the call
		// returns null and the next call tries again.
		if (currentRequestToken == null) {
			try {
				currentRequestToken = twitter.getOAuthRequestToken();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		return currentRequestToken;
	}
	
	public void clearAccessToken() {
		this.oAuthHelper.setAccessToken(null);
	}
	
	public void setAccessToken(AccessToken token) {
		this.oAuthHelper.storeAccessToken(token);
	}
	
	public AccessToken getAccessToken() {
		return this.oAuthHelper.loadAccessToken();
	}
	
	public void shorten(String links[], LinkShortener.ShortenListener listener) {
		this.linkShortener.shorten(links, listener);
	}
	
	public Boolean isDebugBuild(Context context) {
		if (isDebugBuild == null) {
			try {
				// False is stored before the lookup, so a NameNotFoundException caches false and
				// later calls skip the lookup.
				isDebugBuild = false;
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		        for (int i = 0; i < info.signatures.length; i++) {
		        	if (info.signatures[i].hashCode() == DEBUG_SIGNATURE_HASH) {
		        		Log.d(TAG, "This is a debug build!");
		        		isDebugBuild = true;
		        		break;
		        	}
		        }
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				
			}
		}
		
		return isDebugBuild;
	}
	
	public void setPhotoset(Photoset photos) {
		this.photoset = photos;
	}
	
	public Photoset getPhotoset() {
		return photoset;
	}
	
	/**
	 * Generically, creates an indeterminate ProgressDialog with a title and message
	 * 
	 * @param context The application Context object
	 * @param titleId The resource id of the string to be used as a title
	 * @param messageId The resource id of the message string to displayed
	 * 
	 * @return A ProgressDialog object in its INDETERMINATE style
	 */
	public Dialog createProgressDialog(Context context, int titleId, int messageId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		// A titleId of 0 means no title is set.
		if (titleId != 0) {
			dialog.setTitle(titleId);
		}
		// messageId must be a valid string resource; it is always used.
		dialog.setMessage(context.getString(messageId));

		return dialog;
	}
	
	/**
	 * Creates a simple dialog with a title and a message
	 * 
	 * @param context The Activity Context
	 * @param titleId A resource string used for the dialog title
	 * @param messageId A resource string used for the dialog body
	 * 
	 * @return A Dialog containing a neutral button named 'OK' that dismisses the dialog
	 */
	public Dialog createDialog(Context context, int titleId, int messageId) {
		return new AlertDialog.Builder(context)
		.setTitle(titleId)
		.setMessage(messageId)
		.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
	}
	
	/**
	 * Handles a push key received from the push service
	 * 
	 * Saves the push key in memory until the mobile application is set
	 * 
	 * @param pushKey The received key from the push service
	 */
	public void onReceivedPushKey(String pushKey) {
		// If the mobile application is set, this can be handled immediately
		if (hasMobileApplication()) {
			// Clearing the key keeps setMobileConnection from replaying it again.
			deferredPushKey = "";
			if ( !this.hasRegisteredPushKey() ) {
				Log.v(TAG, "No push key registered, so patch now");
				// Needs mobileConnection to be set. The registered flag is not written here.
				new PatchMobileDevicesApiTask().execute(pushKey, mobileConnection.getMobileDeviceId());
			}
		}
		// Otherwise keep it until the connection is set
		else {
			deferredPushKey = pushKey;
		}
	}

	private boolean hasRegisteredPushKey() {
		return getApplicationPreferences().getBoolean(PUSH_KEY_IS_REGISTERED_PREFERENCE, false);
	}
	
	public int getMobileApplicationLink() {
		return this.mobileConnection.getMobileApplicationLink();
	}
	
	public String getArtistId() {
		// The numeric page id is returned in string form.
		return String.valueOf(getMobileApplication().getPageObject().getId());
	}
	
	public String getAppStoreUrl() {
		return mobileConnection.getMobileSession()
			.getMobileApplicationPlatformLink()
			.getMobileApplicationPlatform()
			.getStoreUrl();
	}
	
	public int getMobileApplicationPlatformLinkId() {
		return mobileConnection.getMobileSession()
			.getMobileApplicationPlatformLink()
			.getId();
	}

	public String getMarketingUrl() {
		return getMobileApplication().getUrl();
	}

	public List<SongList.Song> getPlaylist() {
		return playlist;
	}

	public void setPlaylist(List<SongList.Song> playlist) {
		this.playlist = playlist;
	}

	public boolean hasNotifications() {
		// Any nonzero count counts as having notifications.
		return mobileConnection.getServer().getContent().getNotifications() != 0;
	}
}
