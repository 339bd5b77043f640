/*
 * Shows the photos of a photoset, passed as the "photoset" extra, in a horizontal gallery. It
 * starts at the "startPhotoIndex" extra, or at 0 if that is absent. Each selection updates a
 * position counter and the photo's caption.
 */
package com.norbetro.artistapp.i149833.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.adapters.GalleryAdapter;
import com.norbetro.artistapp.i149833.models.Photoset;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;

import java.util.List;

public class FilmstripActivity extends BaseTabChildActivity {

	/**
	 * Set in setupViews before the adapter and the listener need it, and read by showPhotoInfo.
	 */
	List<Photoset.Photo> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filmstrip_activity);
		setupViews();
	}

	private void setupViews() {
		Photoset photoset = (Photoset) getIntent().getSerializableExtra("photoset");
		int startPhotoIndex = getIntent().getIntExtra("startPhotoIndex", 0);
		photos = photoset.getPhotos();

		Gallery gallery = (Gallery) findViewById(R.id.photo_gallery);
		gallery.setAdapter(new GalleryAdapter(this, photos));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				showPhotoInfo(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setSelection(startPhotoIndex);
		// The labels are filled directly for the starting photo, so they don't wait on a selection
		// callback.
		showPhotoInfo(startPhotoIndex);
	}

	private void showPhotoInfo(int position) {
		TextView navigation = (TextView) findViewById(R.id.navigation_text);
		// The position is zero-based, so for the first of 12 photos the text reads "1 of 12".
		navigation.setText(String.format("%d of %d", position + 1, photos.size()));

		TextView caption = (TextView) findViewById(R.id.caption_text);
		caption.setText(photos.get(position).getCaption());
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/photos_and_videos/photos/filmstrip");
		super.onResume();
	}
}
