/*
 * Holds a single error string and nothing else.
 */
package com.lormelor.youmedia.api.model;

@SuppressWarnings("unused")
public class ErrorResponse {

    public String error;

}
