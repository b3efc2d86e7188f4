/*
 * Base for list screens fed by YouMediaApiController. Subclasses implement apiRequest to start a
 * request and onEvent(T) to take its result, which arrives through the default EventBus only while
 * the fragment is registered between onResume and onPause. getData, loadMore, retryData and
 * refreshDataFromPull each show loading UI, set isRequesting and call apiRequest, and onComplete
 * clears isRequesting and the refresh spinner. API errors posted on the bus are split into
 * invalid-token and general failures, each followed by onComplete.
 */
package com.lormelor.fanpage.ui;

import android.os.Bundle;

import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.ui.event.AlertOverlayHideEvent;
import com.lormelor.fanpage.ui.event.ContentDownloadErrorEvent;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.exception.YouMediaApiInvalidTokenException;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

public abstract class YouMediaListFragment<T> extends ImprovedListFragment {

	YouMediaApiController mApi;
	AdmobManager admobManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApi = YouMediaApiController.getInstance(getActivity(), CommonUtilities.buildYMConfiguration());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		admobManager = new AdmobManager(getActivity()); // inizializza gestore AdMob

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because the fragment is registered only while resumed, events posted while it is paused
		// are not delivered to it.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Releases the AdMob queue created in onActivityCreated; the field is null if the activity
		// was never created.
		if (admobManager != null) admobManager.disposeQueue();		
		super.onDestroy();
	}
	
	public abstract void onEvent(T result);
	public abstract void apiRequest(Boolean isRefreshFromPull);
	
	@Override
	public boolean isFabEnabled() {
		return false;
	}
	
	@Override
	public void customizeFab(FloatingActionButton fab) { }
	
	@Override
	public void onFabClick() { } 
	
	/* Gestione eventi */
	public void onEvent(YouMediaApiException ymode) {
		// A cause of YouMediaApiInvalidTokenException goes to onInvalidTokenException, which does
		// nothing here unless a subclass overrides it.
		if (ymode.getCause() instanceof YouMediaApiInvalidTokenException) {
			onInvalidTokenException();
		} else {
			onFailure(ymode);
		}
		onComplete();
	}
	
	
	@Override
	public void getData() {
		setLoadingScreen();
		addLoadingView();
		isRequesting.set(true);
		apiRequest(false);
	};
	
	@Override
	public void retryData() {
		setLoadingScreen();
		lastWasError.set(false);
		addLoadingView();
		isRequesting.set(true);
		// apiRequest gets true for retry and pull refresh, and false for the first load and for
		// paging.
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
	public void refreshDataFromPull(){

		addLoadingView();
		// Pull refresh drops the paging state and resets mSfrensCount before requesting again.
		removeNextData();
		isRequesting.set(false);
		lastWasError.set(false);
		mSfrensCount = 0;
		try
		{
			isRequesting.set(true);
			apiRequest(true);
		}
		catch(Exception e)
		{
			
		}
	};
	
	
	public void onSuccess(T result) {
		cleanFooterViews();
		try
		{
			// With no next-data marker the adapter is emptied, so the new result does not sit
			// beside old rows.
			if(getNextData() == null)
			{
				mAdapter.clear();
			}
		}
		catch(Exception e){ }
	}
	
	public void onFailure(YouMediaApiException ymode) {
		lastWasError.set(true);
		// On the first request the whole list becomes an error screen; later requests post
		// ContentDownloadErrorEvent and add an error footer instead.
		if(isFirstRequest.get()) {
			
			setErrorScreen();
			try{
			setListShown(false);
			}
			catch(Exception e){}
		} else {
			EventBus.getDefault().post(new ContentDownloadErrorEvent());
			addErrorView();
		}
	}
	
	public void onComplete() {
		if (mShowHeadRequestAlert) {
			EventBus.getDefault().post(new AlertOverlayHideEvent());
		}
		if (mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(false);
		isRequesting.set(false);
	}
	
	public void onInvalidTokenException() { }
}
