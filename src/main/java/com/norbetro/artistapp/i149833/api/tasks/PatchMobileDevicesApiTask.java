package com.norbetro.artistapp.i149833.api.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.norbetro.artistapp.i149833.NorbeTroApplication;
import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.roobit.restkit.RestClient;

import java.util.Properties;

/**
 * Registers a push key with the API in two PATCH calls and records success in preferences. Both
 * requests run synchronously on the background thread.
 */
public class PatchMobileDevicesApiTask extends AsyncTask<Object, Void, Void> {
 
    static final String TAG = "PatchMobileDevicesApiTask";
 
    @Override
    protected Void doInBackground(Object... params) {
 
        /*
         * The parameters passed to this task are the push key and the mobile
         * device id
         */
        String pushKey = (String) params[0];
        // Expects params as (push key String, mobile device id Integer), in that order.
        int mobileDeviceId = (Integer) params[1];
 
        NorbeTroApi api = NorbeTroApi.getInstance();
 
        // Patch the mobile_devices resource with the push key
        String applicationPlatformId = String.valueOf(api
                .getMobileApplication().getId());
        com.roobit.restkit.Result result = RestClient
                .getClientWithBaseUrl(NorbeTroApi.getBaseUrl())
                .patch(getDeviceParameters(pushKey, applicationPlatformId),
                        api.getRequiredHeaderParameters())
                .setResource(
                        "mobile_devices/" + mobileDeviceId + ".json")
                .synchronousExecute();
 
        // The platform link is patched only once the device holds the push key. If the first call
        // fails, nothing else happens.
        if (result.isSuccess()) {
            // Patch the mobile_application_platform_links resource to let the api
            // know that we want to receive push notifications
            NorbeTroApplication application = NorbeTroApplication
                    .getInstance();
            String mobileApplicationPlatformLinkId = String
                    .valueOf(application
                            .getMobileApplicationPlatformLinkId());
            result = RestClient
                    .getClientWithBaseUrl(NorbeTroApi.getBaseUrl())
                    .patch(getApplicationParameters(),
                            api.getRequiredHeaderParameters())
                    .setResource(
                            "mobile_application_platform_links/"
                                    + mobileApplicationPlatformLinkId
                                    + ".json").synchronousExecute();
 
            // The registered flag and the in-memory preference are set only when both patches
            // succeed, so a failure at either step leaves them unchanged.
            if (result.isSuccess()) {
                // The push key is registered with the mobile api
                Log.v(TAG,
                        "Successful patch, setting registration and notification preferences");
                SharedPreferences preferences = application
                        .getApplicationPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(
                        NorbeTroApplication.PUSH_KEY_IS_REGISTERED_PREFERENCE,
                        true);
                // commit() writes synchronously, which is acceptable here because this runs off
                // the main thread.
                editor.commit();
 
                // Also update our in-memory preference
                application.setPushNotificationPreference(true);
            }
        }
        return null;
    }
 
    /**
     * Builds the parameters required to set push_enabled on the application
     * platform link for this mobile application platform
     */
    private Properties getApplicationParameters() {
        Properties parameters = new Properties();
        parameters.put("push_enabled", "1");
        return parameters;
    }
 
    /**
     * Builds the parameters required to patch the mobile_devices resource with
     * the push key
     */
    private Properties getDeviceParameters(String pushKey,
            String applicationPlatformId) {
        Properties parameters = new Properties();
        parameters.put("push_key", pushKey);
        parameters.put("mobile_application_platform_id", applicationPlatformId);
        return parameters;
    }
}
