/*
 * Loads one artist's record, with its bio included, off the UI thread and reports each stage to a
 * delegate. onPreExecute calls Started on the UI thread. doInBackground then makes a blocking GET
 * and maps the JSON body into ArtistData. onPostExecute passes that result, or null, to Finished.
 * If the task is cancelled, AsyncTask calls onCancelled and Cancelled instead of Finished. Callers
 * must execute it with artist id, environment and context, in that order.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.ArtistData;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GetArtistDataApiTask extends AsyncTask<Object, Void, ArtistData> {
	
	public interface GetArtistDataApiDelegate {
		public void getArtistDataStarted();
		public void getArtistDataFinished(ArtistData artistData);
		public void getArtistDataCancelled();
	}

	GetArtistDataApiDelegate delegate;
	
	
	public GetArtistDataApiTask(GetArtistDataApiDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		delegate.getArtistDataStarted();
	}
	
	@Override
	protected void onCancelled() {
		delegate.getArtistDataCancelled();
	}

	@Override
	protected ArtistData doInBackground(Object... args) {
		// This stays null when the request fails or the body cannot be mapped, so the delegate's
		// Finished receives null in both cases.
		ArtistData artistData = null;
		
		// The arguments are positional and cast without checks. Fewer than three, or the wrong
		// order, throws on the worker thread.
		String artist_id = (String)args[0];
		String environment = (String)args[1];
		Context context = (Context)args[2];
		
		String baseURL = NorbeTroApi.getBaseUrl(environment);
		
		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// Blocking is acceptable here because doInBackground runs on a worker thread. For artist
		// id "42" the resource is "artists/42.json?include=bio", resolved against the
		// environment's base URL.
		Result result = RestClient.getClientWithBaseUrl(baseURL)
			.get(api.getRequiredHeaderParameters(context))
			.setResource("artists/" + artist_id + ".json?include=bio")	
			.synchronousExecute();
		
		if(result.isSuccess()) {
			ObjectMapper mapper = RestClient.getObjectMapper();
			
			try {
				// Every parse or mapping error is only printed, which leaves artistData null.
				artistData = mapper.readValue(result.getResponse(), ArtistData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return artistData;
	}

	@Override
	protected void onPostExecute(ArtistData artistData) {
		delegate.getArtistDataFinished(artistData);
	}
	
	
}
