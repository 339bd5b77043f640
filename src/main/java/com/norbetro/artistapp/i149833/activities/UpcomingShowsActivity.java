package com.norbetro.artistapp.i149833.activities;

import com.norbetro.artistapp.i149833.models.ShowList;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;

import java.util.List;

/**
 * The shows still to come, soonest first; the map tab reads the list kept here.
 */
public class UpcomingShowsActivity extends BaseShowListActivity {

	@Override
	protected String getMode() {
		return "upcoming";
	}

	@Override
	protected List<ShowList.Show> keepShows(ShowList showList) {
		getActivityHelper().getApplication().setUpcomingShowList(showList);
		return ShowList.getUpcomingShows(showList.getShows());
	}

	@Override
	protected void onResume() {
		AnalyticsHelper.getInstance(this).trackPageView("homescreen/shows/upcoming");
		super.onResume();
	}
}
