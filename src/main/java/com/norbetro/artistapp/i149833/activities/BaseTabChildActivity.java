/*
 * Base activity for tab child screens: it exposes a shared ActivityHelper and builds its options
 * menu through SharedMenu, handling the settings item itself and passing every other selection to
 * the framework.
 */
package com.norbetro.artistapp.i149833.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.utils.ActivityHelper;
import com.norbetro.artistapp.i149833.utils.SharedMenu;

public class BaseTabChildActivity extends FragmentActivity
{
  /**
   * Obtained at construction, before onCreate runs, so subclasses can use it from any lifecycle
   * method.
   */
  final ActivityHelper activityHelper = ActivityHelper.getInstance(this);
  
  
  public ActivityHelper getActivityHelper() 
  {
    return activityHelper;
  }
  
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) 
  {
    super.onCreateOptionsMenu(menu);
    
    // Returning true keeps the menu shown whatever SharedMenu adds.
    SharedMenu.onCreateOptionsMenu(this, menu);
    return true;
  }

  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    
    // Subclasses get settings navigation without overriding this method; any other item returns
    // the superclass result.
    if (item.getItemId() == R.id.settings)
    {
      startActivity(new Intent(this, SettingsActivity.class));
      handled = true;
    } 
    else 
    {
      handled = super.onOptionsItemSelected(item);
    }
    
    return handled;
  }
}
