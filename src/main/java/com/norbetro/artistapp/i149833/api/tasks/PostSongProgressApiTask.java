/*
 * Posts a song's play percentage in the background and returns whether the request succeeded. The
 * percent goes as a query value to songs/<id>/plays.json, sent with the standard API headers.
 */
package com.norbetro.artistapp.i149833.api.tasks;

import android.os.AsyncTask;

import com.norbetro.artistapp.i149833.api.NorbeTroApi;
import com.roobit.restkit.RestClient;
import com.roobit.restkit.Result;

import java.util.Properties;

/**
 * Reports how far a song was played: execute(songId, percent).
 */
public class PostSongProgressApiTask extends AsyncTask<Integer, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Integer... params) {
		// Expects exactly two parameters in order, song id then percent. Fewer throws an index
		// exception, and a null Integer fails on unboxing.
		int songId = params[0];
		int percent = params[1];

		Properties query = new Properties();
		query.put("percent", String.valueOf(percent));

		NorbeTroApi api = NorbeTroApi.getInstance();
		Result result = RestClient.getClientWithBaseUrl(NorbeTroApi.getBaseUrl())
				.postQuery(query, api.getRequiredHeaderParameters())
				.setResource("songs/" + songId + "/plays.json")
				.synchronousExecute();

		return result.isSuccess();
	}
}
