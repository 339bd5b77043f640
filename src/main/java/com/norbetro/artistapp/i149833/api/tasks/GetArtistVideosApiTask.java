/*
 * Fetches an artist's video set in the background for a delegate. onPreExecute signals Started.
 * doInBackground performs a blocking GET and maps the JSON into a Videoset. onPostExecute hands
 * that Videoset, or null on failure, to Finished. If the task was cancelled, Cancelled is called
 * instead. The three execute arguments are artist id, environment and context, in that order.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.Videoset;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GetArtistVideosApiTask extends AsyncTask<Object, Void, Videoset> {
	
	public interface GetArtistVideosApiDelegate {
		public void getArtistVideosStarted();
		public void getArtistVideosFinished(Videoset videoset);
		public void getArtistVideosCancelled();
	}
	
	private GetArtistVideosApiDelegate delegate;

	public GetArtistVideosApiTask(GetArtistVideosApiDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected Videoset doInBackground(Object... args) {
		// This is null whenever the call fails or mapping throws, and the delegate must treat null
		// as "no data".
		Videoset videoset = null;
		
		String artist_id = (String)args[0];
		String environment = (String)args[1];
		Context context = (Context)args[2];
		
		String host = NorbeTroApi.getBaseUrl(environment);
		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// For artist id "42" the resource is "artists/42/videos.json" under the environment's base
		// URL. The request is synchronous, which is acceptable on this worker thread.
		Result result = RestClient.getClientWithBaseUrl(host)
				.get(api.getRequiredHeaderParameters(context))
				.setResource("artists/" + artist_id + "/videos.json")
				.synchronousExecute();
		
		if(result.isSuccess()) {
			ObjectMapper mapper = RestClient.getObjectMapper();
			
			try {
				// Parse, mapping and IO exceptions are all only printed, leaving videoset null.
				videoset = mapper.readValue(result.getResponse(), Videoset.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return videoset;
	}
	
	@Override
	protected void onPreExecute() {
		delegate.getArtistVideosStarted();
	}
	
	@Override
	protected void onCancelled() {
		// This is reached after cancel() in place of onPostExecute, so Finished and Cancelled are
		// never both delivered for one run.
		delegate.getArtistVideosCancelled();
	}
	
	@Override
	protected void onPostExecute(Videoset result) {
		delegate.getArtistVideosFinished(result);
	}
}
