/*
 * Fetches the app's push notifications from the REST API on create, showing a progress dialog
 * while the request runs, and fills a list with the parsed results. Tapping or long-pressing a row
 * opens a context menu built from that row's message: a copy item plus items for its links, users
 * and hashtags. Selections are dispatched by menu group. The per-kind lists are replaced whenever
 * a menu is built and are indexed by item id, so a selection refers to the most recently built
 * menu. Analytics page views are recorded on resume, on menu creation and on item selection.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.adapters.NotificationAdapter;
import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.Notification;
import com.norbetro.artistapp.i149833.utils.AnalyticsHelper;
import com.norbetro.artistapp.i149833.utils.TwitterTextHelper;
import com.roobit.restkit.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class NotificationsActivity extends BaseListTabChildActivity
{
  protected static final String TAG = "NotificationsActivity";
  /**
   * Group ids tell the item kinds apart in onContextItemSelected; offsets from Menu.NONE keep them
   * distinct from the no-group value.
   */
  static final int CONTEXT_GROUP = Menu.NONE + 1;
  static final int COPY_CLIPBOARD_ITEM = Menu.FIRST + 0;
  static final int LINK_GROUP = Menu.NONE + 2;
  static final int USER_GROUP = Menu.NONE + 3;
  static final int HASH_TAG_GROUP = Menu.NONE + 4;
  
  protected static final int PROGRESS_DIALOG = 0;
   
  /**
   * Refilled in onCreateContextMenu; the selection handlers read these lists using the item id as
   * an index.
   */
  List<String> tweetLinks = new ArrayList<String>();
  List<String> tweetHashTags = new ArrayList<String>();
  List<String> tweetUsers = new ArrayList<String>();
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getNotifications();
  }
  
  
  private void getNotifications()
  {
    // Shown before the request starts; both the success and failure callbacks dismiss it.
    showDialog(PROGRESS_DIALOG);
    
    NorbeTroApi api = NorbeTroApi.getInstance();
    // For example, application id 42 gives
    // "mobile_applications/42/mobile_application_pushnotifications.json".
    String method = String.format("mobile_applications/%s/mobile_application_pushnotifications.json",
        api.getMobileApplicationId());
    
    RestClient client = RestClient.getClientWithBaseUrl(NorbeTroApi.getBaseUrl());
    client.get(api.getRequiredHeaderParameters(this)).setResource(method).setDelegate(new RestClient.RestClientDelegate() {

      @Override
      public void success(RestClient sender, String response)
      {
        getActivityHelper().dismissDialog(PROGRESS_DIALOG);
        
        // Parse the notifications response
        ObjectMapper mapper = RestClient.getObjectMapper();
        try
        {
          Notification[] notifications = mapper.readValue(response, Notification[].class);
          // A JSON null body maps to null, which is replaced with an empty array so the adapter
          // gets an empty list.
          if (notifications == null)
          {
            notifications = new Notification[0];
          }
          
          // The layout is set only after a successful parse, so the list view exists before it is
          // registered for menus and given an adapter.
          setContentView(R.layout.notifications_activity);
          registerForContextMenu(getListView());
          setListAdapter(new NotificationAdapter(getBaseContext(), R.layout.notification_list_item, notifications));        

        }
        catch (Exception e)
        {
          // A parse failure is only logged, and the screen keeps its previous content.
          Log.v(TAG, "Failed to parse notifications" + e);
        }
      }

      @Override
      public void failedWithError(RestClient sender, int statusCode)
      {
        // An HTTP failure only closes the dialog, and no list is shown.
        getActivityHelper().dismissDialog(PROGRESS_DIALOG);
      }}).execute();
  }
  

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    Notification selected = ((Notification) getListAdapter().getItem(position));
    // A plain tap opens the same context menu that a long press does.
    if (selected != null)
    {
      // Start the context menu
      v.showContextMenu();
    }
  }
  
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
  {
    // Tapped or long-pressed, the menu offers the items of the notification it was opened on
    Notification pressed = (Notification) getListAdapter().getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
    // The message is tokenized once, and each extraction takes a fresh iterator so every pass sees
    // all the tokens.
    Iterable<String> iter = TwitterTextHelper.tokenize(pressed.getMessage());
    tweetLinks = TwitterTextHelper.extractLinks(iter.iterator());
    tweetHashTags = TwitterTextHelper.extractHashTags(iter.iterator());
    tweetUsers = TwitterTextHelper.extractUsers(iter.iterator());
    AnalyticsHelper.getInstance(this).trackPageView("homescreen/news/notifications/notification_details");
    menu.setHeaderTitle(R.string.notification_items);
    // The copy item comes first, followed by the link, user and hashtag groups in that order.
    menu.add(CONTEXT_GROUP, COPY_CLIPBOARD_ITEM, Menu.NONE, R.string.copy_to_clipboard);
    TwitterTextHelper.addItemsToContextMenu(menu, LINK_GROUP, tweetLinks);
    TwitterTextHelper.addItemsToContextMenu(menu, USER_GROUP, tweetUsers);
    TwitterTextHelper.addItemsToContextMenu(menu, HASH_TAG_GROUP, tweetHashTags);
  }
  
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    AnalyticsHelper.getInstance(this).trackPageView("homescreen/news/notifications/notification_details/embedded_item");
    boolean selected = false;
    
    switch (item.getGroupId())
    {
      case CONTEXT_GROUP:
        onContextGroupSelected(item);
        selected = true;
        break;
        
      case LINK_GROUP:
        onLinkGroupSelected(item);
        selected = true;
        break;
        
      case USER_GROUP:
        onUserGroupSelected(item);
        selected = true;
        break;
        
      case HASH_TAG_GROUP:
        onHashGroupSelected(item);
        selected = true;
        break;
    }
    
    // Returns false for any other group, so the framework can pass the item on.
    return selected;
  }
  

  private void onContextGroupSelected(MenuItem item)
  {
    // The menu info carries the row position, so the notification is looked up again rather than
    // cached.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    Notification notification = (Notification) getListAdapter().getItem(info.position);
    
    switch (item.getItemId())
    {
      case COPY_CLIPBOARD_ITEM:
        ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cbm.setText(notification.getMessage());
        
        Toast.makeText(getApplicationContext(), "Copied item to clipboard", Toast.LENGTH_SHORT).show();
        break;
    }
  }
  
  
  private void onLinkGroupSelected(MenuItem item)
  {
    String url = tweetLinks.get(item.getItemId());
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
  
  
  private void onUserGroupSelected(MenuItem item)
  {
    String user = tweetUsers.get(item.getItemId());
    // substring(1) drops the first character, so "@band" becomes "band".
    String url = String.format("http://twitter.com/%s", user.substring(1)); // remove leading @
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
  
  
  private void onHashGroupSelected(MenuItem item)
  {
    String tag = tweetHashTags.get(item.getItemId());
    // Uri.encode escapes the leading '#', so "#tour" becomes "%23tour".
    String search = String.format("https://api.twitter.com/#!/search/%s", Uri.encode(tag));
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(search)));
  }
  
  
  @Override  
  protected void onResume()
  {
    // The page view is recorded each time the tab resumes, before super.onResume runs.
    AnalyticsHelper.getInstance(this).trackPageView("homescreen/news/notifications");
    super.onResume();
  }
  
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Only PROGRESS_DIALOG is built here; every other id is handed to the superclass.
    Dialog dialog = null;

    switch(id)
    {
      case PROGRESS_DIALOG:
        dialog = getActivityHelper().createProgressDialog(id, R.string.loading);
        break;
        
      default:
        dialog = super.onCreateDialog(id);
    }
      
    return dialog;
  }
}
