/*
 * A process-wide singleton that fetches an interstitial ad configuration from the API, preloads a
 * publisher interstitial, and shows it no more often than the configured cap interval. On success,
 * loadConfiguration passes the parsed configuration to init, which stores it and immediately calls
 * onContentStart to request an interstitial. showAd later shows a loaded ad and, through
 * notifyImpression, stores the impression time in the default shared preferences; both
 * onContentStart and showAd check that time against the cap. Until a configuration is set,
 * onContentStart and showAd return false and notifyImpression does nothing. Requests, load
 * failures and displays are sent as analytics events.
 */
package com.lormelor.fanpage.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lormelor.fanpage.FanpageApplication;
import com.lormelor.fanpage.adv.model.AdvertisingConfiguration;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.analytics.HitBuilders;

public class AdvertisingManager {
	
	public static final boolean DEBUG_MODE = false;
	
	public static final String ACTION_ADVERTISING_REQUEST = "com.lormelor.fanpage.adv.ACTION_ADVERTISING_REQUEST";
	public static final String EXTRA_ADVERTISING_REQUEST = "com.lormelor.fanpage.adv.EXTRA_ADVERTISING_REQUEST";
	
	/**
	 * Last-view time used when none has been stored yet. With 0, the elapsed time equals the
	 * current epoch millis, so the first cap check passes for any realistic interval.
	 */
	private static final Long PREF_NOT_CONFIGURED_CAP_START_TIME = 0l;
	private final static String PREF_AD_LAST_VIEW = "com.lormelor.fanpage.adv.PREF_AD_LAST_VIEW";
	
	public enum AdvertisingConsumer {
		ADVERTISING_PLAYER,
		YOUMEDIA_PLAYER
	}
	
	final FanpageApiController mApi;
	protected static AdvertisingManager mInstance;
	SharedPreferences mSharedPreferences;
	
	private final Context mContext;

    protected AdvertisingManager(Context context) {
        // use the application context to hold a reference
        mContext = context.getApplicationContext();
    	mApi = FanpageApiController.getInstance();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * The context from the first call is the one kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static AdvertisingManager getInstance(Context context) {
    	if (mInstance == null) {
    		mInstance = new AdvertisingManager(context);
    	}
    	return mInstance;
    }
    
    public void loadConfiguration() {
    	// Failures of the request or of parsing go to onFailure, which does nothing, so any
    	// configuration set earlier stays in effect.
    	FanpageApiController.APICallback advConfigurationRequestCallback = new FanpageApiController.APICallback() {

			@Override
			public void onSuccess(FanpageApiController.ApiResponse response) {
	            try {
					init(mApi.parseAdConfigurationResponse(response));
	            }
	            catch (Exception e) {
	            	onFailure(e);
	            }
			}
			@Override
			public void onFailure(Exception exception) {
			}
			@Override
			public void onComplete() {
			}
	
			@Override
			public void onInsufficientPrivileges(int error) {				
			}    		
    	};

		// Exceptions thrown while starting the request are only printed; no configuration is set.
		try {
			mApi.getAdvertisingConfiguration(advConfigurationRequestCallback, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private AdvertisingConfiguration mConfiguration;     
	private PublisherInterstitialAd mAdInterstitial;
	private AdvertisingRequest mInterstitialRequest;
	
	/**
	 * configuration must not be null because its fields are read right away. Each call starts a
	 * new interstitial request through onContentStart, subject to the cap check.
	 */
	public void init(AdvertisingConfiguration configuration) {
		mConfiguration = configuration;
		if (configuration.video_wifi_autoplay != null) {
			FanpageAuthApi.getInstance(mContext).setVideoWifiAutoplay(configuration.video_wifi_autoplay);
		}
		onContentStart();
	}
	
	public boolean onContentStart() {
        log("contentStart");

        if (mConfiguration == null) {
        	return false;
        }
        
        // A negative cap_interval turns ads off. Otherwise the time since the last impression must
        // be at least cap_interval. Example: with cap_interval 600000 and a last view at 1000000,
        // requests are allowed from 1600000 on, and a request at 1300000 returns false.
        if (mConfiguration.cap_interval >= 0L && System.currentTimeMillis() - getAdLastView() >= mConfiguration.cap_interval) {
	        AdvertisingRequest advertisingRequest = new AdvertisingRequest();
	        
	        // The "[random]" placeholder is replaced with the current millis. ad_call_smartclip
	        // must not be null.
	        advertisingRequest.adCallSmartclip = mConfiguration.ad_call_smartclip.replace("[random]", Long.toString(System.currentTimeMillis()));
	        advertisingRequest.adCallDfp = mConfiguration.ad_call_dfp;
	        		
	        // Each passing call replaces any earlier interstitial with a new one, using
	        // ad_call_dfp as the ad unit.
	        mAdInterstitial = new PublisherInterstitialAd(mContext);
			mAdInterstitial.setAdUnitId(advertisingRequest.adCallDfp);
			
			PublisherAdRequest adRequest;
			AdListener adListener = new AdListener() {
				@Override
			    public void onAdFailedToLoad(int errorCode) {
					// Turns the error code into a readable name, which is used both in the log
					// line and as the analytics label.
					String errorReason = "";
					switch(errorCode) {
					case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
						errorReason = "ERROR_CODE_INTERNAL_ERROR";
						break;
					case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
						errorReason = "ERROR_CODE_INVALID_REQUEST";
						break;
					case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
						errorReason = "ERROR_CODE_NETWORK_ERROR";
					    break;
					case PublisherAdRequest.ERROR_CODE_NO_FILL:
						errorReason = "ERROR_CODE_NO_FILL";
						break;
					default:
						errorReason = "UNKNOWN";
						break;
					}
					log("Error loading Ad " + errorReason);
					onAnalyticsEvent("interstitial", "interstitial_failed", errorReason);
				}
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}
				
			};

			// Request the interstitial through the Facebook mediation.
			Bundle variables = new Bundle();
			// These extras are added to the request through AdMobExtras.
			variables.putString("mediation", "facebook");
			AdMobExtras extras = new AdMobExtras(variables);
			
    	    adRequest = new PublisherAdRequest.Builder()
	            .addNetworkExtras(extras)
	            .build();
		    
			mAdInterstitial.setAdListener(adListener);
			log("load ad");
		    mAdInterstitial.loadAd(adRequest);
		    // This event records that loading started, not that it finished; a loaded ad is only
		    // confirmed when showAd finds isLoaded true.
		    onAnalyticsEvent("interstitial", "interstitial_requested", null);

		    return true;
        }
        
        return false;
	}
	
	public boolean showAd() {
        if (mConfiguration == null) {
        	return false;
        }

        // Repeats the cap check, so an ad loaded earlier is not shown if an impression was
        // recorded after it loaded and the interval has not passed since. Returns true only when
        // show was called.
        if (mConfiguration.cap_interval >= 0L && System.currentTimeMillis() - getAdLastView() >= mConfiguration.cap_interval) {
			if (mAdInterstitial != null && mAdInterstitial.isLoaded()) {
				log("show ad");
				mAdInterstitial.show();
				
				// Stores the current time as the last view, which starts a new cap window for both
				// onContentStart and showAd.
				notifyImpression(AdvertisingConsumer.ADVERTISING_PLAYER);
				onAnalyticsEvent("interstitial", "interstitial_received", "dfp");

				return true;
			}
        }

        return false;
	}
	
	public void notifyImpression(AdvertisingConsumer consumer) {
		log("notifyImpression");
		
		if (mConfiguration == null) {
			return;
		}
		
		setAdLastView(System.currentTimeMillis());
	}
	
	/**
	 * Epoch millis of the last recorded impression, or 0 if none has been stored.
	 */
	public long getAdLastView(){
		return mSharedPreferences.getLong(PREF_AD_LAST_VIEW, PREF_NOT_CONFIGURED_CAP_START_TIME);
	}

	private void setAdLastView(Long value){
		// commit writes synchronously, so the next cap check already sees the new value.
		mSharedPreferences.edit().putLong(PREF_AD_LAST_VIEW, value).commit();
	}
	
	static void log(String message){
	   Log.d("AdvertisingManager", "AdvertisingManager -> " + message);
	}

	/**
	 * label may be null, as with the interstitial_requested event.
	 * FanpageApplication.mGaTrackerFanpage must already be set, since it is dereferenced here.
	 */
	protected void onAnalyticsEvent(String category, String action, String label){
		Log.d("ana", "analytics: push event: " + category + " - " + action + " - " + label);
		FanpageApplication.mGaTrackerFanpage.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .build());
	}
}
