/*
 * Checks the app's start against the server's platform data: a normal connection, a disabled
 * platform, a required newer version, refused connections, and the notifications switch. Each
 * failure test changes one server setting, launches the app, waits for the first showing dialog
 * that isn't a ProgressDialog and presses a button. The finally blocks restore each setting from
 * the server's data, so later tests start from the original values.
 */
package com.norbetro.artistapp.i149833;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.activities.HomeActivity;
import com.norbetro.artistapp.i149833.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The server is shared through AppTestSupport, which is why each test puts back what it
	 * changes.
	 */
	final StandInServer server = AppTestSupport.server();

	@Test
	public void connectionReachesTheApplicationAndLaterRequests() {
		HomeActivity home = AppTestSupport.connect().get();
		String sessionId = NorbeTroApplication.getInstance().mobileConnection.getSessionId();
		// The request list is copied before the scan so a request added meanwhile doesn't disturb
		// it; a match needs the songs path and this connection's session id.
		AppTestSupport.await(() -> new ArrayList<StandInServer.Request>(server.requests).stream()
				.anyMatch(r -> r.path.endsWith("/songs.json") && sessionId.equals(r.sessionId)));
		assertEquals("Norbe Tro", ((TextView) home.findViewById(R.id.titlebar_text)).getText().toString());
	}

	@Test
	public void disabledPlatformStopsAtItsDialog() {
		server.setPlatformStatus("Disabled for maintenance");
		try {
			HomeActivity home = AppTestSupport.launch().get();
			AlertDialog dialog = awaitDialog();
			assertEquals(home.getString(R.string.this_application_is_unavailable), shadowOf(dialog).getMessage());
			// The neutral button ends the app at the unavailable dialog.
			click(dialog, DialogInterface.BUTTON_NEUTRAL);
			assertTrue(home.isFinishing());
		} finally {
			server.setPlatformStatus(server.data().path("platform").path("status").getTextValue());
		}
	}

	@Test
	public void oldVersionStopsAtUpdateWhichOpensTheStore() {
		// A raised minimum version stops the start at the update dialog; its positive button
		// finishes the app and opens the platform's store_url.
		server.setVersionMinimum("1.0.1");
		try {
			HomeActivity home = AppTestSupport.launch().get();
			AlertDialog dialog = awaitDialog();
			assertEquals(home.getString(R.string.update_message), shadowOf(dialog).getMessage());
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			assertTrue(home.isFinishing());
			Intent store = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(server.data().path("platform").path("store_url").getTextValue(), store.getDataString());
		} finally {
			server.setVersionMinimum(server.data().path("platform").path("version_minimum").getTextValue());
		}
	}

	@Test
	public void refusedConnectionOffersRetry() {
		server.setConnectionsRefused(true);
		try {
			HomeActivity home = AppTestSupport.launch().get();
			AlertDialog dialog = awaitDialog();
			assertEquals(home.getString(R.string.unable_to_connect), shadowOf(dialog).getMessage());
			// Connections are allowed again before Retry, so the second attempt can reach the
			// server and awaitConnection returns.
			server.setConnectionsRefused(false);
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			AppTestSupport.awaitConnection();
		} finally {
			server.setConnectionsRefused(false);
		}
	}

	@Test
	public void notificationsSwitchChangesTheFlagOnTheServer() {
		HomeActivity home = AppTestSupport.connect().get();
		NorbeTroApplication app = NorbeTroApplication.getInstance();
		// the push registration that follows the connection turns notifications on first
		AppTestSupport.await(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("notifications"));
		shadowOf(home).clickMenuItem(R.id.settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		CheckBoxPreference notifications = (CheckBoxPreference) settings.findPreference("notifications");
		// The link id keys the server's pushEnabled map.
		int linkId = app.getMobileApplicationPlatformLinkId();

		notifications.setChecked(false);
		// The toast count is awaited before reading the server's flag: 1 after unchecking, 2 after
		// checking.
		AppTestSupport.await(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(Boolean.FALSE, server.pushEnabled.get(linkId));
		assertEquals(settings.getString(R.string.notifications_are_disabled), ShadowToast.getTextOfLatestToast());

		notifications.setChecked(true);
		AppTestSupport.await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(Boolean.TRUE, server.pushEnabled.get(linkId));
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idles the main looper so the button's effects have run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog that the start stops at, once the connecting dialog is gone. */
	private static AlertDialog awaitDialog() {
		// Skips the connecting ProgressDialog and any dialog not yet showing.
		AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
