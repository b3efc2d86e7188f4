/*
 * Callback contract for the controller's GET calls. The controller picks one of the first three
 * methods from each result, and onInvalidTokenException answers HTTP 401 and 403.
 */
package com.lormelor.youmedia.api;

import com.lormelor.youmedia.api.exception.YouMediaApiException;

/**
 * Listener of a video API request; every method is called on the main thread, onComplete last.
 */
public interface YouMediaApiRequestListener<T> {

    void onSuccess(T response);

    void onFailure(YouMediaApiException e);

    void onInvalidTokenException();

    void onComplete();
}
