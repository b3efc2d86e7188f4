/*
 * Base for list screens that load pages of data through the shared API controller and take the
 * replies as bus events. Subclasses implement apiRequest. getData, retryData, loadMore and
 * refreshDataFromPull show a loading state, set isRequesting and then call it. Each reply comes
 * back through onEvent, which picks onSuccess or onFailure and then always calls onComplete to
 * clear isRequesting. The fragment is on the bus only between onResume and onPause, so replies
 * that arrive while it is paused are not delivered here.
 */
package com.lormelor.fanpage.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.lormelor.fanpage.FanpageApplication;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.ContentDownloadErrorEvent;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

public abstract class FanpageListFragment extends ImprovedListFragment implements FanpageApiController.APICallback {

    boolean mShowingAutomaticRefresh = true;

    /**
     * Singletons fetched in onCreate and shared by all subclasses for issuing requests.
     */
    FanpageApiController mFanpageApiController;
    FanpageAuthApi mAuthApi;
    ConnectivityManager cm;
    /**
     * Created in onActivityCreated and released in onDestroy, so it is null before the activity
     * exists and after destruction.
     */
    AdmobManager admobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFanpageApiController = FanpageApiController.getInstance();
        mAuthApi = FanpageAuthApi.getInstance(FanpageApplication.applicationContext);
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        admobManager = new AdmobManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered guard avoids registering twice, which EventBus rejects with an
        // exception.
        if (handleEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        if (handleEventBus()) {
            // Unregistering here matches the registration in onResume, so the subscriber set stays
            // balanced across pause and resume cycles.
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onActivityCreated ran, or after an
        // earlier disposal.
        if (admobManager != null) {
            admobManager.disposeQueue();
            admobManager = null;
        }
        super.onDestroy();
    }

    /**
     * Subclasses return false to skip bus registration in both onResume and onPause; the two
     * checks must agree, or unregister would run without a matching register.
     */
    public boolean handleEventBus() {
        return true;
    }

    /**
     * EventBus routes a reply here by parameter type. A code in 200..299 counts as success, so 204
     * goes to onSuccess, while 304 or 500 become a failure whose message is "code 304" or "code
     * 500".
     */
    public void onEvent(FanpageApiController.ApiResponse response) {
        int code = response.getCode();
        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE)
            onSuccess(response);
        else onFailure(new Exception("code " + code));
        onComplete();
    }

    /**
     * Exceptions posted on the bus take the failure path and still run onComplete, so isRequesting
     * is cleared either way.
     */
    public void onEvent(Exception e) {
        onFailure(e);
        onComplete();
    }

    @Override
    public void getData() {
        setLoadingScreen();
        addLoadingView();
        // isRequesting is set before the request so that onComplete can reset it when the reply
        // event arrives.
        isRequesting.set(true);
        apiRequest(false);
    }

    @Override
    public void retryData() {
        setLoadingScreen();
        // A retry clears the error flag and forces a refresh, bypassing any cached reply.
        lastWasError.set(false);
        addLoadingView();
        isRequesting.set(true);
        apiRequest(true);
    }

    @Override
    public void loadMore() {
        setLoadingScreen();
        addLoadingView();
        isRequesting.set(true);

        apiRequest(false);
    }

    @Override
    public void refreshDataFromPull() {
        addLoadingView();
        // Dropping the next cursor makes apiRequest ask for the first page again, and onSuccess
        // then clears the adapter because no cursor is present.
        removeNextData();
        isRequesting.set(false);
        lastWasError.set(false);
        // The counter is reset so that a reloaded list starts counting from zero.
        mSfrensCount = 0;
        try {
            isRequesting.set(true);
            apiRequest(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void apiRequest(Boolean forceRefresh);

    /**
     * Stops the pull-to-refresh spinner and removes footer views such as loading or error rows
     * before subclasses add new rows.
     */
    public void onSuccess(FanpageApiController.ApiResponse response) {

        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        cleanFooterViews();

        try {
            String next = getNextData();
            try {
                // se non c'è paginazione
                if (next == null) {
                    // With no cursor the reply is a first page, so the rows it replaces are
                    // dropped; with a cursor, new rows are appended after the existing ones.
                    mAdapter.clear();
                }
                setListShown(true);

            } catch (NullPointerException ne) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * On the first request the whole list is swapped for the error screen; on later pages the
     * loaded rows stay, and an error footer is added along with a ContentDownloadErrorEvent.
     */
    public void onFailure(Exception e) {
        lastWasError.set(true);
        if (isFirstRequest.get()) {
            setErrorScreen();
            try {
                setListShown(false);
            } catch (Exception me) {
            }
        } else {
            e.printStackTrace();
            EventBus.getDefault().post(new ContentDownloadErrorEvent());
            addErrorView();
        }
    }

    /**
     * Hides the head request overlay if one was shown, then clears isRequesting so the next
     * request can start.
     */
    public void onComplete() {
        if (mShowHeadRequestAlert) {
            EventBus.getDefault().post(new AlertOverlayHideEvent());
        }
        isRequesting.set(false);
    }

    public void onInsufficientPrivileges(int requestType) {
    }

    public void customizeFab(FloatingActionButton mFab) {
        // The same accent color is used for both the normal and the pressed state.
        mFab.setColorNormal(getResources().getColor(R.color.colorAccent));
        mFab.setColorPressed(getResources().getColor(R.color.colorAccent));
    }

    @Override
    public boolean isFabEnabled() {
        // The floating button is off by default; subclasses opt in by overriding this.
        return false;
    }

    @Override
    public void onFabClick() {
    }
}
