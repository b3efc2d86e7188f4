/*
 * Checked exception at the base of the API layer, optionally wrapping an underlying cause.
 */
package com.lormelor.youmedia.api.exception;

public class YouMediaApiException extends Exception {
	public YouMediaApiException() {
		super();
	}
	
	public YouMediaApiException(Throwable e) {
		super(e);
	}
}
