/*
 * Hosts an ad banner in an article list. A fresh inflation disposes this row's previous banner,
 * gets a new ad view from the AdmobManager and places it in a full-width FrameLayout, which is
 * what getView returns. Every call, recycled or not, then loads the stored request into the ad
 * view, which must be a PublisherAdView for the cast to succeed.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.lormelor.fanpage.adv.AdmobManager;
import com.lormelor.fanpage.util.UIUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BannerRow extends ArticleAbstractRow {

	AdmobManager mAdmobManager;
	/**
	 * Shared between getView and cleanView; replaced on every call, including by a recycled view's
	 * holder.
	 */
	ViewHolder mHolder;
	int mLayout;
	boolean mWrapWithWrapper;
	PublisherAdRequest mAdRequest;

	public BannerRow(AdmobManager admobController, int bannerLayout, boolean wrapWithWrapper, PublisherAdRequest adRequest) {
		mAdmobManager = admobController;
		mLayout = bannerLayout;
		mWrapWithWrapper = wrapWithWrapper;
		mAdRequest = adRequest;
	}

	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean hasFocus) {
		if (view != null && (view.getTag() instanceof Tag)) {
			Log.d("Debug", "Recycling " + view);
			mHolder = ((Tag)view.getTag()).viewHolder;
		} else {
			view = inflater.inflate(mLayout, parent, false);

			// Disposes the previous banner before the holder is replaced, since the old container
			// would otherwise be unreachable from this row.
			if (mHolder != null) {
				cleanView();
			}
			mHolder = new ViewHolder();

			mHolder.mAdView = mAdmobManager.getAdView(mLayout, mAdRequest, null, new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.d("AdMobManager", "getAdView (Article) SUCCESS");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.d("AdMobManager", " getAdView (Article) ERROR: " + errorCode);
					// A failed load removes the ad from its container, so the slot shows only the
					// empty container itself.
					cleanView();
				}

				@Override
				public void onAdClosed() {
					Log.d("AdMobManager", " getAdView (Article) CLOSED");
				}
			});
			// Both branches build a full-width, wrap-content FrameLayout holding the ad; only the
			// wrapper variant adds padding and a white background.
			if (mWrapWithWrapper) {
				mHolder.mView = new FrameLayout(view.getContext());
				mHolder.mView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				// 24 dp of bottom padding, converted to pixels for the device, separates the
				// wrapped banner from the next row.
				int pixels = (int) UIUtils.dpToPixels(view.getContext(), 24.0f);
				mHolder.mView.setPadding(0, 0, 0, pixels);
				mHolder.mView.setBackgroundColor(view.getContext().getResources().getColor(android.R.color.white));

				mHolder.mAdView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				mHolder.mView.addView(mHolder.mAdView);
			} else {
				mHolder.mView = new FrameLayout(view.getContext());
				mHolder.mView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));

				mHolder.mAdView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				mHolder.mView.addView(mHolder.mAdView);
			}

			Tag tag = new Tag();
			view.setTag(tag);
			tag.viewHolder = mHolder;
		}

		((PublisherAdView) mHolder.mAdView).loadAd(mAdRequest);
		
		return mHolder.mView;
	}

	private static class ViewHolder {
		public View mAdView;
		public ViewGroup mView;
	}

	private class Tag {
		public ViewHolder viewHolder;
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
        Log.d("AdMobManager", "AdMobManager: bannerView (Article) clean ...");
        // Does nothing without a holder or container. Only the first child, the ad view added in
        // getView, goes to disposeAdView before all children are removed.
        if (mHolder != null && mHolder.mView != null) {
            if (mHolder.mView.getChildCount() > 0) {
                mAdmobManager.disposeAdView(mHolder.mView.getChildAt(0));
                Log.d("AdMobManager", "AdMobManager: bannerView (Article) destroyed!");
            }
            mHolder.mView.removeAllViews();
        }
    }

}
