package com.lormelor.fanpage.api;

/**
 * Listener used to communicate the result of the meteo get request
 */
public interface MeteoApiRequestListener<T> {
    /**
     * Called when the APIs is called and a result appears
     * @param response it's an object containing the response of the API
     */
    void onSuccess(T response);

    /**
     * Called when the APIs fails
     * @param e contains the error of the failure
     */
    void onFailure(Exception e);

    /**
     * Called when the API fails and the error is about the authentication.
     */
    void onInvalidTokenException();

    /**
     * Called when the APIs is called and finish
     */
    void onComplete();
}
