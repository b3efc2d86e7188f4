/*
 * Shows a Facebook native ad as an AdMob custom banner. requestBannerAd creates a NativeAd for the
 * placement id in serverParameter and loads it. When it loads, the listener inflates
 * fb_native_adv, fills in the advertiser name, body and upper-cased call-to-action, registers the
 * container and media view for interaction, and adds the AdChoices icon to the media view. The
 * finished container is then handed to AdMob as the banner view. Errors and clicks are forwarded
 * to the AdMob listener, and destroy releases the native ad.
 */
package com.lormelor.fanpage.adv;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Custom banner event showing a Facebook native ad: access to Facebook
 * advertising via Admob mediation.
 */
public class FBCustomNativeAd implements CustomEventBanner {

	NativeAd mNativeAdv;
	CustomEventBannerListener mBannerListener;
	
	public FBCustomNativeAd() {
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			final Activity activity,
			String label,
			String serverParameter,
			AdSize size,
			MediationAdRequest mediationAdRequest,
			Object customEventExtra) {

		mBannerListener = listener;
		// A null or empty placement id fails at once, without creating a native ad.
		if (serverParameter == null || serverParameter.length() == 0) {

			mBannerListener.onFailedToReceiveAd();
		} else {
			mNativeAdv = new NativeAd(activity, serverParameter);

			// The listener reads mNativeAdv when each callback runs. The identity check in
			// onAdLoaded therefore ignores a load from a native ad that has since been replaced or
			// destroyed, because mNativeAdv is then a different object or null.
			mNativeAdv.setAdListener(new NativeAdListener() {

				@Override
				public void onMediaDownloaded(Ad ad) {
					// Native ad finished downloading all assets
					Log.e("Debug", "Native ad finished downloading all assets.");
				}

				@Override
				public void onError(Ad ad, AdError error) {
					// Native ad failed to load
					Log.d("Debug", "[ddd]: " + error.getErrorMessage());
					mBannerListener.onFailedToReceiveAd();
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Native ad is loaded and ready to be displayed
					if (ad != mNativeAdv) return;
	
					// Set the Text.
					String advertiserName = mNativeAdv.getAdvertiserName();
					String adCallToAction = mNativeAdv.getAdCallToAction();
					String adBodyText = mNativeAdv.getAdBodyText();
	
					// The layout must contain views with ids nativeAdContextTitle,
					// nativeAdContextBody, nativeAdButton and nativeAdContent, typed as TextView,
					// TextView, Button and MediaView, since each is cast directly. It is inflated
					// without a parent, so AdMob places it.
					LayoutInflater mInflater = activity.getLayoutInflater();
					AdChoicesView adChoicesView =
							new AdChoicesView(activity, mNativeAdv, true);
					View adContainer = mInflater.inflate(R.layout.fb_native_adv, null);
					TextView nativeAdContextTitle = (TextView)adContainer.findViewById(R.id.nativeAdContextTitle);
					TextView nativeAdContextBody = (TextView)adContainer.findViewById(R.id.nativeAdContextBody);
					Button nativeAdButton = (Button)adContainer.findViewById(R.id.nativeAdButton);
					MediaView nativeAdMedia = (MediaView) adContainer.findViewById(R.id.nativeAdContent);
	
					nativeAdContextTitle.setText(advertiserName);
					nativeAdContextBody.setText(adBodyText);
					// Left empty if the ad has no call-to-action text.
					nativeAdButton.setText(adCallToAction != null ? adCallToAction.toUpperCase() : "");
	
					// Register the ad container and media view for interaction.
					mNativeAdv.registerViewForInteraction(adContainer, nativeAdMedia);
	
					// Add the AdChoices icon
	
					nativeAdMedia.addView(adChoicesView);
					Log.d("Debug", "[ddd]: Native Loaded: "+advertiserName);
					// The whole inflated container becomes the banner, so the AdChoices icon and
					// the registered views stay together in it.
					mBannerListener.onReceivedAd(adContainer);
				}

				@Override
				public void onAdClicked(Ad ad) {
					mBannerListener.onClick();
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// Native ad impression
				}
			});

			// Request an ad
			mNativeAdv.loadAd();
		}
	}

	@Override
	public void destroy() {
		// The null check makes repeated calls harmless. Setting the field to null also makes any
		// late onAdLoaded fail the identity check.
		if (mNativeAdv != null) {
			mNativeAdv.destroy();
			mNativeAdv = null;
		}
	}

}
