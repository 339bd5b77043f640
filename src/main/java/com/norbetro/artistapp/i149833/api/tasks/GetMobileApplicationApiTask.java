/*
 * Fetches the record for one mobile application, keyed by an app id, in the background and reports
 * to a delegate. Unlike the artist tasks, it takes no environment: it calls the no-argument
 * getBaseUrl. It expects only two execute arguments, app id then context. Started runs before the
 * request. Finished receives the mapped MobileApplication, or null on failure, and Cancelled
 * replaces Finished after cancel().
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.norbetro.artistapp.i149833.models.MobileApplication;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class GetMobileApplicationApiTask extends AsyncTask<Object, Void, MobileApplication> {

	public interface GetMobileApplicationApiDelegate {
		public void getMobileApplicationStarted();
		public void getMobileApplicationFinished(MobileApplication mobileApplication);
		public void getMobileApplicationCancelled();
	}
	
	private GetMobileApplicationApiDelegate delegate;
	
	public GetMobileApplicationApiTask(GetMobileApplicationApiDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected MobileApplication doInBackground(Object... args) {
		// The result stays null unless both the request and the JSON mapping succeed.
		MobileApplication mobileApplication = null;
		
		// The base URL comes from the no-argument overload, so the environment is chosen inside
		// NorbeTroApi rather than by the caller.
		String host = NorbeTroApi.getBaseUrl();
		
		// Argument 0 is the app id and argument 1 the context. Passing them in the artist tasks'
		// order would fail the casts.
		String appId = (String)args[0];
		
		Context context = (Context)args[1];
		
		NorbeTroApi api = NorbeTroApi.getInstance();
		
		// For app id "7" this GETs "mobile_application_platform/7.json" and blocks on the worker
		// thread until the response arrives.
		Result result = RestClient.getClientWithBaseUrl(host)
			.get(api.getRequiredHeaderParameters(context))
			.setResource("mobile_application_platform/" + appId + ".json")
			.synchronousExecute();
		
		if(result.isSuccess()) {
			ObjectMapper mapper = RestClient.getObjectMapper();
			
			try {
				// Mapping errors are printed and swallowed, so the delegate receives null.
				mobileApplication = mapper.readValue(result.getResponse(), MobileApplication.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return mobileApplication;
	}
	
	@Override
	protected void onPreExecute() {
		delegate.getMobileApplicationStarted();
	}

	@Override
	protected void onCancelled() {
		delegate.getMobileApplicationCancelled();
	}
	
	@Override
	protected void onPostExecute(MobileApplication result) {
		delegate.getMobileApplicationFinished(result);
	}

}
