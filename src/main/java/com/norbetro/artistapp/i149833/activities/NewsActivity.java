/*
 * Builds the news screen as a tab host with a Twitter tab and a Blog tab, each hosting its own
 * activity. A Notifications tab comes before them when the application reports notifications or
 * the launching intent asked to view them. onCreate requests the custom title before
 * setContentView, then sets the title and adds the tabs.
 */
package com.norbetro.artistapp.i149833.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.receivers.IntentReceiver;

public class NewsActivity extends BaseTabActivity 
{
  /**
   * Tags identify each tab within the TabHost, so they must be distinct.
   */
  static final String NotificationsTab = "notifications_tab";
  static final String TwitterTab = "twitter_tab";
  static final String BlogTab = "blog_tab";
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Window features must be requested before setContentView, otherwise the request throws.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.news_activity);
    getActivityHelper().setArtistTitlebar(getString(R.string.news));
    
    setupTabs();
  }


  private void setupTabs()
  {
    TabHost tabHost = getTabHost();
    
    // Setup the Notifications tab if there are notifications or they were asked for
    if (hasNotifications() || isViewNotificationAction())
    {
      Intent intent = new Intent(this, NotificationsActivity.class);
      TabHost.TabSpec spec = tabHost.newTabSpec(NotificationsTab)
          .setIndicator(createTabView(R.string.notifications))
          .setContent(intent);
      // Added first, so when present it becomes the leftmost tab and the one shown initially.
      tabHost.addTab(spec);
    }
    
    // Setup the Twitter tab
    Intent intent = new Intent(this, TwitterActivity.class);
    TabHost.TabSpec spec = tabHost.newTabSpec(TwitterTab)
        .setIndicator(createTabView(R.string.twitter))
        .setContent(intent);
    tabHost.addTab(spec);
    
    // Setup the Blog tab
    intent = new Intent(this, BlogActivity.class);
    spec = tabHost.newTabSpec(BlogTab)
        .setIndicator(createTabView(R.string.blog))
        .setContent(intent);
    tabHost.addTab(spec);
  }
  
  
  private boolean hasNotifications()
  {
    NorbeTroApplication app = (NorbeTroApplication) getApplication();
    return app.hasNotifications();
  }
  
  
  private boolean isViewNotificationAction()
  {
    // The constant is compared first, so an intent with a null action yields false instead of
    // throwing.
    return IntentReceiver.VIEW_NOTIFICATIONS_ACTION.equals(getIntent().getAction());
  }


}
