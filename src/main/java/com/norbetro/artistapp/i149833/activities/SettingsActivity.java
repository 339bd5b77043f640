/*
 * Shows the user preferences screen and pushes notification changes to the server. The activity
 * listens to its own shared preferences from onCreate until onDestroy. When the "notifications"
 * key changes it shows an uncancelable loading dialog and sends a PATCH that sets push_enabled on
 * the app's platform link resource. Either callback dismisses the dialog and toasts the outcome.
 */
package com.norbetro.artistapp.i149833.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Toast;

import com.norbetro.artistapp.i149833.R;
import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.utils.ActivityHelper;
import com.roobit.restkit.RestClient;

import java.util.Properties;

/**
 * Displays the user preferences, including enabling or disabling notifications.
 */
public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    static final String TAG = "SettingsActivity";

    static final int LOADING_DIALOG = 1;

    public static final String NOTIFICATIONS_PREFERENCE = "notifications";

    /**
     * Set in onCreate and used by the dialog builder and both REST callbacks.
     */
    ActivityHelper activityHelper;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.user_preferences);
        setContentView(R.layout.settings_activity);
        // Paired with the unregister in onDestroy; every stored change, not only notifications,
        // reaches onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        activityHelper = ActivityHelper.getInstance(this);
    }

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    /* (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored; the stored value is read back with true as the default when
        // absent.
        if (NOTIFICATIONS_PREFERENCE.equals(key)) {
            boolean enableNotifications = sharedPreferences.getBoolean(NOTIFICATIONS_PREFERENCE, true);
            // Shown before the request so the user waits on the uncancelable dialog until a
            // callback dismisses it.
            showDialog(LOADING_DIALOG);
            updateNotification(enableNotifications);
        }
    }

    private void updateNotification(final boolean enableNotifications) {
        NorbeTroApi api = NorbeTroApi.getInstance();
        NorbeTroApplication application = NorbeTroApplication.getInstance();
        // Example: a link id of 42 gives the resource mobile_application_platform_links/42.json on
        // the API base URL.
        String mobileappLinkId = String.valueOf(application.getMobileApplicationPlatformLinkId());
        RestClient client = RestClient.getClientWithBaseUrl(NorbeTroApi.getBaseUrl());
        // Sent as a PATCH whose parameters carry only push_enabled, together with the API's
        // required headers.
        client.patch(getQueryParameters(enableNotifications),
                api.getRequiredHeaderParameters())
                .setResource("mobile_application_platform_links/" + mobileappLinkId + ".json")
                .setDelegate(new RestClient.RestClientDelegate() {

                    @Override
                    public void success(RestClient sender, String resultString) {
                        activityHelper.dismissDialog(LOADING_DIALOG);
                        Toast.makeText(
                                getBaseContext(),
                                (enableNotifications) ? R.string.notifications_are_enabled
                                        : R.string.notifications_are_disabled, Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    public void failedWithError(RestClient sender, int errorCode) {
                        activityHelper.dismissDialog(LOADING_DIALOG);
                        // The error code is not shown; every failure gives the same toast.
                        Toast.makeText(getBaseContext(), R.string.notification_change_failed,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }).execute();
    }

    private Properties getQueryParameters(boolean enableNotifications) {
        Properties params = new Properties();
        // Encoded as "1" or "0" rather than a boolean literal.
        params.put("push_enabled", (enableNotifications) ? "1" : "0");
        return params;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case LOADING_DIALOG:
                // Uncancelable so it stays up until a request callback dismisses it; other ids
                // fall through to the superclass.
                return activityHelper.createUncancelableProgressDialog(0, R.string.loading);
        }
        return super.onCreateDialog(id);
    }

    public void onAboutClick(View v) {
        Intent aboutIntent = new Intent(this, AboutActivity.class);
        startActivity(aboutIntent);
    }
}
