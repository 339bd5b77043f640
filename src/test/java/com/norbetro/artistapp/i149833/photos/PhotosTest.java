/*
 * Drives PhotoGalleryActivity under Robolectric, opened before each test from the home screen's
 * photos button, and checks the thumbnail grid, the filmstrip opened from it, photo uploads and
 * DrawableManager's image binding. An upload goes through two helpers in order: chooseFromGallery
 * starts the picker from the submit dialog and feeds it a Uri until the confirm dialog shows, then
 * submit confirms and returns the outcome toast. Upload checks count the server's uploadedPhotos
 * before submitting, so only this test's upload is looked at.
 */
package com.norbetro.artistapp.i149833.photos;

import static com.norbetro.artistapp.i149833.AppTestSupport.await;
import static com.norbetro.artistapp.i149833.AppTestSupport.connect;
import static com.norbetro.artistapp.i149833.AppTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.activities.FilmstripActivity;
import com.norbetro.artistapp.i149833.activities.HomeActivity;
import com.norbetro.artistapp.i149833.activities.PhotoGalleryActivity;
import com.norbetro.artistapp.i149833.models.MobileApplication;
import com.norbetro.artistapp.i149833.utils.DrawableManager;
import com.roobit.restkit.RestClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6: the photo grid, the filmstrip and a fan's photo upload, through PhotoGalleryActivity opened from home.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	PhotoGalleryActivity gallery;

	@Before
	public void openGallery() {
		HomeActivity home = connect().get();
		// The click waits until the application holds a photoset, so the gallery never opens
		// before one is there.
		await(() -> NorbeTroApplication.getInstance().getPhotoset() != null);
		home.findViewById(R.id.photos_button).performClick();
		// The click only records the started intent; buildActivity with that intent and setup()
		// then create, start and resume the gallery.
		Intent intent = shadowOf(home).getNextStartedActivity();
		gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
	}

	@Test
	public void gridShowsThumbnailsAndTapOpensFilmstripAtThatPhoto() {
		final JsonNode photos = server().data().get("photos");
		final GridView grid = (GridView) gallery.findViewById(R.id.photo_grid);
		// Waits for one grid child per server photo and a loaded bitmap in the third child. This
		// wait and the later selection of index 2 both need the server data to hold at least three
		// photos.
		await(() -> grid.getAdapter() != null && grid.getChildCount() == photos.size()
				&& ((ImageView) grid.getChildAt(2)).getDrawable() instanceof BitmapDrawable);

		// Position 1 is the second photo, and the filmstrip counts positions from one, hence "2 of
		// N".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		FilmstripActivity filmstrip = Robolectric.buildActivity(FilmstripActivity.class, intent).setup().get();
		TextView navigation = (TextView) filmstrip.findViewById(R.id.navigation_text);
		TextView caption = (TextView) filmstrip.findViewById(R.id.caption_text);
		assertEquals("2 of " + photos.size(), navigation.getText().toString());
		assertEquals(photos.get(1).get("caption").asText(), caption.getText().toString());

		((Gallery) filmstrip.findViewById(R.id.photo_gallery)).setSelection(2);
		// The text is awaited because the selection may be handled after setSelection returns;
		// index 2 reads "3 of N".
		await(() -> navigation.getText().toString().equals("3 of " + photos.size()));
		assertEquals(photos.get(2).get("caption").asText(), caption.getText().toString());
	}

	@Test
	public void photoChosenFromGalleryIsConfirmedAndUploaded() throws Exception {
		byte[] png = png();
		chooseFromGallery(Uri.fromFile(write(png)));
		// The count is taken before submitting, so the new upload sits at index uploads and its
		// bytes can be compared exactly with the chosen file.
		final int uploads = server().uploadedPhotos.size();
		assertEquals("Photo submitted", submit());
		assertEquals(uploads + 1, server().uploadedPhotos.size());
		assertArrayEquals(png, server().uploadedPhotos.get(uploads));
	}

	@Test
	public void refusedUploadShowsTheServersMessage() throws Exception {
		NorbeTroApplication app = NorbeTroApplication.getInstance();
		MobileApplication artist = app.getMobileApplication();
		// Swaps in a mobile application with id 404404, parsed through RestClient's shared
		// ObjectMapper, so the upload names an artist the server refuses. The finally block puts
		// the real application back for the other tests.
		app.setMobileApplication(RestClient.getObjectMapper()
				.readValue("{\"page_object\": {\"id\": 404404}}", MobileApplication.class));
		try {
			chooseFromGallery(Uri.fromFile(write(png())));
			final int uploads = server().uploadedPhotos.size();
			// The toast carries the server's refusal message after "Photo upload failed - ", and
			// nothing is added to uploadedPhotos.
			assertEquals("Photo upload failed - No artist 404404 for the photo", submit());
			assertEquals(uploads, server().uploadedPhotos.size());
		} finally {
			app.setMobileApplication(artist);
		}
	}

	private File write(byte[] png) throws Exception {
		// Always the same file name, so each call overwrites the photo chosen before.
		File file = new File(gallery.getCacheDir(), "chosen.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png);
		out.close();
		return file;
	}

	@Test
	public void photoPickedFromAProviderThatGivesNoPathIsFoundByItsAddress() throws Exception {
		byte[] png = png();
		// A content Uri whose path is the file's absolute path. The cursor below has the DATA
		// column but no row, so no path comes from the provider, yet the exact bytes must still be
		// uploaded.
		Uri picked = Uri.parse("content://media.example" + write(png).getAbsolutePath());
		RoboCursor noRow = new RoboCursor();
		noRow.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		shadowOf(gallery.getContentResolver()).setCursor(picked, noRow);
		chooseFromGallery(picked);
		final int uploads = server().uploadedPhotos.size();
		assertEquals("Photo submitted", submit());
		assertArrayEquals(png, server().uploadedPhotos.get(uploads));

		// A row without the DATA column: getMediaPath must then give null.
		RoboCursor noPathColumn = new RoboCursor();
		noPathColumn.setColumnNames(Arrays.asList(MediaStore.Images.Media.TITLE));
		noPathColumn.setResults(new Object[][] { { "chosen" } });
		shadowOf(gallery.getContentResolver()).setCursor(picked, noPathColumn);
		assertNull(gallery.getMediaPath(picked));
	}

	@Test
	public void imagesBoundFromTheCachesStayBoundAndLeaveNoFileOpen() throws Exception {
		DrawableManager images = DrawableManager.getInstance(gallery);
		String cached = server().data().get("photos").get(0).get("image_url").asText();
		final ImageView first = new ImageView(gallery);
		images.bindDrawable(cached, first);
		await(() -> first.getDrawable() != null);

		// a view taken back for another image while its earlier image is still on its way
		String earlier = "http://localhost:48133/images/earlier" + System.nanoTime() + ".png";
		final ImageView reused = new ImageView(gallery);
		// The reused view is first given an image that is still being fetched, then rebound to the
		// cached one, and this four-argument call must return false.
		images.bindDrawable(earlier, reused);
		assertFalse(images.bindDrawable(cached, reused, null, false));
		// Waits until the earlier image's file exists. The sleep and an await that passes at once
		// then give its late result time to reach the view, which must still show the very bitmap
		// the first view shows.
		await(() -> images.openImageFileByUrl(earlier).exists());
		Thread.sleep(300);
		await(() -> true);
		assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) reused.getDrawable()).getBitmap());

		// With the memory cache cleared, this bind reads the cached file, and afterwards no
		// descriptor of this process may be open on that file.
		images.clearMemoryCache();
		File file = images.openImageFileByUrl(cached);
		assertFalse(images.bindDrawable(cached, new ImageView(gallery), null, false));
		assertEquals(0, openDescriptors(file));
	}

	/** How many of this process's file descriptors are open on the file. */
	private static long openDescriptors(File file) throws IOException {
		// Canonical paths are compared because the links in /proc/self/fd point at resolved paths.
		// That directory exists only on Linux and holds one link per open descriptor; the
		// listing's own descriptor is on the directory, so it never matches the file.
		String path = file.getCanonicalPath();
		try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
			return descriptors.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().equals(path);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	private void chooseFromGallery(Uri picked) {
		gallery.findViewById(R.id.button_submit_photo).performClick();
		await(() -> dialog("submit_dialog") != null);
		// The submit dialog's negative button is the one that starts the picker for a result.
		dialog("submit_dialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// peek leaves the intent in place while await polls, and getNext then takes it.
		// receiveResult delivers picked to the gallery as a RESULT_OK result.
		await(() -> shadowOf(gallery).peekNextStartedActivityForResult() != null);
		Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
		shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		await(() -> dialog("cancel_dialog") != null);
	}

	/** Submit in the confirm dialog; gives the toast that tells the outcome. */
	private String submit() {
		dialog("cancel_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// String.valueOf turns a missing toast into "null", so polling never throws. The "Photo "
		// prefix matches both "Photo submitted" and a failure message.
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Photo "));
		return ShadowToast.getTextOfLatestToast();
	}

	private AlertDialog dialog(String tag) {
		DialogFragment fragment = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag(tag);
		// This is null until the fragment is added, which lets await poll on it.
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A 4 by 3 RGB image encoded to PNG in memory; these bytes are what the server must
		// receive.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", bytes);
		return bytes.toByteArray();
	}
}
