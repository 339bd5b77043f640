/*
 * Past shows tab: it asks for mode "past", stores the whole list in the application and lists
 * every show received, in the order received.
 */
package com.norbetro.artistapp.i149833.activities;

import com.norbetro.artistapp.i149833.models.ShowList;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;

import java.util.List;

/**
 * The shows that have been, latest first.
 */
public class PastShowsActivity extends BaseShowListActivity {

	@Override
	protected String getMode() {
		return "past";
	}

	@Override
	protected List<ShowList.Show> keepShows(ShowList showList) {
		// The list is stored before it is returned.
		getActivityHelper().getApplication().setPastShowList(showList);
		return showList.getShows();
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/shows/past");
		super.onResume();
	}
}
