/*
 * Shows one show, received as the serializable "show" extra: the venue name, the show time
 * formatted with the showtime_format pattern, and an address joined from the venue's parts. The
 * tickets button is hidden when there is no ticket URL. The directions button opens a map query
 * for the same address.
 */
package com.norbetro.artistapp.i149833.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.models.ShowList;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;

import java.text.SimpleDateFormat;

/**
 * Shows the venue, time and address of a show, with its tickets and directions to the venue
 */
public class ShowDetailsActivity extends BaseActivity {

	ShowList.Show show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.show_details_activity);
		getActivityHelper().setArtistTitlebar(getString(R.string.show_details));

		show = (ShowList.Show) getIntent().getSerializableExtra("show");
		setupViews();
	}

	private void setupViews() {
		TextView text = (TextView) findViewById(R.id.show_details_venue_field_text);
		text.setText(show.getVenue().getName());

		text = (TextView) findViewById(R.id.show_details_time_field_text);
		text.setText(show.getShowTime(new SimpleDateFormat(getString(R.string.showtime_format))));

		text = (TextView) findViewById(R.id.show_details_address_field_text);
		text.setText(getAddress());

		if (!show.hasTicketUrl()) {
			findViewById(R.id.show_details_tickets_button).setVisibility(View.GONE);
		}
	}

	private String getAddress() {
		ShowList.Venue venue = show.getVenue();
		// skipNulls drops missing parts. With a null address, city "C" and state "S", the result
		// is "C, S". Empty strings are not skipped.
		return Joiner.on(", ").skipNulls().join(venue.getAddress(), venue.getCity(), venue.getState());
	}

	public void onTicketsClick(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(show.getTicketUrl())));
	}

	public void onDirectionsClick(View v) {
		// A geo URI with a q query asks a maps app to search for the address. Uri.encode keeps
		// spaces and commas from breaking the URI.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(getAddress()))));
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/shows/show_details");
		super.onResume();
	}
}
