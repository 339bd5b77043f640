/*
 * Base class for list screens that share one options menu: SharedMenu builds the menu, choosing
 * the settings item starts SettingsActivity, and any other item falls back to ListActivity's
 * default handling.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.utils.ActivityHelper;
import com.norbetro.artistapp.i149833.utils.SharedMenu;

public class BaseListTabChildActivity extends ListActivity
{
	/**
	 * Created with this activity when the instance is constructed, and returned unchanged by
	 * getActivityHelper.
	 */
	final ActivityHelper activityHelper = ActivityHelper.getInstance(this);
	
	public ActivityHelper getActivityHelper()
	{
		return activityHelper;
	}
	
	/* Begin Options Menu logic ******************************************
	 * 
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		SharedMenu.onCreateOptionsMenu(this, menu);

		// Returning true lets the menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.settings)
		{
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	/* End Options Menu Logic ***************************************
	 * 
	 ***************************************************************
	 */
}
