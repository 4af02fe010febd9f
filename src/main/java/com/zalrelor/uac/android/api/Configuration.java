/*
 * Holds the appId and appKey an SDK instance was created with; both are final and set only by the
 * constructor.
 */
package com.zalrelor.uac.android.api;

/**
 * The settings an SDK instance was made with.
 */
public class Configuration {

	private final String appId;
	private final String appKey;

	public Configuration(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
