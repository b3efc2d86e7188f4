package com.lormelor.fanpage.api;

/**
 * Reported when the auth exchange request is rejected as a bad request.
 */
public class InvalidGCMTokenException extends Exception {
}
