/*
 * Loads an artist's show list in the background and reports to a delegate. The request carries a
 * mode query parameter alongside the standard headers. Its argument order differs from the other
 * artist tasks: context, artist id, environment, then mode. Started fires first. Finished gets the
 * mapped ShowList, or null on any failure, and Cancelled replaces Finished when the task is
 * cancelled.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.ShowList;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;
import java.util.Properties;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GetShowsApiTask extends AsyncTask<Object, Void, ShowList>{
	
	
	public interface GetShowsApiDelegate {
		public void getShowsStarted();
		public void getShowsFinished(ShowList showList);
		public void getShowsCancelled();
	}
	private GetShowsApiDelegate delegate;
	
	public GetShowsApiTask(GetShowsApiDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected ShowList doInBackground(Object... args) {
		// This remains null when the call fails or Jackson cannot map the body.
		ShowList showList = null;
		
		// All four arguments are cast without checks, so swapping context and artist id throws on
		// the worker thread.
		Context context = (Context)args[0];
		String artistId = (String)args[1];
		String environment = (String)args[2];
		String mode = (String)args[3];

		String url = NorbeTroApi.getBaseUrl(environment);

		// Properties is a Hashtable, so put throws NullPointerException when mode is null, and
		// callers must pass a non-null mode.
		Properties additionalQueryParameters = new Properties();
		additionalQueryParameters.put("mode", mode);

		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// This two-argument get sends the Properties as query parameters and the API headers
		// separately. For artist "42" the resource is "artists/42/shows.json" plus the mode
		// parameter.
		Result result = RestClient.getClientWithBaseUrl(url)
				.get(additionalQueryParameters, api.getRequiredHeaderParameters(context))
				.setResource("artists/" + artistId + "/shows.json")
				.synchronousExecute();
		
		if(result.isSuccess()) {
			ObjectMapper mapper = RestClient.getObjectMapper();
			
			try {
				// Failures are only printed, so a bad response reaches getShowsFinished as null.
				showList = mapper.readValue(result.getResponse(), ShowList.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return showList;
	}
	
	@Override
	protected void onPreExecute() {
		delegate.getShowsStarted();
	}
	
	@Override
	protected void onCancelled() {
		delegate.getShowsCancelled();
	}
	
	@Override
	protected void onPostExecute(ShowList result) {
		delegate.getShowsFinished(result);
	}

}
