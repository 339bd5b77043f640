/*
 * Shares the app's marketing link, shortened when the shortener gives a result, either through an
 * email chooser or as a tweet, and shows which Twitter account is connected. Both share buttons go
 * through shareLink, whose shortener listener is called off the main thread, so it hands the link
 * back to the UI thread to email it or tweet it in an AsyncTask. If Twitter is not authorized, the
 * share button first starts authentication and sets shareAfterLogin, and onActivityResult uses
 * that flag to finish the share. Dialogs are shown by id and built in onCreateDialog, and onResume
 * refreshes the account views each time the screen returns.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;
import com.norbetro.artistapp.i149833.utils.LinkShortener;
import com.norbetro.artistapp.i149833.utils.TwitterHelper;

import java.util.List;

import twitter4j.TwitterException;

/**
 * Shares the app's link by email and on Twitter, and shows the connected
 * Twitter account.
 */
public class SharingActivity extends BaseTabChildActivity {

	private static final String TAG = "SharingActivity";

	/**
	 * Ids for showDialog; onCreateDialog builds the dialog for each one, and any other id falls
	 * through to the superclass.
	 */
	static final int PROGRESS_DIALOG = 0;
	static final int TWEETING_DIALOG = 1;

	/**
	 * Values for shareLink's way argument; any value other than SHARE_BY_EMAIL ends up tweeting.
	 */
	private static final int SHARE_BY_EMAIL = 0;
	private static final int SHARE_ON_TWITTER = 1;

	private TwitterHelper twitterHelper;
	private TextView screenNameText;
	private ImageView twitterConnectImage;
	/**
	 * Tells onActivityResult whether a successful login should go on to tweet: the share button
	 * sets it true, while the connect button sets it false, so logging in from there posts
	 * nothing.
	 */
	private boolean shareAfterLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharing_activity);

		twitterHelper = new TwitterHelper(this);
		screenNameText = (TextView) findViewById(R.id.screen_name_text);
		twitterConnectImage = (ImageView) findViewById(R.id.twitter_connect_image);
	}

	public void onShareEmailClicked(View v) {
		shareLink(SHARE_BY_EMAIL);
	}

	public void onShareTwitterClicked(View v) {
		if (getActivityHelper().isTwitterAuthorized()) {
			shareLink(SHARE_ON_TWITTER);
		} else {
			// This must be set before authentication starts, because the result comes back later
			// through onActivityResult.
			shareAfterLogin = true;
			twitterHelper.beginTwitterAuthentication();
		}
	}

	public void onTwitterConnectClicked(View v) {
		if (getActivityHelper().isTwitterAuthorized()) {
			// The views are refreshed right after logout so that the name and button switch to the
			// logged-out state.
			getActivityHelper().getApplication().twitterLogout();
			setupTwitterAccount();
		} else {
			shareAfterLogin = false;
			twitterHelper.beginTwitterAuthentication();
		}
	}

	/**
	 * Shortens the app's link, then shares it the given way.
	 */
	private void shareLink(final int way) {
		final String marketingUrl = getActivityHelper().getApplication().getMarketingUrl();

		// The progress dialog stays up while the link is shortened, and the UI runnable dismisses
		// it.
		showDialog(PROGRESS_DIALOG);
		getActivityHelper().getApplication().shorten(new String[] { marketingUrl },
				new LinkShortener.ShortenListener() {

			public void onLinkReady(List<String> links) {
				// called off the main thread: the screen's work goes back to it
				String shortLink = links.get(0);
				// Only one URL is passed in, so the link sits at index 0; when the shortener
				// returns null there, the long marketing URL is shared instead.
				final String link = shortLink != null ? shortLink : marketingUrl;

				runOnUiThread(new Runnable() {

					public void run() {
						// The helper's dismissDialog catches the IllegalArgumentException thrown
						// for a dialog that was never shown, so a missing dialog does not crash
						// the screen.
						getActivityHelper().dismissDialog(PROGRESS_DIALOG);
						if (way == SHARE_BY_EMAIL) {
							shareByEmail(link);
						} else {
							shareOnTwitter(link);
						}
					}
				});
			}
		});
	}

	private void shareByEmail(String link) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share_email_subject, getString(R.string.artist_name)));
		email.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_email_template, getString(R.string.artist_name), link));
		startActivity(Intent.createChooser(email, getString(R.string.email_chooser_title)));
	}

	private void shareOnTwitter(String link) {
		final String tweet = twitterHelper.getLinkShareText(getString(R.string.app_name), link, link);

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread before doInBackground, so the tweeting dialog
				// is already up while the network call runs.
				showDialog(TWEETING_DIALOG);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// This network call runs off the UI thread; a TwitterException is logged and
					// turned into false, but any other exception is not caught here.
					getActivityHelper().getTwitter().updateStatus(tweet);
					return true;
				} catch (TwitterException e) {
					Log.v(TAG, "Failed to tweet the link: " + e);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean shared) {
				// Back on the UI thread, the dialog is dismissed and then the toast reports the
				// outcome, chosen by the Boolean that doInBackground returned.
				getActivityHelper().dismissDialog(TWEETING_DIALOG);
				Toast.makeText(getBaseContext(), shared ? R.string.link_was_shared : R.string.sharing_link_to_twitter_failed,
						Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	/**
	 * Shows the connected Twitter account, and whether a tap connects or disconnects.
	 */
	private void setupTwitterAccount() {
		if (getActivityHelper().isTwitterAuthorized()) {
			screenNameText.setText(twitterHelper.getScreenName());
			twitterConnectImage.setImageResource(R.drawable.socialmedia_twitter_logout_button);
		} else {
			screenNameText.setText(R.string.twitter_login);
			twitterConnectImage.setImageResource(R.drawable.socialmedia_twitter_login_button);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only authentication results are handled; results for any other request code are ignored.
		if (requestCode == TwitterHelper.AUTHENTICATE_REQUEST) {
			if (resultCode == RESULT_OK) {
				if (shareAfterLogin) {
					shareLink(SHARE_ON_TWITTER);
				}
			} else {
				// A failed or cancelled login toasts the result code, and shows the error details
				// only when the result carried data.
				twitterHelper.toastResultNotOK(resultCode);
				if (data != null) {
					twitterHelper.showTwitterAuthenticationError(data);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case PROGRESS_DIALOG:
			dialog = getActivityHelper().createProgressDialog(0, R.string.please_wait);
			break;
		case TWEETING_DIALOG:
			dialog = getActivityHelper().createProgressDialog(0, R.string.sharing_link_to_twitter);
			break;
		}

		if (dialog == null) {
			// Any id this screen does not define is left to the superclass.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/social/sharing");
		super.onResume();
		// This runs after super.onResume so the account views are refreshed on each return,
		// including after the authentication screen closes.
		setupTwitterAccount();
	}
}
