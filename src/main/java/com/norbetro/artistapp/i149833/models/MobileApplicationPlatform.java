/*
 * Holds one platform record as bound by Jackson: the nested application, the minimum version, the
 * status text and the store URL.
 */
package com.norbetro.artistapp.i149833.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class MobileApplicationPlatform {

	@JsonProperty("mobile_application")
	MobileApplication mobileApplication;

	@JsonProperty("version_minimum")
	String versionMinimum;

	@JsonProperty("status")
	String status;

	@JsonProperty("store_url")
	String storeUrl;

	public MobileApplication getMobileApplication() {
		return this.mobileApplication;
	}

	public String getVersionMinimum() {
		return this.versionMinimum;
	}

	public void setVersionMinimum(String versionMinimum) {
		this.versionMinimum = versionMinimum;
	}

	public String getStoreUrl() {
		return this.storeUrl;
	}

	public String getStatus() {
		return this.status;
	}

	public boolean isDisabled() {
		// Disabled means the status starts with "Disabled", case-sensitive. "Disabled for now"
		// gives true, while "disabled" or a null status gives false.
		return null != this.status && this.status.startsWith("Disabled");
	}

}
