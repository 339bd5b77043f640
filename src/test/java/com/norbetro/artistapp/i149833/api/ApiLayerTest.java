/*
 * Runs each task class of api.tasks as an AsyncTask against the server that
 * AppTestSupport.server() gives, and checks only the value the task returns, since every delegate
 * does nothing. Before every test a mobile connection is posted and set on the application. The
 * tests then read the artist id, mobile application and preferences from that same application.
 * Some checks also read what the server recorded: song plays, push keys and flags, and shortened
 * links.
 */
package com.norbetro.artistapp.i149833.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbetro.artistapp.i149833.AppTestSupport;
import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.api.tasks.GetArtistDataApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetArtistLinksApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetArtistPhotosApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetArtistVideosApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetBlogEntriesApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetFileTokensApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetMobileApplicationApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetShowsApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetSongsApiTask;
import com.norbetro.artistapp.i149833.api.tasks.PatchMobileDevicesApiTask;
import com.norbetro.artistapp.i149833.api.tasks.PostFanReachApiTask;
import com.norbetro.artistapp.i149833.api.tasks.PostMobileConnectionsApiTask;
import com.norbetro.artistapp.i149833.api.tasks.PostSongProgressApiTask;
import com.norbetro.artistapp.i149833.models.ArtistData;
import com.norbetro.artistapp.i149833.models.MobileConnection;
import com.norbetro.artistapp.i149833.models.ShowList;
import com.norbetro.artistapp.i149833.models.SongList;
import com.norbetro.artistapp.i149833.utils.LinkShortener;

import android.os.AsyncTask;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Each api.tasks class against the stand-in server, as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest {
	NorbeTroApplication app;
	StandInServer server;
	MobileConnection connection;

	/**
	 * Proxy.newProxyInstance returns Object, hence the unchecked cast. The handler returns null
	 * for every call, so delegate callbacks do nothing, and a delegate method with a primitive
	 * return type would throw NullPointerException instead.
	 */
	@SuppressWarnings("unchecked")
	static <T> T delegate(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> null);
	}

	/**
	 * The varargs become the task's params, so run(task, null, app) passes {null, app}. get fails
	 * the test with TimeoutException after 10 seconds and wraps an exception thrown inside the
	 * task in ExecutionException.
	 */
	static <R> R run(AsyncTask<Object, ?, R> task, Object... args) throws Exception {
		return task.execute(args).get(10, TimeUnit.SECONDS);
	}

	@Before
	public void connect() throws Exception {
		server = AppTestSupport.server();
		app = NorbeTroApplication.getInstance();
		// The connection comes from a real post to the server and is set on the application before
		// any test body runs.
		connection = run(new PostMobileConnectionsApiTask(delegate(PostMobileConnectionsApiTask.PostMobileConnectionsApiDelegate.class)), null, app);
		app.setMobileConnection(connection);
	}

	@Test
	public void eachTaskGivesItsParsedModel() throws Exception {
		String artist = app.getArtistId();
		assertNotNull(connection.getSessionId());

		// These artist tasks take (artist id, null, application), and each check needs only a
		// non-empty parsed list.
		ArtistData data = run(new GetArtistDataApiTask(delegate(GetArtistDataApiTask.GetArtistDataApiDelegate.class)), artist, null, app);
		assertFalse(data.getBio().isEmpty());
		assertFalse(run(new GetArtistLinksApiTask(delegate(GetArtistLinksApiTask.GetArtistLinksApiDelegate.class)), artist, null, app).getLinks().isEmpty());
		assertFalse(run(new GetArtistPhotosApiTask(delegate(GetArtistPhotosApiTask.GetArtistPhotosApiDelegate.class)), artist, null, app).getThumbnailUrls().isEmpty());
		assertFalse(run(new GetArtistVideosApiTask(delegate(GetArtistVideosApiTask.GetArtistVideosApiDelegate.class)), artist, null, app).getVideos().isEmpty());
		assertFalse(run(new GetBlogEntriesApiTask(delegate(GetBlogEntriesApiTask.GetBlogEntriesApiDelegate.class)), artist, null, app).getEntries().isEmpty());

		// The show task takes the application first and the list kind, upcoming or past, last.
		ShowList upcoming = run(new GetShowsApiTask(delegate(GetShowsApiTask.GetShowsApiDelegate.class)), app, artist, null, "upcoming");
		ShowList past = run(new GetShowsApiTask(delegate(GetShowsApiTask.GetShowsApiDelegate.class)), app, artist, null, "past");
		// Equal sizes require ShowList.getUpcomingShows to keep as many shows as the upcoming list
		// holds. The past list must be non-empty so that the filter leaving none of it proves
		// something.
		assertEquals(upcoming.getShows().size(), ShowList.getUpcomingShows(upcoming.getShows()).size());
		assertTrue(ShowList.getUpcomingShows(past.getShows()).isEmpty());
		assertFalse(past.getShows().isEmpty());

		SongList songs = run(new GetSongsApiTask(delegate(GetSongsApiTask.GetSongsApiDelegate.class)), artist, null, app);
		assertFalse(songs.getSongs().isEmpty());
		// File tokens take only (null, app), and the result's randomToken field must be set.
		assertNotNull(run(new GetFileTokensApiTask(delegate(GetFileTokensApiTask.GetFileTokensApiDelegate.class)), null, app).randomToken);
		assertEquals(app.getMobileApplication().getId(), run(new GetMobileApplicationApiTask(delegate(GetMobileApplicationApiTask.GetMobileApplicationApiDelegate.class)),
				String.valueOf(app.getMobileApplication().getId()), app).getId());

		// nanoTime makes the address new on each run, so the first post gives "inserted" even if
		// the server kept earlier fans, and the same post again gives "duplicate".
		String fan = "fan" + System.nanoTime() + "@example.com";
		assertEquals("inserted", run(new PostFanReachApiTask(delegate(PostFanReachApiTask.PostFanReachApiDelegate.class)), artist, "key", fan));
		assertEquals("duplicate", run(new PostFanReachApiTask(delegate(PostFanReachApiTask.PostFanReachApiDelegate.class)), artist, "key", fan));

		// This task takes no delegate and is run directly with (song id, 50). It must return true,
		// and the server's plays for that song must then hold 50.
		int song = songs.getSongs().get(0).getId();
		assertTrue(new PostSongProgressApiTask().execute(song, 50).get(10, TimeUnit.SECONDS));
		assertTrue(server.plays.get(song).contains(50));
	}

	@Test
	public void aRequestForAnUnknownArtistGivesNull() throws Exception {
		// The server knows no artist "0", so each task returns null instead of a model or status.
		assertNull(run(new GetArtistDataApiTask(delegate(GetArtistDataApiTask.GetArtistDataApiDelegate.class)), "0", null, app));
		assertNull(run(new GetSongsApiTask(delegate(GetSongsApiTask.GetSongsApiDelegate.class)), "0", null, app));
		assertNull(run(new PostFanReachApiTask(delegate(PostFanReachApiTask.PostFanReachApiDelegate.class)), "0", "key", "fan@example.com"));
	}

	@Test
	public void patchingTheDeviceRegistersThePushKeyAndEnablesPush() throws Exception {
		// A fresh key on each run, so the server's record can only match if this patch stored it.
		String key = "push-" + System.nanoTime();
		// The result is not read; get only waits until the task has finished so that its effects
		// can be checked.
		new PatchMobileDevicesApiTask().execute(key, connection.getMobileDeviceId()).get(10, TimeUnit.SECONDS);

		assertEquals(key, server.pushKeys.get(connection.getMobileDeviceId()));
		// Push is enabled per platform link id of the application, not per device id.
		assertEquals(Boolean.TRUE, server.pushEnabled.get(app.getMobileApplicationPlatformLinkId()));
		assertTrue(app.getApplicationPreferences().getBoolean(NorbeTroApplication.PUSH_KEY_IS_REGISTERED_PREFERENCE, false));
	}

	@Test
	public void linkShortenerGivesOneShortLinkPerLinkOrNullWhenItsAttemptsFail() throws Exception {
		LinkShortener shortener = new LinkShortener(app);
		String link = "http://norbetro.example/" + System.nanoTime();
		// shorten(String) gives the short link directly. Asking again for the same link must give
		// the same short link, and an empty link gives null.
		String shortLink = shortener.shorten(link);
		assertTrue(shortLink.startsWith("http://s.example/"));
		assertEquals(shortLink, shortener.shorten(link));
		assertNull(shortener.shorten(""));

		// shortened links are ready when the listener hears so: the shortener was asked before
		final String later = "http://norbetro.example/later" + System.nanoTime();
		// The listener completes this with whether the server already held the later link at the
		// moment the listener ran.
		final CompletableFuture<Boolean> askedWhenReady = new CompletableFuture<Boolean>();
		shortener.shorten(new String[] { later }, links -> askedWhenReady.complete(server.shortLinks.containsKey(later)));
		assertTrue(askedWhenReady.get(10, TimeUnit.SECONDS));
	}
}
