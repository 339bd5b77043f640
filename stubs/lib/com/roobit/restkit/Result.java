package com.roobit.restkit;
// SKELETON
public class Result {
	public boolean isSuccess() { return false; }
	public String getResponse() { return null; }
	public String getErrorMessage() { return null; }
}
