/*
 * Fetches an artist's song list on a worker thread for a delegate. Started runs first.
 * doInBackground performs a blocking GET and maps the body into a SongList. Finished receives the
 * SongList, or null, and Cancelled is called instead when the task is cancelled. The execute
 * arguments are artist id, environment and context, in that order.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.SongList;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import org.codehaus.jackson.map.ObjectMapper;

public class GetSongsApiTask extends AsyncTask<Object, Void, SongList> {
	
	public interface GetSongsApiDelegate {
		public void getSongsStarted();
		public void getSongsFinished(SongList songList);
		public void getSongsCancelled();
	}
	
	private GetSongsApiDelegate delegate;
	
	public GetSongsApiTask(GetSongsApiDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected SongList doInBackground(Object... params) {
		// This stays null if the request fails or anything inside the mapping block throws.
		SongList songs = null;
		
		String artistID = (String) params[0];
		String environment = (String) params[1];
		Context context = (Context)params[2];
		
		String baseURL = NorbeTroApi.getBaseUrl(environment);
		
		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// For artist "42" the resource is "artists/42/songs.json" under the environment's base
		// URL. The call blocks until the response arrives.
		Result result = RestClient.getClientWithBaseUrl(baseURL)
				.get(api.getRequiredHeaderParameters(context))
				.setResource("artists/" + artistID + "/songs.json")
				.synchronousExecute();
		
		if (result.isSuccess()) {
			try {
				ObjectMapper mapper = RestClient.getObjectMapper();
				songs = mapper.readValue(result.getResponse(),SongList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return songs;
	}
	
	@Override
	protected void onPreExecute() {
		delegate.getSongsStarted();
	}
	
	@Override
	protected void onCancelled() {
		delegate.getSongsCancelled();
	}
	
	@Override
	protected void onPostExecute(SongList result) {
		// Runs on the UI thread, so the delegate can update views directly with the song list.
		delegate.getSongsFinished(result);
	}

}
