/*
 * Shortens links through a web service whose base url, login and api key are read from a raw
 * properties resource in the constructor. The synchronous shorten(String) sends a GET request
 * carrying those values, the long link and a plain-text format flag. It retries up to five times
 * and accepts only a 200 response whose body is longer than DOMAIN_PREFIX. The array variant runs
 * that method for each link on a new thread and passes the results in input order to the listener,
 * with null for each failure.
 */
package com.norbetro.artistapp.i149833.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.norbetro.artistapp.i149833.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shortens URL to a concise counterpart.
 * 
 */

public class LinkShortener {
	private static final String TAG = "LinkShortener";

	/**
	 * Prefix of shortened links; a response must be longer than this to
	 * count as a result.
	 */
	private static final String DOMAIN_PREFIX = "http://s.example/";

	/**
	 * Total requests tried per link, counting the first.
	 */
	private static final int MAX_ATTEMPTS = 5;

	private Context context;

	private String url;

	private String login;

	private String apiKey;

	/**
	 * Callback for asynchronous shortening.
	 */
	public interface ShortenListener {
		void onLinkReady(List<String> links);
	};

	public LinkShortener(Context context) {
		this.context = context;
		// If loading fails, url, login and apiKey stay null.
		loadBitlyProperties();
	}

	/**
	 * Convenience method for shortening more than one link, and doing it
	 * asynchronously. Calls the listener back when ready.
	 * 
	 * @param links
	 * @param listener
	 */
	public void shorten(final String[] links, final ShortenListener listener) {

		// The listener is called on this worker thread, not the UI thread.
		Thread t = new Thread() {
			public void run() {
				// Lists.transform gives a lazy view, so copying it is what runs shorten once per
				// link here on the worker thread.
				List<String> shortenedLinks = Lists.newArrayList(Lists.transform(Arrays
						.asList(links), new Function<String, String>() {

					public String apply(String linkToShorten) {
						return shorten(linkToShorten);
					}
				}));

				listener.onLinkReady(shortenedLinks);
			}
		};

		t.start();

		return;
	}

	/**
	 * Thread synchronous method for shorten the given link.
	 * 
	 * @param link
	 * @return short link string if successful, or null if failed.
	 */
	public String shorten(String link) {
		boolean success = false;
		String result = null;
		DefaultHttpClient httpClient;
		HttpGet request;

		// Counts down from five attempts. If every request fails, five requests are made and null
		// is returned.
		int attempt = MAX_ATTEMPTS;

		while (attempt > 0 && !success) {
			// A fresh client is made for each attempt, and its connections are shut down in the
			// finally block.
			httpClient = new DefaultHttpClient();
			request = new HttpGet(getUrl(link));

			try {
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					result = getResponseBody(response);
					// The length check runs on the untrimmed body, so surrounding whitespace
					// counts toward passing it.
					if (result != null
							&& result.length() > DOMAIN_PREFIX.length()) {
						success = true;
						result = result.trim();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
				// Decrementing in finally counts exceptions, non-200 statuses and too-short bodies
				// alike as spent attempts.
				--attempt;
			}
		}

		if (!success) {
			Log.v(TAG, "Shorten failed");
			// Clears a too-short body left over from the last attempt, so callers see only a valid
			// link or null.
			result = null;
		}

		return result;
	}

	/**
	 * Builds the url for the shortening api based on the long link.
	 */
	private String getUrl(String link) {
		// appendQueryParameter encodes each value, so a long link with its own query string is
		// passed as one parameter.
		return Uri.parse(url).buildUpon().appendQueryParameter("login", login)
				.appendQueryParameter("apiKey", apiKey).appendQueryParameter(
						"longUrl", link).appendQueryParameter("format", "txt")
				.build().toString();
	}

	private String getResponseBody(HttpResponse response) {
		String response_text = null;
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			InputStream ips = entity.getContent();
			response_text = convertStreamToString(ips);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return response_text;
	}

	private static String convertStreamToString(InputStream is)
			throws IOException {
		// Reads in 65536-char chunks until read returns -1. A read of 0 appends nothing.
		final char[] buffer = new char[0x10000];
		final StringBuilder sb = new StringBuilder();

		Reader in = new InputStreamReader(is, "UTF-8");
		int read;
		do {
			read = in.read(buffer, 0, buffer.length);
			if (read > 0) {
				sb.append(buffer, 0, read);
			}
		} while (read >= 0);

		return sb.toString();
	}

	/**
	 * Reads the keys url, login and api_key.
	 */
	private void loadBitlyProperties() {

		Properties props = new Properties();
		InputStream is = context.getResources().openRawResource(R.raw.bitly);
		try {
			props.load(is);
			is.close();
			this.url = props.getProperty("url");
			this.login = props.getProperty("login");
			this.apiKey = props.getProperty("api_key");
		} catch (IOException e) {
			Log.d(TAG, "Failed to load bitly api keys from bitly.properties");
		}
	}
}
