package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.roobit.restkit.RestClient;

import java.io.File;
import java.util.Properties;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Uploads a photo file for an artist as a multipart POST to user_photos.json and reports the
 * outcome to an optional listener on the main thread.
 */
public class PostFanPhotoApiTask extends
        AsyncTask<Void, Void, com.roobit.restkit.Result> {
 
    /*
     * We need a reference to the context to pass through to the API when
     * building the request headers.
     */
    Context context;
 
    /*
     * The photo being posted must be associated with an artist, so we need a
     * reference to the artist ID
     */
    String artistId;
 
    // The file reference of the photo being posted
    File photo;
 
    /*
     * Inform the delegate of the result of the API request, whether it be
     * successful or not
     */
    public interface OnPhotoUploadedListener {
        void onSuccess();
 
        void onError(String errorMessage);
    }
 
    /*
     * We need a reference to the context in order to pass it through to the API
     * resource request.
     * 
     * We also need the photos file reference, the artist ID associated with the
     * photo, and the implemented listener from the delegate.
     */
    public PostFanPhotoApiTask(Context context, String artistId, File photo,
            OnPhotoUploadedListener listener) {
        this.context = context;
        this.artistId = artistId;
        this.photo = photo;
        this.listener = listener;
    }
 
    // Hold a reference to the delegate
    OnPhotoUploadedListener listener;
 
    @Override
    protected com.roobit.restkit.Result doInBackground(Void... params) {
        /*
         * The image is sent as a multipart entity.
         */
        MultipartEntity entity = new MultipartEntity();
 
        /*
         * Here we add the file, specifically noting to the API that our upload
         * is an "image"
         */
        entity.addPart("image", new FileBody(photo));
 
        /*
         * Here we add the artist ID of the artist that the upload is associated
         * with.
         */
        Properties putProperties = new Properties();
        // The artist id travels as a query parameter, while the file goes in the multipart body.
        putProperties.put("artist_id", artistId);
 
        /*
         * Post the request for our resource, using the headers returned by the
         * API singleton.
         */
        NorbeTroApi api = NorbeTroApi.getInstance();
        // The base URL comes from the instance's getApiUrl(), and the headers are built with the
        // context.
        RestClient client = RestClient.getClientWithBaseUrl(api.getApiUrl())
                .setResource("user_photos.json").setEntity(entity)
                .postQuery(putProperties, api.getRequiredHeaderParameters(context));
 
         // Execute the call
        return client.synchronousExecute();
    }
 
    @Override
    protected void onPostExecute(com.roobit.restkit.Result result) {
        // A null listener is allowed, and the result is then discarded.
        if (listener != null) {
            if (result.isSuccess()) {
                listener.onSuccess();
            } else {
                // Any unsuccessful result is reported with the client's error message. With a
                // listener set, exactly one of the two callbacks runs per completed task.
                listener.onError(result.getErrorMessage());
            }
        }
    }
}
