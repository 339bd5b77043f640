/*
 * Fills the about screen: it inflates the layout, reads this package's version name from the
 * package manager and formats it into the version text with a string resource.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.norbetro.artistapp.i149833.R;

/**
 * Shows the application's name, version and licence.
 */
public class AboutActivity extends Activity {

	static final String TAG = "AboutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView versionText = (TextView) findViewById(R.id.version_text);
			versionText.setText(getString(R.string.version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "No package info for the version");
		}
	}
}
