/*
 * Lists tweets, each row inflated from the given layout with the tweet's text beside one profile
 * bitmap. That bitmap comes in through the constructor and is shared by every row. The twitter4j
 * response list becomes the adapter's backing list, and recycled rows are rewritten in place.
 */
package com.norbetro.artistapp.i149833.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;

import twitter4j.ResponseList;

/**
 * Shows each tweet's text beside the artist's profile picture.
 */
public class TwitterStatusAdapter extends ArrayAdapter<twitter4j.Status> {

	int resource;

	Bitmap thumbnail;

	/**
	 * The raw ResponseList goes to a constructor that expects a list of statuses, so the unchecked
	 * warning is suppressed.
	 */
	@SuppressWarnings("unchecked")
	public TwitterStatusAdapter(Context context, int resource, ResponseList tweets, Bitmap thumbnail) {
		super(context, resource, tweets);
		this.resource = resource;
		this.thumbnail = thumbnail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}

		twitter4j.Status status = getItem(position);

		TextView textView = (TextView)v.findViewById(R.id.tweet_text);
		textView.setText(status.getText());

		ImageView imageView = (ImageView)v.findViewById(R.id.profile_image);
		// Every row gets the same bitmap, and a null thumbnail leaves the image view empty.
		imageView.setImageBitmap(thumbnail);

		return v;
	}
}
