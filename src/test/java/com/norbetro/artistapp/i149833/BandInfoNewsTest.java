/*
 * Robolectric tests for the band info tabs, the News tabs for notifications and the blog, push
 * handling and tweet text extraction. Most tests first call connect, then open a tab's screen as
 * its host would and wait on the main looper for the list adapter or picture to fill in. Expected
 * values are read from the data the test server serves rather than written into the tests, apart
 * from the notification menu items and the push action. Taps are simulated on list rows, and the
 * outcome is read from the next started activity or the latest dialog.
 */
package com.norbetro.artistapp.i149833;

import static com.norbetro.artistapp.i149833.AppTestSupport.await;
import static com.norbetro.artistapp.i149833.AppTestSupport.connect;
import static com.norbetro.artistapp.i149833.AppTestSupport.openTab;
import static com.norbetro.artistapp.i149833.AppTestSupport.server;
import static com.norbetro.artistapp.i149833.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.norbetro.artistapp.i149833.activities.BandInfoActivity;
import com.norbetro.artistapp.i149833.activities.BiographyActivity;
import com.norbetro.artistapp.i149833.activities.BlogActivity;
import com.norbetro.artistapp.i149833.activities.LinksActivity;
import com.norbetro.artistapp.i149833.activities.NewsActivity;
import com.norbetro.artistapp.i149833.activities.NotificationActivity;
import com.norbetro.artistapp.i149833.activities.NotificationsActivity;
import com.norbetro.artistapp.i149833.models.BlogPost;
import com.norbetro.artistapp.i149833.models.Links;
import com.norbetro.artistapp.i149833.receivers.IntentReceiver;
import com.norbetro.artistapp.i149833.utils.TwitterTextHelper;
import com.urbanairship.push.PushManager;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Band info (biography, links), the News tabs for notifications and the blog, and push notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class BandInfoNewsTest {

	/**
	 * The adapter is set only after the list's data arrives, so this keeps running the main looper
	 * until it is no longer null.
	 */
	static <T extends ListActivity> T openList(Class<? extends TabActivity> host, Class<T> type, String tag) {
		final T list = openTab(host, tag, type).get();
		await(() -> list.getListAdapter() != null);
		return list;
	}

	/**
	 * This builds a fresh row view through the adapter and clicks it, then returns the activity
	 * the click started, or null if it started none.
	 */
	static Intent tapped(ListActivity list, int position) {
		list.getListView().performItemClick(list.getListAdapter().getView(position, null, list.getListView()), position, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void bandInfoTabsShowTheArtistAndItsLinks() {
		connect();
		JsonNode artist = server().data().get("artist");
		final BiographyActivity bio = openTab(BandInfoActivity.class, "biography_tab", BiographyActivity.class).get();
		final ImageView picture = (ImageView) bio.findViewById(R.id.band_pic);
		// The band picture is loaded asynchronously, so the test waits for its drawable before
		// checking anything else on the screen.
		await(() -> picture.getDrawable() != null);
		assertEquals(artist.get("name").getTextValue(), text(bio.getWindow().getDecorView(), R.id.artist_text));
		assertEquals(artist.get("bio").getTextValue(), text(bio.getWindow().getDecorView(), R.id.band_bio));
		assertNotNull(NorbeTroApplication.getInstance().getArtistData());

		LinksActivity links = openList(BandInfoActivity.class, LinksActivity.class, "links_tab");
		JsonNode served = server().data().get("links");
		assertEquals(served.size(), links.getListAdapter().getCount());
		View row = links.getListAdapter().getView(0, null, links.getListView());
		String website = served.get(0).get("website").getTextValue();
		assertEquals(website, text(row, R.id.link_text));
		ImageView icon = (ImageView) row.findViewById(R.id.link_icon);
		// The icon must be the resource that Links.getLinkImageResource picks for the website
		// name, compared by resource id.
		assertEquals(Links.getLinkImageResource(website), shadowOf(icon.getDrawable()).getCreatedFromResId());
		Intent open = tapped(links, 0);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(served.get(0).get("url").getTextValue(), open.getDataString());
	}

	@Test
	public void aTappedNotificationOffersCopyAndItsLinksUsersAndTags() {
		connect();
		NotificationsActivity notifications = openList(NewsActivity.class, NotificationsActivity.class, "notifications_tab");
		JsonNode served = server().data().get("notifications");
		assertEquals(served.size(), notifications.getListAdapter().getCount());
		View row = notifications.getListAdapter().getView(0, null, notifications.getListView());
		assertEquals(served.get(0).get("message").getTextValue(), text(row, R.id.message_text));

		// Unlike tapped, this clicks the laid-out child at 0, and the tap opens a context menu
		// dialog instead of starting an activity.
		notifications.getListView().performItemClick(notifications.getListView().getChildAt(0), 0, 0);
		ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		List<String> opened = new ArrayList<String>();
		// Each menu item is selected in turn; the copy item starts nothing, so its entry in opened
		// is null.
		for (int i = 0; i < menu.getCount(); i++) {
			titles.add(((MenuItem) menu.getItem(i)).getTitle().toString());
			notifications.onContextItemSelected((MenuItem) menu.getItem(i));
			Intent open = shadowOf(notifications).getNextStartedActivity();
			opened.add(open == null ? null : open.getDataString());
		}
		// The order is copy, then links, users and tags from the first served message; a user
		// opens a twitter.com profile, and a tag opens a search with "#" encoded, so "#tour"
		// becomes "%23tour".
		assertEquals(Arrays.asList("Copy to clipboard", "http://norbetro.example/video", "@friend", "#tour"), titles);
		assertEquals(Arrays.asList(null, "http://norbetro.example/video", "http://twitter.com/friend",
				"https://api.twitter.com/#!/search/%23tour"), opened);
		ClipboardManager clipboard = (ClipboardManager) notifications.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy item puts the whole message on the clipboard, not just one of the extracted
		// items.
		assertEquals(served.get(0).get("message").getTextValue(), clipboard.getText().toString());

		// a long press, with no tap before it, offers the items of the pressed notification
		notifications.getListView().getChildAt(1).performLongClick();
		assertEquals(Arrays.asList("Copy to clipboard", "http://tickets.example/norbetro/1", "@crystalballroom", "#portland"),
				AppTestSupport.menuTitles());
	}

	@Test
	public void blogListsEntriesNewestFirstAndATapShowsTheEntry() {
		connect();
		BlogActivity blog = openList(NewsActivity.class, BlogActivity.class, "blog_tab");
		assertEquals(server().data().get("blogs").size(), blog.getListAdapter().getCount());
		// Each adjacent pair must be strictly newer first, so two entries with the same date would
		// fail the test.
		for (int i = 1; i < blog.getListAdapter().getCount(); i++) {
			assertTrue(((BlogPost) blog.getListAdapter().getItem(i - 1)).getCreatedAtDate()
					.after(((BlogPost) blog.getListAdapter().getItem(i)).getCreatedAtDate()));
		}
		BlogPost newest = (BlogPost) blog.getListAdapter().getItem(0);
		View row = blog.getListAdapter().getView(0, null, blog.getListView());
		assertEquals(newest.getTitle(), text(row, R.id.news_title));

		// A blog tap shows the entry in a dialog, so the started-activity result of tapped is not
		// used.
		tapped(blog, 0);
		Dialog entry = ShadowDialog.getLatestDialog();
		assertEquals(newest.getTitle(), text(entry.getWindow().getDecorView(), R.id.blog_post_title_text));
		assertEquals(newest.getBody(), text(entry.getWindow().getDecorView(), R.id.blog_post_body_text));
	}

	@Test
	public void aPushKeyReceivedBeforeTheConnectionIsRegisteredOnceConnected() {
		// Only the server is started, without launching the app, so the push key exists before any
		// connection.
		server();
		await(() -> PushManager.shared().getAPID() != null);
		final String key = PushManager.shared().getAPID();
		// Before the connection, the server must not have this key yet.
		assertFalse(server().pushKeys.containsValue(key));
		connect();
		// Once connected, the key obtained earlier has to reach the server.
		await(() -> server().pushKeys.containsValue(key));
	}

	@Test
	public void aReceivedPushShowsItsMessageAndAnOpenedOneTheNotifications() {
		connect();
		NorbeTroApplication app = NorbeTroApplication.getInstance();
		// setClass makes the broadcast explicit, so it is delivered straight to IntentReceiver.
		Intent push = new Intent(PushManager.ACTION_PUSH_RECEIVED).setClass(app, IntentReceiver.class);
		app.sendBroadcast(push.putExtra(PushManager.EXTRA_ALERT, "Doors open at eight"));
		// The condition holds at once, so this just idles the main looper once, which delivers the
		// broadcast.
		await(() -> true);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), shown.getComponent().getClassName());
		// The activity is built from the intent the receiver started, so the "message" extra
		// reaches the screen.
		NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, shown).setup().get();
		assertEquals("Doors open at eight", text(notification.getWindow().getDecorView(), R.id.notification_text));

		app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).setClass(app, IntentReceiver.class));
		await(() -> true);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("com.norbetro.artistapp.i149833.intent.action.VIEW_NOTIFICATIONS", opened.getAction());
	}

	/** Items start their word, perhaps after punctuation; trailing punctuation, addresses and links' insides are left out */
	@Test
	public void extractionRules() {
		Iterable<String> tokens = TwitterTextHelper.tokenize(
				"  RT @norbe_tro: new #tour, dates http://x.example/a. (https://y.example) a@b.c http://m.example/@me # C#  ");
		// Each extraction consumes its iterator, so every call gets a fresh one from the same
		// tokens.
		assertEquals(Arrays.asList("http://x.example/a", "https://y.example", "http://m.example/@me"),
				TwitterTextHelper.extractLinks(tokens.iterator()));
		assertEquals(Arrays.asList("@norbe_tro"), TwitterTextHelper.extractUsers(tokens.iterator()));
		assertEquals(Arrays.asList("#tour"), TwitterTextHelper.extractHashTags(tokens.iterator()));
		// Trimming " " gives "", which splits into [""], and the remove("") call empties the list.
		assertFalse(TwitterTextHelper.tokenize(" ").iterator().hasNext());
	}
}
