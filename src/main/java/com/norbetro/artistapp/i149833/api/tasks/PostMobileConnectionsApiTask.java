/*
 * Posts to the mobile connections resource in the background and gives the parsed MobileConnection
 * to a delegate. The task is executed with a link short code, which picks the base URL, and a
 * Context, which is used to build the request headers. The delegate hears of the start first, then
 * gets either the finished callback with the result or the cancelled callback.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.MobileConnection;
import com.roobit.restkit.RestClient;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PostMobileConnectionsApiTask extends AsyncTask<Object, Void, MobileConnection>{
    private PostMobileConnectionsApiDelegate delegate;
     
    public PostMobileConnectionsApiTask(PostMobileConnectionsApiDelegate delegate) {
        this.delegate = delegate;
    }
 
    @Override
    protected MobileConnection doInBackground(Object... params) {
         
        // Returned as null when the request fails or the response cannot be mapped.
        MobileConnection mobileConnection = null;
         
        // Get parameters
        String linkShortCode = (String) params[0];
        // Positional casts: the second argument must be a Context or the task fails before the
        // request.
        Context context = (Context) params[1];
         
        // Create the client
        RestClient restClient = RestClient.getClientWithBaseUrl(NorbeTroApi.getBaseUrl(linkShortCode));
         
        // Post the required headers
        NorbeTroApi api = NorbeTroApi.getInstance();
        // The request sends only the required headers and no body parameters.
        com.roobit.restkit.Result result = restClient.postHeaders(api.getRequiredHeaderParameters(context)).setResource("mobile_connections.json").synchronousExecute();
         
        // Check for success and parse data if needed
        if(result.isSuccess()) {
            ObjectMapper objectMapper = RestClient.getObjectMapper();
            try {
                mobileConnection = objectMapper.readValue(result.getResponse(), MobileConnection.class);
            } catch (JsonParseException e) {
                 
                e.printStackTrace();
            } catch (JsonMappingException e) {
                 
                e.printStackTrace();
            } catch (IOException e) {
                 
                e.printStackTrace();
            }
        }
         
        return mobileConnection;
    }
 
    @Override
    protected void onCancelled() {
        // AsyncTask runs this instead of onPostExecute once cancel() has been called, so the
        // delegate gets exactly one of finished or cancelled.
        delegate.mobileConnectionsPostCancelled();
    }
     
    @Override
    protected void onPostExecute(MobileConnection mobileConnection) {
        delegate.mobileConnectionsPostFinished(mobileConnection);
    }
 
    @Override
    protected void onPreExecute() {
        delegate.mobileConnectionsPostStarted();
    }
     
    public interface PostMobileConnectionsApiDelegate {
        void mobileConnectionsPostStarted();
        void mobileConnectionsPostFinished(MobileConnection mobileConnection);
        void mobileConnectionsPostCancelled();
    }
}
