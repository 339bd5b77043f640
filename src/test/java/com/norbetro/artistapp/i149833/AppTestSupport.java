package com.norbetro.artistapp.i149833;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.activities.HomeActivity;
import com.norbetro.artistapp.i149833.services.ReverbMusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server, and the app's own start from its launcher.
 */
public class AppTestSupport {

	/**
	 * Tests call this many times, both to start the server and to read its data.
	 */
	public static StandInServer server() {
		return StandInServer.start();
	}

	/** Runs the main looper (AsyncTask results, delegates) until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) {
		// Ten seconds, in milliseconds.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// Idling runs what other threads posted to the main looper. The sleep gives those
				// threads time to get there.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Assertion failures, including the timeout, pass through unwrapped. Checked
			// exceptions from the condition are wrapped instead.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Runs work posted just as the condition became true, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: binding to the app's music service reaches a real one, which it returns. */
	public static ReverbMusicService hostMusicService() {
		Application app = RuntimeEnvironment.getApplication();
		ReverbMusicService service = Robolectric.setupService(ReverbMusicService.class);
		// bindService for this component then hands out this service's binder, so every screen
		// reaches the same instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReverbMusicService.class), service.onBind(null));
		return service;
	}

	/**
	 * Starts the app from its launcher, with the stand-in server. The host's part: a real music service,
	 * and external storage mounted as on a phone.
	 */
	public static ActivityController<HomeActivity> launch() {
		// The server and the service must be ready before setup(), which runs the launch itself.
		server();
		hostMusicService();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	/** Starts the app from its launcher and waits for its connection to the stand-in server. */
	public static ActivityController<HomeActivity> connect() {
		ActivityController<HomeActivity> home = launch();
		awaitConnection();
		return home;
	}

	/**
	 * Waits for the app's connection, and for the songs fetched after it to reach the music service:
	 * left in flight, that fetch would land in the next test's start.
	 */
	public static void awaitConnection() {
		await(new Callable<Boolean>() {
			public Boolean call() {
				NorbeTroApplication app = NorbeTroApplication.getInstance();
				// Both are required: a connection alone would leave the song fetch still running.
				return app.hasMobileConnection() && app.getPlaylist() != null;
			}
		});
	}

	/** Opens a tab's screen as its tab host would: the host's tab intent, started. */
	public static <T extends Activity> ActivityController<T> openTab(Class<? extends TabActivity> host, String tag, Class<T> type) {
		TabActivity tabs = Robolectric.buildActivity(host).setup().get();
		// The intent the host itself gave the tab, so the screen starts with the same extras and
		// action.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, tab).setup();
	}

	/** The titles of the items of the context menu shown last. */
	public static List<String> menuTitles() {
		// Fails with a ClassCastException if the latest dialog is not an AlertDialog.
		ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			titles.add(((MenuItem) menu.getItem(i)).getTitle().toString());
		}
		return titles;
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
