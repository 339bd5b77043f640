/*
 * Shows the artist's name, picture and biography. If the application already holds the artist
 * data, the views are filled at once. Otherwise the data is requested: the start callback shows a
 * progress dialog, and the finish callback dismisses it, caches a non-null result in the
 * application and fills the views.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.api.tasks.GetArtistDataApiTask;
import com.norbetro.artistapp.i149833.models.ArtistData;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;
import com.norbetro.artistapp.i149833.utils.DrawableManager;

/**
 * Shows the artist's name, picture and biography
 */
public class BiographyActivity extends BaseTabChildActivity implements
		GetArtistDataApiTask.GetArtistDataApiDelegate {
	
	static final int PROGRESS_DIALOG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biography_activity);
		
		// Reusing the cached data avoids a second request each time this tab is created again.
		ArtistData artistData = getActivityHelper().getApplication().getArtistData();
		if (artistData != null) {
			showArtistData(artistData);
		} else {
			// The arguments are the artist id, null and this activity.
			new GetArtistDataApiTask(this).execute(getActivityHelper().getArtistId(), null, this);
		}
	}
	
	private void showArtistData(ArtistData artistData) {
		TextView name = (TextView) findViewById(R.id.artist_text);
		name.setText(artistData.getName());
		
		ImageView picture = (ImageView) findViewById(R.id.band_pic);
		DrawableManager.getInstance(this).bindDrawable(artistData.getImage(), picture);
		
		TextView bio = (TextView) findViewById(R.id.band_bio);
		bio.setText(artistData.getBio());
	}

	public void getArtistDataStarted() {
		showDialog(PROGRESS_DIALOG);
	}

	public void getArtistDataFinished(ArtistData artistData) {
		getActivityHelper().dismissDialog(PROGRESS_DIALOG);
		
		// A null result leaves the views as the layout has them and caches nothing, so the next
		// creation requests the data again.
		if (artistData != null) {
			getActivityHelper().getApplication().setArtistData(artistData);
			showArtistData(artistData);
		}
	}

	public void getArtistDataCancelled() {
		// A cancelled request only removes the dialog and leaves the views unfilled.
		getActivityHelper().dismissDialog(PROGRESS_DIALOG);
	}
	
	@Override
	protected void onResume() {
		// The page view is tracked before the superclass's onResume runs.
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/band_info/biography");
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == PROGRESS_DIALOG) {
			return getActivityHelper().createProgressDialog(0, R.string.loading);
		}
		return super.onCreateDialog(id);
	}
}
