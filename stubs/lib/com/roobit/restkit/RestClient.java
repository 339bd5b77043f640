/*
 * Stand-in for restkit's RestClient (com.roobit.restkit): a small REST client on Apache HttpClient.
 * Query and form parameters go in the URL's query string, headers as HTTP headers; execute() runs the
 * request on a thread of its own and calls the delegate back on the main thread.
 */
package com.roobit.restkit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class RestClient {

	public interface RestClientDelegate {
		void success(RestClient sender, String response);

		void failedWithError(RestClient sender, int statusCode);
	}

	private static final ObjectMapper objectMapper = new ObjectMapper();

	private final String baseUrl;
	private String method = "GET";
	private String resource = "";
	private Properties query = new Properties();
	private Properties headers = new Properties();
	private HttpEntity entity;
	private RestClientDelegate delegate;

	private RestClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static RestClient getClientWithBaseUrl(String baseUrl) {
		return new RestClient(baseUrl);
	}

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	public RestClient get(Properties headers) {
		return get(new Properties(), headers);
	}

	public RestClient get(Properties query, Properties headers) {
		return request("GET", query, headers);
	}

	public RestClient postHeaders(Properties headers) {
		return request("POST", new Properties(), headers);
	}

	public RestClient postQuery(Properties query, Properties headers) {
		return request("POST", query, headers);
	}

	public RestClient patch(Properties params, Properties headers) {
		return request("PATCH", params, headers);
	}

	private RestClient request(String method, Properties query, Properties headers) {
		this.method = method;
		this.query = query;
		this.headers = headers;
		return this;
	}

	public RestClient setResource(String resource) {
		this.resource = resource;
		return this;
	}

	public RestClient setEntity(HttpEntity entity) {
		this.entity = entity;
		return this;
	}

	public RestClient setDelegate(RestClientDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public Result synchronousExecute() {
		Uri.Builder url = Uri.parse(baseUrl + resource).buildUpon();
		for (Map.Entry<Object, Object> param : query.entrySet()) {
			url.appendQueryParameter(param.getKey().toString(), param.getValue().toString());
		}
		HttpRequestBase request = "GET".equals(method) ? new HttpGet(url.toString())
				: "PATCH".equals(method) ? new HttpPatch(url.toString()) : new HttpPost(url.toString());
		for (Map.Entry<Object, Object> header : headers.entrySet()) {
			request.setHeader(header.getKey().toString(), header.getValue().toString());
		}
		if (entity != null && request instanceof HttpEntityEnclosingRequestBase) {
			((HttpEntityEnclosingRequestBase) request).setEntity(entity);
		}

		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new Result(status, body, status < 300 ? null : errorMessage(body, response.getStatusLine().getReasonPhrase()));
		} catch (IOException e) {
			return new Result(0, null, e.getMessage());
		}
	}

	/** An error body's "message", else the status line's reason. */
	private static String errorMessage(String body, String reason) {
		try {
			JsonNode message = objectMapper.readTree(body).get("message");
			if (message != null) {
				return message.getTextValue();
			}
		} catch (Exception e) {
			// not a JSON error body
		}
		return reason;
	}

	public void execute() {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Result result = synchronousExecute();
				mainThread.post(new Runnable() {
					public void run() {
						if (delegate == null) {
							return;
						}
						if (result.isSuccess()) {
							delegate.success(RestClient.this, result.getResponse());
						} else {
							delegate.failedWithError(RestClient.this, result.getStatusCode());
						}
					}
				});
			}
		}.start();
	}
}
