/*
 * Builds the band information screen: the window is set up for a custom title before the layout is
 * set, then the titlebar shows the capitalized band information string and two tabs are added,
 * biography first and links second, each hosting its own activity.
 */
package com.norbetro.artistapp.i149833.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.utils.TitlebarHelper;

/**
 * Shows the artist's biography and links in tabs
 */
public class BandInfoActivity extends BaseTabActivity {
	
	/**
	 * Tags that identify each tab within the TabHost.
	 */
	static final public String BiographyTab = "biography_tab";
	static final public String LinksTab = "links_tab";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.band_info_activity);
		getActivityHelper().setArtistTitlebar( TitlebarHelper.capitalize(getString( R.string.band_information )) );
		
		setupTabs();
	}
	
	private void setupTabs() {
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		
		Intent biographyIntent = new Intent(this, BiographyActivity.class);
		spec = tabHost.newTabSpec(BiographyTab).setIndicator(createTabView(R.string.biography)).setContent(biographyIntent);
		tabHost.addTab(spec);
		
		Intent linkIntent = new Intent(this, LinksActivity.class);
		spec = tabHost.newTabSpec(LinksTab).setIndicator(createTabView(R.string.links)).setContent(linkIntent);
		tabHost.addTab(spec);
		
	}
	
}
