/*
 * Displays a pushed message under a title naming the artist, taking the text from the launching
 * intent's "message" extra; the dismiss button closes the screen.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;

public class NotificationActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.notification_activity);
    setupViews();
  }

  
  private void setupViews()
  {
    TextView text = (TextView) findViewById(R.id.notification_title);
    // The notification_from string is formatted with the artist name as its argument.
    text.setText(getString(R.string.notification_from, getString(R.string.artist_name)));

    text = (TextView) findViewById(R.id.notification_text);
    // If the intent has no "message" extra, getStringExtra returns null and the text view shows
    // nothing.
    text.setText(getIntent().getStringExtra("message"));
  }
  
  
  /**
   * onDismissClick
   *    called when the dismiss button is clicked
   * @param v the clicked view
   */
  public void onDismissClick(View v)
  {
    finish();
  }
}
