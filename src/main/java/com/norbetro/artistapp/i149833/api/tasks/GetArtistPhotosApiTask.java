/*
 * Retrieves an artist's photo set on a worker thread and reports to a delegate. Started fires
 * before the request on the UI thread. Finished receives the mapped Photoset, or null on any
 * failure. Cancelled replaces Finished when the task has been cancelled. Execute arguments are
 * artist id, environment and context, in that order, each cast without checking.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.Photoset;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GetArtistPhotosApiTask extends AsyncTask<Object, Void, Photoset> {

	public interface GetArtistPhotosApiDelegate {
		public void getArtistPhotosStarted();
		public void getArtistPhotosFinished(Photoset photoset);
		public void getArtistPhotosCancelled();
	}
	
	private GetArtistPhotosApiDelegate delegate;

	public GetArtistPhotosApiTask(GetArtistPhotosApiDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected Photoset doInBackground(Object... args) {
		// The result remains null unless the request succeeds and Jackson maps the body.
		Photoset photoset = null;
		
		String artist_id = (String)args[0];
		String environment = (String)args[1];
		Context context = (Context)args[2];
		
		String host = NorbeTroApi.getBaseUrl(environment);
		
		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// For artist id "42" this GETs "artists/42/photos.json" from the environment's base URL,
		// using the headers NorbeTroApi builds from the context. It blocks until the response
		// arrives.
		Result result = RestClient.getClientWithBaseUrl(host)
			.get(api.getRequiredHeaderParameters(context))
			.setResource("artists/" + artist_id + "/photos.json")	
			.synchronousExecute();
		
		if(result.isSuccess()) {
			ObjectMapper mapper = RestClient.getObjectMapper();
			
			try {
				// Errors are printed and swallowed, so a malformed body reaches the delegate as
				// null rather than as an exception.
				photoset = mapper.readValue(result.getResponse(), Photoset.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return photoset;
	}
	
	@Override
	protected void onPreExecute() {
		delegate.getArtistPhotosStarted();
	}
	
	@Override
	protected void onCancelled() {
		delegate.getArtistPhotosCancelled();
	}
	
	@Override
	protected void onPostExecute(Photoset result) {
		// Runs on the UI thread, so the delegate may update views directly with the photoset.
		delegate.getArtistPhotosFinished(result);
	}
}
