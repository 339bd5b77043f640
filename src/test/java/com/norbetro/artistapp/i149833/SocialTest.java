/*
 * Exercises the Social screen's sharing and mailing-list tabs, opened through
 * AppTestSupport.openTab inside SocialActivity after a connected home screen is set up before each
 * test. Results are read back from the server: the short link it issued for the marketing URL, the
 * tweets its Twitter side recorded, its fan addresses and its fan_reaches requests. A Twitter
 * login builds TwitterLoginActivity from the intent the sharing screen started for a result and
 * hands that screen's result back by hand.
 */
package com.norbetro.artistapp.i149833;

import static com.norbetro.artistapp.i149833.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.activities.HomeActivity;
import com.norbetro.artistapp.i149833.activities.MailingListActivity;
import com.norbetro.artistapp.i149833.activities.SharingActivity;
import com.norbetro.artistapp.i149833.activities.SocialActivity;
import com.norbetro.artistapp.i149833.activities.TwitterLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The Social screen's tabs: sharing the app's short link by email and on Twitter, and joining the mailing list.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	HomeActivity home;
	StandInServer server;
	NorbeTroApplication app;

	/**
	 * Runs before each test, so every tab opens against an established connection.
	 */
	@Before
	public void connect() {
		home = AppTestSupport.connect().get();
		server = AppTestSupport.server();
		app = NorbeTroApplication.getInstance();
	}

	<T extends Activity> ActivityController<T> openTab(Class<T> type, String tag) {
		// Returns the controller rather than the activity, so a test can pause and resume the
		// screen.
		return AppTestSupport.openTab(SocialActivity.class, tag, type);
	}

	@Test
	public void emailCarriesTheShortLink() {
		final SharingActivity sharing = openTab(SharingActivity.class, "sharing_tab").get();
		sharing.findViewById(R.id.share_email_image).performClick();
		// Waits for the started intent, which carries the email intent as its EXTRA_INTENT.
		await(() -> shadowOf(sharing).peekNextStartedActivity() != null);

		Intent email = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The server keys short links by the long URL; the email text must contain the one issued
		// for the marketing URL.
		String shortLink = server.shortLinks.get(app.getMarketingUrl());
		assertNotNull(shortLink);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(shortLink));
	}

	/** Logs in on the login screen that the sharing screen asked for, and hands its result back. */
	void login(SharingActivity sharing, String password) {
		// Takes the next for-result request, so this must follow the click that asked for a login.
		Intent request = shadowOf(sharing).getNextStartedActivityForResult().intent;
		final TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, request).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText("norbefan");
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		((CheckBox) login.findViewById(R.id.twitter_login_checkbox)).setChecked(true);
		login.findViewById(R.id.twitter_login_button).performClick();
		// The login screen finishes after a failed login as well as a successful one.
		await(() -> login.isFinishing());
		// Delivers the login's result code and intent to the sharing screen, as Android would on
		// return.
		shadowOf(sharing).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	@Test
	public void tweetsTheShortLinkAfterALoginAndDisconnects() {
		ActivityController<SharingActivity> controller = openTab(SharingActivity.class, "sharing_tab");
		final SharingActivity sharing = controller.get();
		sharing.findViewById(R.id.share_twitter_image).performClick();
		login(sharing, "letmein");
		// Runs the screen through onPause and onResume after the result, as on returning from the
		// login screen.
		controller.pause().resume();

		// Short-circuits until a short link exists, then looks for it in the recorded tweets.
		await(() -> server.shortLinks.containsKey(app.getMarketingUrl())
				&& server.twitter().tweets.toString().contains(server.shortLinks.get(app.getMarketingUrl())));
		TextView screenName = (TextView) sharing.findViewById(R.id.screen_name_text);
		assertEquals("norbefan", screenName.getText().toString());

		// Tapped while logged in, the connect image disconnects: authorization and access token
		// are cleared and the screen name no longer shows.
		sharing.findViewById(R.id.twitter_connect_image).performClick();
		assertFalse(app.isTwitterAuthorized());
		assertNull(app.getAccessToken());
		assertFalse("norbefan".equals(screenName.getText().toString()));
	}

	@Test
	public void aFailedLoginSaysSoAndTweetsNothing() {
		SharingActivity sharing = openTab(SharingActivity.class, "sharing_tab").get();
		// Counted before the attempt, so the check below sees only tweets the failed login might
		// cause.
		int tweets = server.twitter().tweets.size();
		sharing.findViewById(R.id.share_twitter_image).performClick();
		login(sharing, "wrong");

		// A wrong password shows the failure toast and leaves a dialog showing.
		assertEquals(app.getString(R.string.twitter_authentication_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		await(() -> true);
		assertEquals(tweets, server.twitter().tweets.size());
	}

	/**
	 * Counts server requests whose path contains fan_reaches; a rise means a join reached the
	 * server.
	 */
	int fanReachRequests() {
		int count = 0;
		for (StandInServer.Request request : server.requests) {
			if (request.path.contains("fan_reaches")) {
				count++;
			}
		}
		return count;
	}

	void join(MailingListActivity list, String email) {
		((EditText) list.findViewById(R.id.email_edit_text)).setText(email);
		// Calls the join handler directly with a null view.
		list.onJoinClicked(null);
	}

	/**
	 * True only if the latest dialog is showing with exactly that string's message; String.valueOf
	 * turns a null message into "null".
	 */
	boolean says(int messageId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& app.getString(messageId).equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	@Test
	public void newAddressJoinsAndTheSameAgainIsAlreadyAFan() {
		MailingListActivity list = openTab(MailingListActivity.class, SocialActivity.MailingListTab).get();
		// nanoTime makes the address new to the server, so the first join meets no existing fan.
		final String email = "fan" + System.nanoTime() + "@example.com";

		join(list, email);
		await(() -> says(R.string.thanks_for_being_a_fan));
		assertTrue(server.fans.contains(email));

		join(list, email);
		await(() -> says(R.string.you_are_already_a_fan));
	}

	@Test
	public void emptyAndMalformedAddressesSendNothing() {
		MailingListActivity list = openTab(MailingListActivity.class, SocialActivity.MailingListTab).get();
		int before = fanReachRequests();

		// Empty and malformed addresses are answered at once, with no waiting, and send no
		// fan_reaches request.
		join(list, "");
		assertTrue(says(R.string.enter_an_email_address));
		join(list, "fan.example.com");
		assertTrue(says(R.string.enter_valid_email_address));

		await(() -> true);
		assertEquals(before, fanReachRequests());
	}
}
