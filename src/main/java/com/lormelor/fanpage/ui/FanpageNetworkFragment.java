/*
 * Base for screens that are not lists but still load data through the shared API controller. It
 * takes replies as bus events and routes them to onSuccess or onFailure, then to onComplete.
 * Request parameters and the "next" page cursor live in mRequestBundle, which is filled from the
 * fragment arguments and read by apiRequest implementations. Unlike the list variant, onSuccess
 * here is an empty hook, and a later-page failure only posts an event and adds no error view.
 */
package com.lormelor.fanpage.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lormelor.fanpage.FanpageApplication;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.ContentDownloadErrorEvent;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

public abstract class FanpageNetworkFragment extends LoadingFragment
        implements FanpageApiController.APICallback {

    /**
     * Created in onCreate and filled in onActivityCreated; getNextData returns null whenever no
     * "next" key has been stored.
     */
    protected Bundle mRequestBundle;
    FanpageApiController mFanpageApiController;
    FanpageAuthApi fanpageAuthApi;


    public FanpageNetworkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fanpageAuthApi = FanpageAuthApi.getInstance(FanpageApplication.applicationContext);
        mFanpageApiController = FanpageApiController.getInstance();
        mRequestBundle = new Bundle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // recupero le info dal bundle degli arguments
        Bundle arguments = getArguments();
        // Arguments take precedence over saved state; the saved bundle is used only when the
        // fragment has no arguments.
        if (arguments != null) {
            mRequestBundle.putAll(arguments);
        } else if (savedInstanceState != null) {
            mRequestBundle.putAll(savedInstanceState);
        }
    }

    public void setNextData(String data) {
        // Stores the pagination cursor under "next", which apiRequest implementations read to ask
        // for the following page.
        mRequestBundle.putString("next", data);
    }

    public void removeNextData() {
        mRequestBundle.remove("next");
    }

    public String getNextData() {
        return mRequestBundle.getString("next");
    }

    /*
     * FanpageNetworkFragment base implementation
     */

    @Override
    public void getData() {
        setLoadingScreen();
        isRequesting.set(true);
        // isRequesting is set before the call so that onComplete can clear it when the reply
        // arrives.
        apiRequest(false);
    }

    @Override
    public void retryData() {
        setLoadingScreen();
        lastWasError.set(false);
        isRequesting.set(true);
        // A retry clears the error flag and forces a refresh of the data.
        apiRequest(true);
    }

    @Override
    public void refreshDataFromPull() {
        setLoadingScreen();   // overlay caricamento
        // Removing the cursor makes the refresh start again from the first page.
        removeNextData();
        isRequesting.set(false);
        lastWasError.set(false);

        try {
            isRequesting.set(true);
            apiRequest(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * effettua richieste per caricare altri dati dalla rete
     */
    public void loadMore() {
        // non uso il controllo su Network perché metto isRequesting = true
        // questo valore verrà cambiato una volta che avrò la risposta dell'API
        // ma mi permette di bloccare ulteriori richieste di loadMore
        // occore avere il dato del next, ma ci penserà apiRequest
        isRequesting.compareAndSet(false, true);
        apiRequest(false);
    }

    public abstract void apiRequest(Boolean forceRefresh);

    /*
     * gestione dei risultati
     */

    public void onEvent(FanpageApiController.ApiResponse response) {
        // Codes 200..299 count as success; any other code becomes a failure whose message is the
        // reply's responseId.
        int code = response.getCode();
        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE)
            onSuccess(response);
        else onFailure(new Exception(response.responseId));
        onComplete();
    }


    /**
     * Exceptions posted on the bus go through the same failure path and still run onComplete.
     */
    public void onEvent(Exception e) {
        onFailure(e);
        onComplete();
    }

    public void onSuccess(FanpageApiController.ApiResponse response) {
    }

    @Override
    public void onFailure(Exception e) {
        // The first request shows the full error screen; later failures keep the current content
        // and only post a ContentDownloadErrorEvent.
        lastWasError.set(true);
        if (isFirstRequest.get()) {
            setErrorScreen();
        } else {
            EventBus.getDefault().post(new ContentDownloadErrorEvent());
        }
    }

    @Override
    public void onComplete() {
        if (mShowHeadRequestAlert) {
            EventBus.getDefault().post(new AlertOverlayHideEvent());
        }
        // Clearing the flag lets a new getData, retry or loadMore request begin.
        isRequesting.set(false);
    }

    @Override
    public void onInsufficientPrivileges(int requestType) {
    }

}
