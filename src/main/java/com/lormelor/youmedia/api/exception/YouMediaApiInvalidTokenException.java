package com.lormelor.youmedia.api.exception;

/**
 * The Class YouMediaApiInvalidTokenException.
 */
public class YouMediaApiInvalidTokenException extends YouMediaApiException {
	
}
