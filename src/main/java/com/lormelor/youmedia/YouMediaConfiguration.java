/*
 * Immutable holder of the API base URL; it is set once through the constructor and read by the API
 * client before every request.
 */
package com.lormelor.youmedia;

/**
 * Configuration of the video API client: the base URL that every request is made against.
 */
public class YouMediaConfiguration {

	private final String apiBaseUrl;

	public YouMediaConfiguration(String apiBaseUrl) {
		this.apiBaseUrl = apiBaseUrl;
	}

	public String getApiBaseUrl() {
		return apiBaseUrl;
	}
}
