/*
 * Stand-in for restkit's Result (com.roobit.restkit), the outcome of one RestClient request.
 */
package com.roobit.restkit;

public class Result {
	private final int statusCode;
	private final String response;
	private final String errorMessage;

	Result(int statusCode, String response, String errorMessage) {
		this.statusCode = statusCode;
		this.response = response;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return statusCode >= 200 && statusCode < 300;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
