/*
 * Launcher screen. On creation it posts a mobile connection under a progress dialog. On success it
 * stores the connection in the application and then does one of three things: shows an exit-only
 * dialog if the platform is disabled, asks for an update if this version is below the minimum, or
 * requests the artist's photos and songs. The photos feed a slideshow that advances every
 * SLIDE_INTERVAL_MS while the screen is resumed. The songs wait until the music service is bound
 * as well, and are then set as its playlist.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageSwitcher;

import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.api.tasks.GetArtistPhotosApiTask;
import com.norbetro.artistapp.i149833.api.tasks.GetSongsApiTask;
import com.norbetro.artistapp.i149833.api.tasks.PostMobileConnectionsApiTask;
import com.norbetro.artistapp.i149833.models.MobileApplicationPlatform;
import com.norbetro.artistapp.i149833.models.MobileConnection;
import com.norbetro.artistapp.i149833.models.Photoset;
import com.norbetro.artistapp.i149833.models.SongList;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;
import com.norbetro.artistapp.i149833.utils.SlideSwitcher;
import com.norbetro.artistapp.i149833.utils.VersionString;

import java.util.List;

/**
 * The launcher: connects to the NorbeTro servers, checks that this version may run,
 * then shows the artist's slideshow and the buttons to every other screen.
 */
public class HomeActivity extends BaseActivity implements
		PostMobileConnectionsApiTask.PostMobileConnectionsApiDelegate,
		GetArtistPhotosApiTask.GetArtistPhotosApiDelegate,
		GetSongsApiTask.GetSongsApiDelegate
{
	static final String TAG = "HomeActivity";

	/**
	 * Dialog ids, each built in onCreateDialog.
	 */
	static final int CONNECTING_DIALOG = 0;
	static final int CONNECTION_FAILED_DIALOG = 1;
	static final int UPDATE_REQUIRED_DIALOG = 2;
	static final int APPLICATION_UNAVAILABLE_DIALOG = 3;

	/**
	 * The switch animation time passed to SlideSwitcher, and the wait between slides.
	 */
	static final int SLIDE_ANIMATION_MS = 1000;
	static final int SLIDE_INTERVAL_MS = 5000;

	/**
	 * Null until a non-empty photoset arrives, and startSlideshow does nothing while it is null.
	 */
	SlideSwitcher slideSwitcher;

	/**
	 * Kept so the photos button can pass the thumbnail URLs on.
	 */
	Photoset photoset;

	// Songs that arrived before the music service was bound
	List<SongList.Song> songs;

	final Handler slideHandler = new Handler();

	/**
	 * After each slide it posts itself again, so slides repeat every 5000 ms until onPause removes
	 * the callback.
	 */
	final Runnable nextSlide = new Runnable()
	{
		public void run()
		{
			slideSwitcher.nextSlide();
			slideHandler.postDelayed(this, SLIDE_INTERVAL_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_activity);
		activityHelper.setArtistTitlebar(getString(R.string.artist_name));

		connect();
	}

	private void connect()
	{
		new PostMobileConnectionsApiTask(this).execute(null, this);
	}

	@Override
	protected void onResume()
	{
		AnalyticsHelper.getInstance(this).trackPageView("homescreen");
		super.onResume();
		// Each resume restarts the loop, because onPause removed the pending slide.
		startSlideshow();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		slideHandler.removeCallbacks(nextSlide);
	}

	private void startSlideshow()
	{
		if (slideSwitcher != null)
		{
			// Any pending slide is removed first, so the calls from both onResume and the photos
			// callback never queue two loops.
			slideHandler.removeCallbacks(nextSlide);
			slideHandler.postDelayed(nextSlide, SLIDE_INTERVAL_MS);
		}
	}

	/* Begin connection ***************************************************
	 *
	 */

	public void mobileConnectionsPostStarted()
	{
		showDialog(CONNECTING_DIALOG);
	}

	public void mobileConnectionsPostFinished(MobileConnection mobileConnection)
	{
		// The connecting dialog goes first, in every outcome, before any other dialog is shown.
		activityHelper.dismissDialog(CONNECTING_DIALOG);

		if (mobileConnection == null)
		{
			// A null connection means the post failed. The dialog's retry button calls connect
			// again.
			showDialog(CONNECTION_FAILED_DIALOG);
			return;
		}

		NorbeTroApplication application = activityHelper.getApplication();
		application.setMobileConnection(mobileConnection);

		MobileApplicationPlatform platform = mobileConnection.getMobileSession()
				.getMobileApplicationPlatformLink()
				.getMobileApplicationPlatform();

		// Disabled is checked first, so a disabled platform shows the unavailable dialog even when
		// an update would also be needed.
		if (platform.isDisabled())
		{
			showDialog(APPLICATION_UNAVAILABLE_DIALOG);
		}
		else if (isUpdateRequired(platform.getVersionMinimum()))
		{
			showDialog(UPDATE_REQUIRED_DIALOG);
		}
		else
		{
			String artistId = activityHelper.getArtistId();
			// Both requests start together and finish independently, in either order.
			new GetArtistPhotosApiTask(this).execute(artistId, null, this);
			new GetSongsApiTask(this).execute(artistId, null, this);
		}
	}

	public void mobileConnectionsPostCancelled()
	{
		activityHelper.dismissDialog(CONNECTING_DIALOG);
	}

	private boolean isUpdateRequired(String versionMinimum)
	{
		try
		{
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// True when the installed version name compares below the server's minimum under
			// VersionString's ordering.
			return new VersionString(versionName).compareTo(versionMinimum) < 0;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.w(TAG, "No package info for the version check");
			// If the version can't be read, no update is demanded and loading goes on.
			return false;
		}
	}

	/* End connection *****************************************************
	 *
	 */

	public void getArtistPhotosStarted()
	{
	}

	public void getArtistPhotosFinished(Photoset photoset)
	{
		// A null or empty photoset leaves the slideshow off and the photos button without
		// thumbnails.
		if (photoset == null || photoset.getPhotos().isEmpty())
		{
			return;
		}

		this.photoset = photoset;
		// Stored in the application as well as kept here.
		activityHelper.getApplication().setPhotoset(photoset);

		ImageSwitcher switcher = (ImageSwitcher) findViewById(R.id.switcher_slides);
		slideSwitcher = new SlideSwitcher(this, switcher, photoset.getPhotos(), SLIDE_ANIMATION_MS);
		startSlideshow();
	}

	public void getArtistPhotosCancelled()
	{
	}

	public void getSongsStarted()
	{
	}

	public void getSongsFinished(SongList songList)
	{
		if (songList == null)
		{
			return;
		}

		songs = songList.getSongs();
		// The songs are handed over at once if the service is already bound, and otherwise on
		// connection.
		handSongsToMusicService();
	}

	public void getSongsCancelled()
	{
	}

	@Override
	protected void onMusicServiceConnected()
	{
		super.onMusicServiceConnected();
		// The service may bind after the songs arrive, so the handover is tried here too.
		handSongsToMusicService();
	}

	private void handSongsToMusicService()
	{
		// Both values are needed. Clearing songs afterwards means each song list is handed over
		// only once.
		if (musicService != null && songs != null)
		{
			musicService.setPlaylist(songs);
			songs = null;
		}
	}

	/* Begin buttons ******************************************************
	 *
	 */

	public void onBandClick(View v)
	{
		startActivity(new Intent(this, BandInfoActivity.class));
	}

	public void onNewsClick(View v)
	{
		startActivity(new Intent(this, NewsActivity.class));
	}

	public void onShowsClick(View v)
	{
		startActivity(new Intent(this, ShowsActivity.class));
	}

	public void onPhotosClick(View v)
	{
		Intent intent = new Intent(this, PhotoGalleryActivity.class);
		// Without a photoset, the gallery opens with no "thumbnailUrls" extra.
		if (photoset != null)
		{
			intent.putStringArrayListExtra("thumbnailUrls", photoset.getThumbnailUrls());
		}
		startActivity(intent);
	}

	public void onSocialClick(View v)
	{
		startActivity(new Intent(this, SocialActivity.class));
	}

	/* End buttons ********************************************************
	 *
	 */

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// One listener shared by every exit button: it finishes this activity.
		DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		};

		switch (id)
		{
			case CONNECTING_DIALOG:
				// Uncancelable, so the user can't dismiss it while the post is running.
				return activityHelper.createUncancelableProgressDialog(0, R.string.connecting);

			case CONNECTION_FAILED_DIALOG:
				// Not cancelable, so back can't dismiss it: the user must retry or exit.
				return new AlertDialog.Builder(this)
						.setTitle(R.string.connection_failed)
						.setMessage(R.string.unable_to_connect)
						.setCancelable(false)
						.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								connect();
							}
						})
						.setNegativeButton(R.string.exit, exit)
						.create();

			case UPDATE_REQUIRED_DIALOG:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.update_required)
						.setMessage(R.string.update_message)
						.setCancelable(false)
						.setPositiveButton(R.string.update, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Opens the application's store address and finishes this screen.
								String storeUrl = activityHelper.getApplication().getAppStoreUrl();
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
								finish();
							}
						})
						.setNegativeButton(R.string.exit, exit)
						.create();

			case APPLICATION_UNAVAILABLE_DIALOG:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.application_unavailable)
						.setMessage(R.string.this_application_is_unavailable)
						.setCancelable(false)
						.setNeutralButton(R.string.exit, exit)
						.create();
		}

		return super.onCreateDialog(id);
	}
}
