/*
 * Logs in to Twitter with a user name and password. A click proceeds only when the terms box is
 * checked and both fields are filled. An AsyncTask then exchanges the credentials for an access
 * token from the application's Twitter client, with a dialog shown while it runs. On success the
 * token is stored and set on the client, the screen name is cached and the result is RESULT_OK. On
 * failure the result is RESULT_FIRST_USER with an "errorString" extra. The activity finishes
 * either way.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.utils.TwitterHelper;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Logs the fan in to Twitter with user name and password (xAuth).
 * The result is RESULT_OK once the access token is kept, otherwise it carries an "errorString" extra.
 */
public class TwitterLoginActivity extends Activity {

	private static final String TAG = "TwitterLoginActivity";

	static final int AUTHENTICATING_DIALOG = 0;

	private EditText usernameEdit;
	private EditText passwordEdit;
	private CheckBox termsCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_login_activity);
		setTitle(R.string.twitter_login);

		usernameEdit = (EditText)findViewById(R.id.username_edit);
		passwordEdit = (EditText)findViewById(R.id.password_edit);
		termsCheckBox = (CheckBox)findViewById(R.id.twitter_login_checkbox);
	}

	public void onLoginClicked(View button) {
		String username = usernameEdit.getText().toString().trim();
		// The password is not trimmed, so leading and trailing spaces are sent as typed.
		String password = passwordEdit.getText().toString();

		// If any condition fails, the click does nothing and shows no message.
		if (termsCheckBox.isChecked() && !Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password)) {
			authenticate(username, password);
		}
	}

	private void authenticate(String username, String password) {
		final NorbeTroApplication app = (NorbeTroApplication)getApplication();

		new AsyncTask<String, Void, AccessToken>() {

			// Written on the background thread when the exchange fails, and read in onPostExecute
			// on the main thread.
			private String errorString;

			@Override
			protected void onPreExecute() {
				showDialog(AUTHENTICATING_DIALOG);
			}

			@Override
			protected AccessToken doInBackground(String... params) {
				try {
					// params holds the user name then the password, in the order passed to
					// execute.
					return app.getTwitter().getOAuthAccessToken(params[0], params[1]);
				} catch (TwitterException e) {
					Log.e(TAG, "Failed to authenticate: " + e);
					errorString = e.getMessage();
				}
				// Null tells onPostExecute the login failed. errorString may also be null if the
				// exception had no message.
				return null;
			}

			@Override
			protected void onPostExecute(AccessToken token) {
				dismissDialog(AUTHENTICATING_DIALOG);

				if (token != null) {
					app.setAccessToken(token);
					app.getTwitter().setOAuthAccessToken(token);
					new TwitterHelper(TwitterLoginActivity.this).cacheScreenName(token.getScreenName());
					setResult(RESULT_OK);
				} else {
					Intent data = new Intent();
					data.putExtra("errorString", errorString);
					setResult(RESULT_FIRST_USER, data);
				}
				// The activity finishes in both cases, so the caller reads the outcome from the
				// result code.
				finish();
			}
		}.execute(username, password);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case AUTHENTICATING_DIALOG:
			// The progress dialog is built by the application, since this activity has no activity
			// helper.
			dialog = ((NorbeTroApplication)getApplication()).createProgressDialog(this, 0, R.string.authenticating);
			break;
		}

		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
}
