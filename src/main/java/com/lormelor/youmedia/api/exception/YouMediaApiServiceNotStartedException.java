package com.lormelor.youmedia.api.exception;

/**
 * The Class YouMediaApiServiceNotStartedException.
 */
public class YouMediaApiServiceNotStartedException extends YouMediaApiException {

}
