/*
 * Supplies grid cells of photo thumbnails from a list of image URLs. Each new cell is an ImageView
 * that fills its column's width, takes a fixed height from a dimension resource and is cropped to
 * fill; its image comes from the shared DrawableManager. Recycled cells keep their size and
 * scaling, and only their image changes from one position to the next.
 */
package com.norbetro.artistapp.i149833.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.utils.DrawableManager;

import java.util.List;

public class PhotoAdapter extends ArrayAdapter<String> {

	int thumbnailHeight;

	DrawableManager drawableManager;

	public PhotoAdapter(Context context, int resource, List<String> urls) {
		super(context, resource, urls);
		this.drawableManager = DrawableManager.getInstance(context);
		this.thumbnailHeight = context.getResources().getDimensionPixelSize(
				R.dimen.photo_thumbnail_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;

		// Set-up runs only for a new view; a recycled convertView is one this adapter made
		// earlier, so the cast to ImageView holds.
		if (imageView == null) {
			imageView = new ImageView(getContext());
			imageView.setLayoutParams(new GridView.LayoutParams(
					GridView.LayoutParams.MATCH_PARENT, thumbnailHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		// When bindDrawable returns true, the cell shows the missing_image colour resource; when
		// it returns false, the cell's image is left to bindDrawable.
		if (drawableManager.bindDrawable(getItem(position), imageView, null,
				false)) {
			imageView.setImageResource(R.color.missing_image);
		}

		return imageView;
	}
}
