/*
 * Posts an email address to an artist's fan reaches resource off the UI thread and reports the
 * insertion status from the response back to a delegate. The caller executes the task with three
 * strings in this order: artist id, mobile application key and email address; the key is used to
 * pick the base URL. onPreExecute tells the delegate the call has started, doInBackground makes
 * the synchronous request and maps the JSON response to a FanReach, and onPostExecute hands the
 * status, or null, to the delegate on the UI thread.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.FanReach;
import com.roobit.restkit.RestClient;

import java.io.IOException;
import java.util.Properties;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PostFanReachApiTask extends AsyncTask<Object, Void, String> {
 
    private static final String TAG = "PostFanReachApiTask";
    private PostFanReachApiDelegate delegate;
 
    public PostFanReachApiTask(PostFanReachApiDelegate delegate) {
        this.delegate = delegate;
    }
 
    @Override
    protected String doInBackground(Object... params) {
 
        // Parameters are cast by position, so passing fewer than three values or a non-String in
        // any slot throws before any request is made.
        String artistId = (String) params[0];
        String mobileApplicationKey = (String) params[1];
        String emailAddress = (String) params[2];
 
        // Setup our REST client
        RestClient restClient = RestClient.getClientWithBaseUrl(
                NorbeTroApi.getBaseUrl(mobileApplicationKey))
                .postQuery(buildQueryParameters(emailAddress),
                        NorbeTroApi.getInstance()
                                .getRequiredHeaderParameters())
                .setResource("artists/" + artistId + "/fan_reaches.json");
 
        com.roobit.restkit.Result result = restClient.synchronousExecute();
        // Stays null unless the request succeeds and the body maps to a FanReach, so the delegate
        // sees null both for a failed request and for an unreadable response.
        String insertionStatus = null;
 
        // If we have success then parse it into the FanReach object
        if (result.isSuccess()) {
            ObjectMapper objectMapper = RestClient.getObjectMapper();
            // Mapping errors are only printed and not rethrown, so the task still completes
            // normally and returns null.
            try {
                FanReach fanReach = objectMapper.readValue(
                        result.getResponse(), FanReach.class);
                insertionStatus = fanReach.insertion_status;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
 
        return insertionStatus;
    }
 
    /**
     * Only the email goes into the query; the artist id is carried in the resource path instead.
     */
    private Properties buildQueryParameters(String emailAddress) {
        Properties parameters = new Properties();
        parameters.put("email", emailAddress);
        return parameters;
    }
 
    /**
     * Inform the activity that the API call is finished
     */
    @Override
    protected void onPostExecute(String insertionStatus) {
        // Send the result to our activity
        delegate.fanReachFinished(insertionStatus);
    }
 
    @Override
    protected void onPreExecute() {
        delegate.fanReachStarted();
    }
 
    /**
     * The delegate must be implemented. This allows the activity to act
     * accordingly.
     */
    public interface PostFanReachApiDelegate {
        void fanReachStarted();
 
        void fanReachFinished(String insertion_status);
    }
}
