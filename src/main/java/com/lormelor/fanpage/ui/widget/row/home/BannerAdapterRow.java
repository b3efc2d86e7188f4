/*
 * Shows a banner advertisement as one row of an adapter-driven list. onCreateViewHolder asks the
 * AdmobManager for an ad view, puts it in a FrameLayout inside an AdContainerInterceptTouch, and
 * returns a private ViewHolder that holds all three. onBindViewHolder then starts the ad request
 * on each bind. The ad listener restores the container's height once an ad arrives, so rows built
 * with hideBeforeLoaded take no space until then. Recycling, whether from the adapter or through
 * clean(), hands the banner back to the manager with disposeAdView.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.lormelor.fanpage.adv.AdContainerInterceptTouch;
import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.ui.adapter.AbstractAdapterRow;
import com.lormelor.fanpage.ui.adapter.ImprovedViewHolder;
import com.lormelor.fanpage.util.UIUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BannerAdapterRow extends AbstractAdapterRow {


    AdmobManager mAdmobManager;
    PublisherAdRequest mAdRequest;
    AdSize mAdSize = null;
    int mLayout;
    ViewGroup mAdContainer;
    boolean mAlreadyAnimated = false;
    /**
     * When true, the container starts at height 0 and only grows once onAdLoaded resets it to
     * WRAP_CONTENT.
     */
    boolean mHideBeforeLoaded = false;
    /**
     * When true, the container gets 24dp of bottom padding and a white background.
     */
    boolean mWrapWithWrapper = false;
    /**
     * Holds only the holder most recently bound by this row, so clean() reaches that one alone.
     */
    ImprovedViewHolder improvedViewHolder;


    /**
     * The four constructors differ only in which optional setting they fill. Settings that are
     * left out keep their defaults: a null AdSize, no hiding and no wrapper. So a size and the
     * wrapper cannot be combined.
     */
    public BannerAdapterRow(AdmobManager admobManager, int layout, PublisherAdRequest adRequest) {
        super(layout);
        mAdmobManager=admobManager;
        mLayout = layout;
        mAdRequest = adRequest;
    }

    public BannerAdapterRow(AdmobManager admobManager, int layout, PublisherAdRequest adRequest, AdSize adSize) {
        super(layout);
        mAdmobManager=admobManager;
        mLayout = layout;
        mAdRequest = adRequest;
        mAdSize = adSize;
    }

    public BannerAdapterRow(AdmobManager admobManager, int layout, PublisherAdRequest adRequest, AdSize adSize, boolean hideBeforeLoaded) {
        super(layout);
        mAdmobManager=admobManager;
        mLayout = layout;
        mAdRequest = adRequest;
        mAdSize = adSize;
        mHideBeforeLoaded = hideBeforeLoaded;
    }

    public BannerAdapterRow(AdmobManager admobManager, int layout, PublisherAdRequest adRequest,  boolean wrapWithWrapper) {
        super(layout);
        mAdmobManager=admobManager;
        mLayout = layout;
        mAdRequest = adRequest;
        mWrapWithWrapper = wrapWithWrapper;
    }


    /**
     * Derived from the class, so every BannerAdapterRow shares one view type and holders can be
     * reused between banner rows.
     */
    @Override
    public int getViewType() {
        return getClass().hashCode();
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onTapped() {

    }

    /**
     * Disposes the banner of the last bound holder; does nothing if the row was never bound.
     */
    @Override
    public void clean() {
        if (improvedViewHolder!=null){
            improvedViewHolder.onViewRecycled();
        }
    }

    @Override
    public ImprovedViewHolder onCreateViewHolder(ViewGroup parent) {

        // Local and final so the listener below can resize this exact container.
        final ViewGroup mAdContainer = new FrameLayout(parent.getContext());
        mAdContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));

        if (mWrapWithWrapper) {
            mAdContainer.setPadding(0, 0, 0, (int) UIUtils.dpToPixels(parent.getContext(), 24));
            mAdContainer.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
        }

        // The listener only resizes and logs; a failed load leaves the container as it is, so a
        // hidden container stays at height 0.
        View bannerView = mAdmobManager.getAdView(mLayout, mAdRequest, mAdSize, new AdListener() {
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
            }

            @Override
            public void onAdClosed() {
                Log.d("AdMobManager", " getAdView (Home) CLOSED");
            }
        });

        mAdContainer.addView(bannerView);

        ViewGroup mView = new AdContainerInterceptTouch(parent.getContext());
        mView.addView(mAdContainer);

        bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));

        // Replaces the AbsListView params set earlier with FrameLayout params; with
        // mHideBeforeLoaded the height is 0 until onAdLoaded restores WRAP_CONTENT.
        mAdContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(!mHideBeforeLoaded) ? FrameLayout.LayoutParams.WRAP_CONTENT : 0));
        mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(mView, mAdContainer, bannerView);
    }

    private class ViewHolder extends ImprovedViewHolder {
        public View mAdView;
        public ViewGroup mAdContainer;
        public View mView;

        ViewHolder(View itemView, ViewGroup mAdContainer, View mAdView) {
            super(itemView);
            this.mAdContainer = mAdContainer;
            this.mAdView = mAdView;
            this.mView = itemView;
        }

        @Override
        public void onAttachedToWindow() {

        }

        @Override
        public void onDetachedFromWindow() {

        }

        @Override
        public void onViewRecycled() {
            // Disposes the first child of the container, which is the banner added in
            // onCreateViewHolder; an empty container is skipped.
            if (mAdContainer!=null && mAdContainer.getChildCount()>0) {
                mAdmobManager.disposeAdView(mAdContainer.getChildAt(0));
                Log.d("AdMobManager", "AdMobManager: bannerView (Home) destroyed!");
            }
        }
    }

    @Override
    public void onBindViewHolder(ImprovedViewHolder holder, final int position) {
        // Remembers the holder for clean(), then loads the stored request into the ad view. Only a
        // PublisherAdView gets a load call here.
        improvedViewHolder = holder;
        ViewHolder itemCell = (ViewHolder) holder;
        if (itemCell.mAdView instanceof PublisherAdView) {
            ((PublisherAdView) itemCell.mAdView).loadAd(mAdRequest);
        }
        setAnimation(holder.itemView, position);
    }


}
