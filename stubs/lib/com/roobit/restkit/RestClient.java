package com.roobit.restkit;
// SKELETON
import java.util.Properties;
import org.apache.http.HttpEntity;
import org.codehaus.jackson.map.ObjectMapper;
public class RestClient {
	public interface RestClientDelegate {
		void success(RestClient sender, String response);
		void failedWithError(RestClient sender, int statusCode);
	}
	public static RestClient getClientWithBaseUrl(String baseUrl) { return new RestClient(); }
	public static ObjectMapper getObjectMapper() { return new ObjectMapper(); }
	public RestClient get(Properties headers) { return this; }
	public RestClient get(Properties query, Properties headers) { return this; }
	public RestClient postHeaders(Properties headers) { return this; }
	public RestClient postQuery(Properties query, Properties headers) { return this; }
	public RestClient patch(Properties params, Properties headers) { return this; }
	public RestClient setResource(String resource) { return this; }
	public RestClient setEntity(HttpEntity entity) { return this; }
	public RestClient setDelegate(RestClientDelegate delegate) { return this; }
	public Result synchronousExecute() { return new Result(); }
	public void execute() { }
}
