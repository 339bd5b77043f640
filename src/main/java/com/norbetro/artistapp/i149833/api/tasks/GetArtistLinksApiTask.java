/*
 * Fetches an artist's links in the background and relays the outcome through a delegate. The
 * sequence is Started before the request, then either Finished with the parsed Links or Cancelled
 * if the task was cancelled. doInBackground expects artist id, environment and context as its
 * three arguments. It issues a synchronous GET built from NorbeTroApi's base URL and headers.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.Links;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GetArtistLinksApiTask extends AsyncTask<Object, Void, Links> {
	
	public interface GetArtistLinksApiDelegate {
		public void getArtistLinksStarted();
		public void getArtistLinksFinished(Links links);
		public void getArtistLinksCancelled();
	}
	
	private GetArtistLinksApiDelegate delegate;

	public GetArtistLinksApiTask(GetArtistLinksApiDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected Links doInBackground(Object... args) {
		// This returns null when the HTTP call is unsuccessful or Jackson fails, and Finished is
		// still called with that null.
		Links artistLinks = null;
		
		String artist_id = (String)args[0];
		String environment = (String)args[1];
		Context context = (Context)args[2];
		
		String host = NorbeTroApi.getBaseUrl(environment);
		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// For artist id "42" the request targets "artists/42/links.json" under the base URL for
		// the given environment. Headers come from the context.
		Result result = RestClient.getClientWithBaseUrl(host)
				.get(api.getRequiredHeaderParameters(context))
				.setResource("artists/" + artist_id + "/links.json")
				.synchronousExecute();
		
		if(result.isSuccess()) {
			ObjectMapper mapper = RestClient.getObjectMapper();
			
			try {
				// A failure at any of the three catch levels only logs a stack trace, and the null
				// result is kept.
				artistLinks = mapper.readValue(result.getResponse(), Links.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return artistLinks;
	}
	
	@Override
	protected void onPreExecute() {
		delegate.getArtistLinksStarted();
	}
	
	@Override
	protected void onCancelled() {
		// AsyncTask calls this in place of onPostExecute after cancel, so Finished is not
		// delivered for a cancelled task.
		delegate.getArtistLinksCancelled();
	}
	
	@Override
	protected void onPostExecute(Links result) {
		delegate.getArtistLinksFinished(result);
	}

}
