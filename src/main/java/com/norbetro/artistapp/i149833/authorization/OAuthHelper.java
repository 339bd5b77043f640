/*
 * Holds Twitter OAuth credentials for twitter4j. The consumer key and secret are read from a raw
 * properties resource when the helper is built. The user's access token is kept in memory and
 * persisted in a private SharedPreferences file. configureOAuth applies both to a Twitter
 * instance. storeAccessToken and deleteAccessToken keep the preferences and the in-memory copy in
 * step, while setAccessToken changes only memory.
 */
package com.norbetro.artistapp.i149833.authorization;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbetro.artistapp.i149833.R;

import java.io.InputStream;
import java.util.Properties;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class OAuthHelper {
	
	private static final String OAUTH_PREFS = "oauth_prefs";
	private static final String AUTH_KEY = "auth_key";
	private static final String AUTH_SECRET_KEY = "auth_secret_key";
	private String consumerKey;
	private String consumerSecretKey;
	private Context context;
	private SharedPreferences prefs;
	private AccessToken accessToken;
	
	public OAuthHelper(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(OAUTH_PREFS, Context.MODE_PRIVATE);
		loadConsumerKeys();
		// prefs must be assigned before this call, since loadAccessToken reads from it.
		accessToken = loadAccessToken();
	}
	
	public boolean hasAccessToken() {
		return accessToken != null;
	}
	
	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
	
	private void loadConsumerKeys() {
		try {
			Properties properties = new Properties();
			InputStream stream = context.getResources().openRawResource(R.raw.oath);
			properties.load(stream);
			stream.close();
			consumerKey = properties.getProperty("consumer_key");
			consumerSecretKey = properties.getProperty("consumer_secret_key");
		} catch (Exception e) {
			// Any failure to open or read the resource ends construction with an unchecked
			// exception.
			throw new RuntimeException("Failed to load consumer keys from oath.properties");
		}
	}
	
	public void configureOAuth(Twitter twitter) {
		twitter.setOAuthConsumer(consumerKey, consumerSecretKey);
		// Without a token only the consumer credentials are set on the Twitter instance.
		if (hasAccessToken()) {
			twitter.setOAuthAccessToken(accessToken);
		}
	}
	
	public AccessToken loadAccessToken() {
		AccessToken accessToken = null;
		String authKey = prefs.getString(AUTH_KEY, null);
		String authSecretKey = prefs.getString(AUTH_SECRET_KEY, null);
		// Both halves must be stored; if only one is present, no token is returned.
		if (authKey != null && authSecretKey != null) {
			accessToken = new AccessToken(authKey, authSecretKey);
		}
		return accessToken;
	}
	
	public void storeAccessToken(AccessToken accessToken) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AUTH_KEY, accessToken.getToken());
		editor.putString(AUTH_SECRET_KEY, accessToken.getTokenSecret());
		editor.commit();
		this.accessToken = accessToken;
	}
	
	public void deleteAccessToken() {
		accessToken = null;
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(AUTH_KEY);
		editor.remove(AUTH_SECRET_KEY);
		editor.commit();
	}
}
