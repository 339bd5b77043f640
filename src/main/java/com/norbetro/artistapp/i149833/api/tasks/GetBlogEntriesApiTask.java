/*
 * Loads an artist's blog entries off the UI thread and reports the outcome to a delegate. Started
 * runs before the request. A blocking GET is then mapped into a single NewsItem. Finished receives
 * that NewsItem, or null, and a cancelled task reports Cancelled instead. The caller supplies
 * artist id, environment and context, in that order.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.NewsItem;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GetBlogEntriesApiTask extends AsyncTask<Object, Void, NewsItem> {

	public interface GetBlogEntriesApiDelegate {
		public void getEntriesStarted();
		public void getEntriesFinished(NewsItem entries);
		public void getEntriesCancelled();
	}
	
	private GetBlogEntriesApiDelegate delegate;

	public GetBlogEntriesApiTask(GetBlogEntriesApiDelegate delegate) {
		super();
		this.delegate = delegate;
	}
	
	@Override
	protected NewsItem doInBackground(Object... args) {
		// This is null when the request fails or the JSON cannot be mapped, and Finished receives
		// that null.
		NewsItem entries = null;
		
		String artist_id = (String)args[0];
		String environment = (String)args[1];
		Context context = (Context)args[2];
		
		String baseURL = NorbeTroApi.getBaseUrl(environment);
		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// For artist id "42" this requests "artists/42/blogs.json" from the environment's base
		// URL, with headers derived from the context.
		Result result = RestClient.getClientWithBaseUrl(baseURL)
				.get(api.getRequiredHeaderParameters(context))
				.setResource("artists/" + artist_id + "/blogs.json")
				.synchronousExecute();		
	
		if(result.isSuccess()) {
			ObjectMapper mapper = RestClient.getObjectMapper();
			
			try {
				// The whole response is mapped into one NewsItem, which is what the delegate
				// receives as entries.
				entries = mapper.readValue(result.getResponse(), NewsItem.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return entries;
	}
	
	@Override
	protected void onPreExecute() {
		delegate.getEntriesStarted();
	}

	@Override
	protected void onPostExecute(NewsItem result) {
		delegate.getEntriesFinished(result);
	}


	@Override
	protected void onCancelled() {
		// AsyncTask calls this after cancel() instead of onPostExecute, so Finished does not run
		// for a cancelled task.
		delegate.getEntriesCancelled();
	}
}
