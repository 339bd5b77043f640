/*
 * Fills rows from a layout resource with a show's formatted date and its venue's name. The date
 * pattern is read from a string resource once, in the constructor, and that one SimpleDateFormat
 * serves every row. Recycled rows are reused, and only their two texts are rewritten.
 */
package com.norbetro.artistapp.i149833.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.models.ShowList;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows of shows: the show's date and its venue
 */
public class ShowAdapter extends ArrayAdapter<ShowList.Show> {

	int resource;

	SimpleDateFormat showTimeFormat;

	public ShowAdapter(Context context, int resource, List<ShowList.Show> objects) {
		// The text view id of 0 is never used, because getView is overridden and ArrayAdapter's
		// own text binding does not run.
		super(context, resource, 0, objects);
		this.resource = resource;

		showTimeFormat = new SimpleDateFormat(context.getString(R.string.showtime_format));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if(v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(resource, parent, false);
		}

		ShowList.Show show = getItem(position);

		TextView textView = (TextView)v.findViewById(R.id.show_date);
		// Every show listed here needs a show time and a venue, since both are dereferenced
		// without a check.
		textView.setText(show.getShowTime(showTimeFormat));

		textView = (TextView)v.findViewById(R.id.show_venue);
		textView.setText(show.getVenue().getName());

		return v;
	}

}
