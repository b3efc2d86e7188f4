/*
 * Inflates publisher ad views from layout resources, starts each one loading, and tracks them so
 * they can be destroyed later. All getAdView overloads end in the four-argument version, which
 * applies an optional size and listener, calls loadAd and records the view. disposeAdView releases
 * a single view, and disposeQueue releases every tracked view and empties the list. Each inflated
 * layout root is cast straight to PublisherAdView, so the resource passed as type must have one as
 * its root.
 */
package com.lormelor.fanpage.adv;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

public class AdmobManager {
	
	/**
	 * Monitor held by getAdView and disposeQueue while they change mAdvViewsUsed.
	 */
	private final Object lock = new Object();
	private final ArrayList<View> mAdvViewsUsed = new ArrayList<View>();
	private final LayoutInflater mLayoutInflater;
	
	public AdmobManager(Activity activity) {
		mLayoutInflater = activity.getLayoutInflater();
	}

	/**
	 * Removes the listener before destroy so later ad callbacks no longer reach the caller's
	 * listener, then stops tracking the view. v must be a PublisherAdView or the cast throws.
	 */
	public void disposeAdView(View v) {
		Log.d("AdMobManager", "AdMobManager: disposeAdView: " + v);
		final PublisherAdView adv = (PublisherAdView)v;
		adv.setAdListener(null);
		adv.destroy();
		mAdvViewsUsed.remove(v);
	}
	
	public void disposeQueue() {
		Log.d("AdMobManager", "AdMobManager: disposeQueue started: " + mAdvViewsUsed.size());
		synchronized (lock) {
			// Each view is destroyed inside its own try, so a failure on one view still lets the
			// rest be destroyed. The list is cleared after the loop either way.
			for (View adView: mAdvViewsUsed) {
				try {
					((PublisherAdView)adView).setAdListener(null);
					((PublisherAdView)adView).destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mAdvViewsUsed.clear();
			Log.d("AdMobManager", "AdMobManager: disposeQueue finished: " + mAdvViewsUsed.size());
	    }
	}
	
	public View getAdView(final int type, final PublisherAdRequest request) {
		return getAdView(type, request, null);
	}
	
	public View getAdView(final int type, final PublisherAdRequest request, final AdSize size) {
		return getAdView(type, request, size, null);
	}

	/**
	 * type is a layout resource id. request must not be null because toString is called on it for
	 * logging. A null size keeps the sizes set by the layout, and a null listener is passed to
	 * setAdListener as it is. The view is tracked until disposeAdView or disposeQueue releases it.
	 */
	public View getAdView(final int type, final PublisherAdRequest request, final AdSize size, final AdListener listener) {
    	synchronized (lock) {
    		View adView = produceAdView(type);

    		if (size != null && adView instanceof PublisherAdView) {
		    
    			((PublisherAdView)adView).setAdSizes(size);
    		}
    		Log.d("AdMobManager", "AdMobManager: getAdView: " + adView + "request: " + request.toString());
	
    		((PublisherAdView)adView).setAdListener(listener);
    		((PublisherAdView)adView).loadAd(request);

    		mAdvViewsUsed.add(adView);

    		return adView;
	    }
	}
	
	/**
	 * Inflating with a null root returns a detached view whose root layout params are not applied;
	 * the caller is expected to attach it.
	 */
	private View produceAdView(final int type) {
		return mLayoutInflater.inflate(type, null);
	}

}
