/*
 * Hosts two tabs, sharing and mailing list, each running its own activity inside the tab host,
 * under a custom artist title bar. An optional "show_tag" extra chooses which tab is shown first.
 */
package com.norbetro.artistapp.i149833.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.utils.TitlebarHelper;

/**
 * Tabbed activity for Social features and sharing.
 */
public class SocialActivity extends BaseTabActivity {

    private static final String SharingTab = "sharing_tab";
    /**
     * Public, unlike SharingTab, so other classes can name this tab in the show_tag extra.
     */
    public static final String MailingListTab = "mailing_list_tab";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.social_activity);
        getActivityHelper().setArtistTitlebar(TitlebarHelper.capitalize(getString(R.string.social)));
        setupTabs();
    }

    /**
     * Setup the tabs for Social activity.
     */
    private void setupTabs() {
        TabHost tabHost = getTabHost();

        // Sharing tab
        Intent newSharingIntent = new Intent(this, SharingActivity.class);
        TabHost.TabSpec newSharingSpecs = tabHost
                .newTabSpec(SharingTab)
                .setIndicator(createTabView(R.string.sharing))
                .setContent(newSharingIntent);
        tabHost.addTab(newSharingSpecs);

        // Mailing list tab
        Intent newMailingListIntent = new Intent(this, MailingListActivity.class);
        TabHost.TabSpec newMailingListSpecs = tabHost
                .newTabSpec(MailingListTab)
                .setIndicator(createTabView(R.string.mailing_list))
                .setContent(newMailingListIntent);
        tabHost.addTab(newMailingListSpecs);
        
        String showTag = getIntent().getStringExtra("show_tag");
        // Without the extra the first tab added, sharing, stays current.
        if (showTag != null)
            tabHost.setCurrentTabByTag(showTag);
    }
}
