/*
 * Builds a tabbed shows screen. onCreate asks for a custom title, loads the layout, sets the title
 * bar and then calls setupTabs. setupTabs adds tabs whose content is a separate activity started
 * from an intent. The upcoming and past tabs are always added, and the map tab sits between them
 * only when the application reports that the artist has upcoming shows.
 */
package com.norbetro.artistapp.i149833.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.norbetro.artistapp.i149833.R;

/**
 * Tabbed activity for showing "Upcoming", "Map" and "Past" shows.
 */
public class ShowsActivity extends BaseTabActivity {

    /**
     * Tags that tell tabs apart within the TabHost, so each must be distinct.
     */
    private static final String UpcomingTab = "upcoming_tab";
    private static final String MapTab = "map_tab";
    private static final String PastTab = "past_tab";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, or
        // it throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.shows_activity);
        getActivityHelper().setArtistTitlebar(getString(R.string.shows));
        setupTabs();
    }

    /**
     * Setup the tabs for Shows activity.
     */
    private void setupTabs() {
        TabHost tabHost = getTabHost();

        // With no upcoming shows, only two tabs appear: upcoming and past.
        boolean showMapTab = getActivityHelper().getApplication().artistHasUpcomingShows();

        // Upcoming shows tab
        Intent newUpcomingShowsIntent = new Intent(this, UpcomingShowsActivity.class);
        TabHost.TabSpec newUpcomingSpecs = tabHost
                .newTabSpec(UpcomingTab)
                .setIndicator(createTabView(R.string.upcoming))
                .setContent(newUpcomingShowsIntent);
        // Tabs appear in the order they are added, so upcoming is first and shown by default.
        tabHost.addTab(newUpcomingSpecs);

        // Map tab
        if (showMapTab) {
            Intent newMapShowsIntent = new Intent(this, MapShowsActivity.class);
            TabHost.TabSpec newMapSpecs = tabHost
                    .newTabSpec(MapTab)
                    .setIndicator(createTabView(R.string.map))
                    .setContent(newMapShowsIntent);
            tabHost.addTab(newMapSpecs);
        }

        // Past shows tab
        Intent newPastShowsIntent = new Intent(this, PastShowsActivity.class);
        TabHost.TabSpec newPastSpecs = tabHost
                .newTabSpec(PastTab)
                .setIndicator(createTabView(R.string.past))
                .setContent(newPastShowsIntent);
        tabHost.addTab(newPastSpecs);
    }
}
