/*
 * Shows a banner advertisement as a list row that builds its view once and returns the same view
 * on every getView call, ignoring convertView. The first call asks the AdmobManager for an ad
 * view, puts it in a FrameLayout inside an AdContainerInterceptTouch, and caches all three in
 * fields. If loading fails, cleanView disposes the banner and drops the container, so the next
 * getView builds a fresh one. cleanView, an override of the base row, also releases the ad on
 * demand.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.lormelor.fanpage.adv.AdContainerInterceptTouch;
import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.UIUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class BannerRow extends AbstractRow {


    AdmobManager mAdmobManager;
    PublisherAdRequest mAdRequest;
    AdSize mAdSize = null;
    int mLayout;
    /**
     * Null both before the first getView and after cleanView; getView rebuilds everything whenever
     * it is null.
     */
    ViewGroup mAdContainer;
    View mAdView;
    ViewGroup mView;

    /**
     * Set after the first getView so the row animation runs at most once per row instance.
     */
    boolean mAlreadyAnimated = false;
    boolean mHideBeforeLoaded = false;
    boolean mWrapWithWrapper = false;

    public BannerRow(AdmobManager admobManager, int layout, PublisherAdRequest adRequest) {
        mAdmobManager=admobManager;
        mLayout = layout;
        mAdRequest = adRequest;
    }

    public BannerRow(AdmobManager admobManager, int layout, PublisherAdRequest adRequest, AdSize adSize) {
        mAdmobManager=admobManager;
        mLayout = layout;
        mAdRequest = adRequest;
        mAdSize = adSize;
    }

    public BannerRow(AdmobManager admobManager, int layout, PublisherAdRequest adRequest, AdSize adSize, boolean hideBeforeLoaded) {
        mAdmobManager=admobManager;
        mLayout = layout;
        mAdRequest = adRequest;
        mAdSize = adSize;
        mHideBeforeLoaded = hideBeforeLoaded;
    }

    public BannerRow(AdmobManager admobManager, int layout, PublisherAdRequest adRequest,  boolean wrapWithWrapper) {
        mAdmobManager=admobManager;
        mLayout = layout;
        mAdRequest = adRequest;
        mWrapWithWrapper = wrapWithWrapper;
    }


    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
        // Lazy build: the views are reused across calls until cleanView nulls the container.
        if (mAdContainer==null) {

            mAdContainer = new FrameLayout(parent.getContext());
            mAdContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));

            if (mWrapWithWrapper) {
                int padding = (int) UIUtils.dpToPixels(parent.getContext(), 24);
                mAdContainer.setPadding(0, 0, 0, padding);
                mAdContainer.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
            }


            mAdView = mAdmobManager.getAdView(mLayout, mAdRequest, mAdSize, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
                    Log.d("AdMobManager", "getAdView (Home) SUCCESS");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d("AdMobManager", " getAdView (Home) ERROR: " + errorCode);

                    // Disposes the banner and nulls the container, so the next getView requests a
                    // new ad instead of keeping an empty slot.
                    cleanView();

                }

                @Override
                public void onAdClosed() {
                    Log.d("AdMobManager", " getAdView (Home) CLOSED");
                }
            });

            mAdContainer.addView(mAdView);


            mView = new AdContainerInterceptTouch(parent.getContext());
            mView.addView(mAdContainer);

            mAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
            // With mHideBeforeLoaded the container is 0 pixels tall until onAdLoaded sets
            // WRAP_CONTENT, so an unfilled slot takes no space.
            mAdContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (!mHideBeforeLoaded) ? FrameLayout.LayoutParams.WRAP_CONTENT : 0));
            mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));

        }

        // Animates only when the caller asks and the row has not been shown yet. The flag is set
        // either way, so a first call with animate false suppresses later animation too.
        if (!mAlreadyAnimated && animate) {
            mView.startAnimation(getRowAnimation());
        }
        mAlreadyAnimated = true;
        return mView;

    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onTapped() {

    }


    @Override
    public void cleanView() {
        // Disposes the first child, which is the banner added in getView, then empties and forgets
        // the container; a second call finds the field null and does nothing.
        if (mAdContainer!=null) {
            if (mAdContainer.getChildCount()>0) {
                mAdmobManager.disposeAdView(mAdContainer.getChildAt(0));
                Log.d("AdMobManager", "AdMobManager: bannerView (Home) destroyed!");
            }
            mAdContainer.removeAllViews();
            mAdContainer = null;
        }
    }


}
