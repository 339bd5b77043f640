/*
 * Fetches a file token from the "songs/file_tokens.json" resource on a background thread and hands
 * it to a delegate. The caller passes an environment string and a Context to execute; the
 * environment picks the base URL and the context supplies the required headers. The delegate hears
 * when the task starts, finishes or is cancelled, and gets null when the request is unsuccessful
 * or the response cannot be parsed.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.FileToken;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GetFileTokensApiTask extends AsyncTask<Object, Void, FileToken> {
	
	public interface GetFileTokensApiDelegate {
		public void getFileTokensStarted();
		public void getFileTokensFinished(FileToken token);
		public void getFileTokensCancelled();
	}
	
	private GetFileTokensApiDelegate delegate;

	public GetFileTokensApiTask(GetFileTokensApiDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected FileToken doInBackground(Object... args) {
		FileToken token = null;
		
		// Index 0 must be the environment String and index 1 the Context; fewer arguments or other
		// types throw here.
		String environment = (String)args[0];
		Context context = (Context)args[1];
		
		String url = NorbeTroApi.getBaseUrl(environment);
		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// The blocking call is fine here because doInBackground runs off the UI thread.
		Result result = RestClient.getClientWithBaseUrl(url)
				.get(api.getRequiredHeaderParameters(context))
				.setResource("songs/file_tokens.json")
				.synchronousExecute();
		
		if(result.isSuccess()) {
			ObjectMapper mapper = RestClient.getObjectMapper();
			
			// Parse errors are only printed, so token stays null.
			try {
				token = mapper.readValue(result.getResponse(), FileToken.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return token;
	}
	
	@Override
	protected void onPreExecute() {
		delegate.getFileTokensStarted();
	}
	
	@Override
	protected void onCancelled() {
		delegate.getFileTokensCancelled();
	}
	
	@Override
	protected void onPostExecute(FileToken token) {
		delegate.getFileTokensFinished(token);
	}
}
