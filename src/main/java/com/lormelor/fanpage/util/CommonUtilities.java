/*
 * Static helpers shared across the app: a broadcast for showing messages, fixed flavor switches, a
 * hashed device identifier, a connectivity check, ad-request and ad-tag builders, weather values
 * kept in the default SharedPreferences, calendar-day comparisons, and URL and analytics-label
 * formatting. Every ad builder reads age and sex from FanpageAuthApi at call time and adds them as
 * targeting values only when positive. The weather methods share the three key fields, so what
 * setMeteo writes is what the two getters read back. All fields and methods are static, so no
 * instance state exists.
 */
package com.lormelor.fanpage.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.lormelor.fanpage.FanpageApplication;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.conf.Config;
import com.lormelor.youmedia.YouMediaConfiguration;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GCMDemo";
	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.lormelor.fanpage.gcm.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	// meteolocation keys
	public static String meteoLocationKey = "meteoLocation";
	/**
	 * Preference keys for the stored weather URL and the follow-popup counter; like
	 * meteoLocationKey they are not final, so reassigning one moves every later read and write to
	 * a different key.
	 */
	public static String meteoURLKey = "meteoURL";
	public static String meteoPopupReqsKey = "meteoPopupReqs";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *          application's context.
	 * @param message
	 *          message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Receivers registered for DISPLAY_MESSAGE_ACTION get the text under EXTRA_MESSAGE;
		// sendBroadcast is asynchronous, so this returns before any receiver runs.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public static boolean isCucinaFlavor(){
		// Passes null, so no topic label is examined and the overload's fixed true is returned.
		return isCucinaFlavor(null);
	}

	// this build is always the cucina flavor, whatever the topic
	public static boolean isCucinaFlavor(Topic t){
		if (t!=null){
			t.label.equalsIgnoreCase("cucina");
		}
		return true;
	}

	/**
	 * Fixed to true, which makes getYMUserUrl always take its first branch.
	 */
	public static boolean isCookistFlavor() {
		return true;
	}

	/**
	 * Fixed to false; getYMUserUrl only checks it after isCookistFlavor, which returns true.
	 */
	public static boolean isCookistItFlavor() {
		return false;
	}

	/**
	 * Produces a stable identifier string: the raw ID is hashed with SHA-256 and then turned into
	 * a name-based UUID, so the same raw ID always yields the same UUID and the raw value is not
	 * returned.
	 */
	public static String getDeviceId(Context context) {
		String deviceId;
		try {
			// The Play services lookup throws when called on the main thread or when the service
			// is unavailable; any exception drops to the ANDROID_ID fallback.
			AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			deviceId = idInfo.getId();
		} catch (Exception e) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		byte[] bytes = {};
		try {
			MessageDigest digester = MessageDigest.getInstance("SHA-256");
			// Hashes the UTF-8 bytes of whichever ID was obtained; on failure the stack trace is
			// printed and the UUID is built from the bytes left in the array.
			bytes = digester.digest(deviceId.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// nameUUIDFromBytes makes a version 3 UUID from an MD5 of the bytes, giving the usual
		// 36-character hyphenated form.
		UUID uuid = UUID.nameUUIDFromBytes(bytes);
		return uuid.toString();
	}

	/**
	 * True whenever the system reports an active network, without checking whether that network is
	 * actually connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null;
	}

	/**
	 * Builds a DFP request whose targeting travels as AdMob network extras: a fanpage code, page
	 * type, comma-joined tags, a hot flag and optional age and sex.
	 */
	public static PublisherAdRequest createAdRequestForFanpage(String fanpage, String section, String pagina, ArrayList<String> tags, Boolean hot) {
		Bundle extras = new Bundle();
        extras.putString("mediation", "facebook");

        Matcher matcher=null;
        String f=null;
        // A non-empty fanpage URL takes precedence and section is ignored; the fanpage code is
        // capture group 1 of the configured subdomain pattern, and no match leaves it null.
        if(fanpage != null && !fanpage.equals("")){
            matcher = Config.PATTERN_FANPAGE_SUBDOMAIN.matcher(fanpage);

            if(matcher.find()){
                f = matcher.group(1);
            }

        } else {
            // Only three sections map to a code, for example "Sport" gives "calcio"; any other or
            // null section leaves f null and no fanpage key is added.
            if(section!=null && section.equals("Spettacolo"))
                f = "gossip";
            else if(section!=null && section.equals("Sport"))
                f = "calcio";
            else if(section!=null && section.equals("Tecnologia"))
                f = "tech";
        }

		if (f != null){
			// A captured "www" is sent as "socialmedia", any other code unchanged.
			f = f.equals("www")? "socialmedia" : f;
			extras.putString("fanpage", f);
		}
		if (pagina!=null)
			extras.putString("pagina", pagina);

		// Tags ["pasta", "dolci"] become category "pasta,dolci"; a null or empty list adds no key.
		if (tags!=null && tags.size()>0)
			extras.putString("category", StringUtils.join(tags, ","));
		if (hot)
			extras.putString("contenuto", "hot");

		// facebook targeting age/sex
		int age = FanpageAuthApi.getInstance(null).getAuthAge();
		if (age>0) {
			extras.putString("fp_e", String.valueOf(age));
		}

		int sex = FanpageAuthApi.getInstance(null).getAuthSex();
		if (sex>0) {
			// 1 maps to "m", 2 to "f", any other positive value to "unknown"; zero or negative
			// adds nothing.
			extras.putString("fp_s", sex==1?"m":sex==2?"f":"unknown");
		}

		Log.d("extras: ", extras.toString());
		AdMobExtras adMobExtras = new AdMobExtras(extras);

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(adMobExtras)
				.build();
		return adRequest;
	}

	public static PublisherAdRequest createAdRequestFromContent(String fanpage, ArrayList<String> tags, Boolean hot) {
		// Passes no section, so with a null or empty fanpage no fanpage key is sent; the page type
		// is always "articolo".
		return createAdRequestForFanpage(fanpage, null, "articolo", tags, hot);
	}

	/**
	 * Same targeting as the video variant except ym_page is "gallery"; category and user are
	 * stored as given.
	 */
	public static PublisherAdRequest createAdRequestFromYoumediaGallery(String category, String user) {
		Bundle extras = new Bundle();
		extras.putString("mediation", "facebook");
		extras.putString("ym_page", "gallery");
		extras.putString("ymCategory", category);
		extras.putString("ym_user", user);
		// facebook targeting age/sex
		int age = FanpageAuthApi.getInstance(null).getAuthAge();
		if (age>0) {
			extras.putString("fp_e", String.valueOf(age));
		}

		int sex = FanpageAuthApi.getInstance(null).getAuthSex();
		if (sex>0) {
			extras.putString("fp_s", sex==1?"m":sex==2?"f":"unknown");
		}
		Log.d("extras: ", extras.toString());

		AdMobExtras adMobExtras = new AdMobExtras(extras);

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(adMobExtras)
				.build();
		return adRequest;
	}

	/**
	 * Same as the gallery variant but ym_page is "video".
	 */
	public static PublisherAdRequest createAdRequestFromYoumediaVideo(String category, String user) {
		Bundle extras = new Bundle();
		extras.putString("mediation", "facebook");
		extras.putString("ym_page", "video");
		extras.putString("ymCategory", category);
		extras.putString("ym_user", user);

		// facebook targeting age/sex
		int age = FanpageAuthApi.getInstance(null).getAuthAge();
		if (age>0) {
			extras.putString("fp_e", String.valueOf(age));
		}

		int sex = FanpageAuthApi.getInstance(null).getAuthSex();
		if (sex>0) {
			extras.putString("fp_s", sex==1?"m":sex==2?"f":"unknown");
		}

		Log.d("extras: ", extras.toString());
		AdMobExtras adMobExtras = new AdMobExtras(extras);

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(adMobExtras)
				.build();
		return adRequest;
	}


	/**
	 * Appends custom targeting to an IMA ad tag. For adTag "T", category "food", sex 2 and every
	 * other argument null, the parameters join to "sdk=ima&ym_page=video&ymCategory=food&fp_s=f",
	 * which URL-encodes to
	 * T&cust_params=sdk%3Dima%26ym_page%3Dvideo%26ymCategory%3Dfood%26fp_s%3Df&.
	 */
	public static String getParsedAdCall(String adTag, String ymCategory, String ymUser, String videoType, String videoFanpageUrl, String fanpageApi) {
		ArrayList<String> cust_params = new ArrayList<>();
		cust_params.add("sdk=ima");
		cust_params.add("ym_page=video");
		if (fanpageApi != null)
			cust_params.add("fanpage=" + fanpageApi);
		if (videoType != null)
			cust_params.add("type=" + videoType);
		// fp_url is added only when both the URL and the type are set: "youmedia" sends the whole
		// URL, "embed_fp" only the path, and any other type sends nothing.
		if (videoFanpageUrl != null && videoType != null) {
			if (videoType.equalsIgnoreCase("youmedia"))
				cust_params.add("fp_url=" + videoFanpageUrl);
			else if (videoType.equalsIgnoreCase("embed_fp")){
				Uri adcallUri = Uri.parse(videoFanpageUrl);
				// The path is cut to its first 20 characters, e.g. "/video/some-long-title-1"
				// becomes "/video/some-long-tit".
				cust_params.add("fp_url=" + (adcallUri.getPath().length()>20?adcallUri.getPath().substring(0, 20):adcallUri.getPath()));
			}
		}
		if (ymCategory != null)
			cust_params.add("ymCategory=" + ymCategory);
		if (ymUser != null)
			cust_params.add("ym_user=" + ymUser);

		// facebook targeting age/sex
		int age = FanpageAuthApi.getInstance(null).getAuthAge();
		if (age>0) {
			cust_params.add("fp_e="+String.valueOf(age));
		}

		int sex = FanpageAuthApi.getInstance(null).getAuthSex();
		if (sex>0) {
			cust_params.add("fp_s="+(sex==1?"m":sex==2?"f":"unknown"));
		}

		// The list always holds at least the sdk and ym_page entries, so the cust_params suffix is
		// always appended.
		return adTag + (cust_params.isEmpty() ? "" : "&cust_params=" + URLEncoder.encode(StringUtils.join(cust_params, "&")) + "&");

	}

	/**
	 * Same as the six-argument version but without the fanpage parameter.
	 */
	public static String getParsedAdCall(String adTag, String ymCategory, String ymUser, String videoType, String videoFanpageUrl) {
		ArrayList<String> cust_params = new ArrayList<>();
		cust_params.add("sdk=ima");
		cust_params.add("ym_page=video");
		if (videoType != null)
			cust_params.add("type=" + videoType);
		if (videoFanpageUrl != null && videoType != null) {
			if (videoType.equalsIgnoreCase("youmedia"))
				cust_params.add("fp_url=" + videoFanpageUrl);
			else if (videoType.equalsIgnoreCase("embed_fp")){
				Uri adcallUri = Uri.parse(videoFanpageUrl);
				cust_params.add("fp_url=" + (adcallUri.getPath().length()>20?adcallUri.getPath().substring(0, 20):adcallUri.getPath()));
			}
		}
		if (ymCategory != null)
			cust_params.add("ymCategory=" + ymCategory);
		if (ymUser != null)
			cust_params.add("ym_user=" + ymUser);

		// facebook targeting age/sex
		int age = FanpageAuthApi.getInstance(null).getAuthAge();
		if (age>0) {
			cust_params.add("fp_e="+String.valueOf(age));
		}

		int sex = FanpageAuthApi.getInstance(null).getAuthSex();
		if (sex>0) {
			cust_params.add("fp_s="+(sex==1?"m":sex==2?"f":"unknown"));
		}

		return adTag + (cust_params.isEmpty() ? "" : "&cust_params=" + URLEncoder.encode(StringUtils.join(cust_params, "&")) + "&");

	}

	/**
	 * Returns null until setMeteo has stored a location.
	 */
	public static String getMeteoLocation(Context context){
		SharedPreferences sPreference = PreferenceManager.getDefaultSharedPreferences(context);
		return sPreference.getString(meteoLocationKey, null);
	}

	public static String getMeteoURL(Context context){
		SharedPreferences sPreference = PreferenceManager.getDefaultSharedPreferences(context);
		return sPreference.getString(meteoURLKey, null);
	}

	public static void setMeteo(Context context, String meteoLocation, String meteoURL){
		SharedPreferences sPreference = PreferenceManager.getDefaultSharedPreferences(context);
		// Writes both keys in a single edit; commit is synchronous, so the values are on disk when
		// this returns.
		sPreference.edit().putString(meteoLocationKey, meteoLocation).putString(meteoURLKey, meteoURL).commit();
	}

	/**
	 * Reads the current count (0 if never stored) and writes it plus one, so the first call stores
	 * 1.
	 */
	public static void incrementMeteoFollowPopupRequests(Context context){
		SharedPreferences sPreference = PreferenceManager.getDefaultSharedPreferences(context);
		int counter = getMeteoFollowPopupRequests(context);
		sPreference.edit().putInt(meteoPopupReqsKey, counter+1).commit();
	}

	public static int getMeteoFollowPopupRequests(Context context){
		SharedPreferences sPreference = PreferenceManager.getDefaultSharedPreferences(context);
		return sPreference.getInt(meteoPopupReqsKey, 0);
	}

	/**
	 * True when both fall on the same calendar day, whatever the time of day; the era, year and
	 * day-of-year must all match.
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
	    if (cal1 == null || cal2 == null) {
	        throw new IllegalArgumentException("The dates must not be null");
	    }
	    return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
	                      cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	                      cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Subtracting one day-of-year rolls the year back too, so on January 1 the target is December
	 * 31 of the previous year.
	 */
	public static boolean isYesterday(Calendar cal1) {
	    if (cal1 == null) {
	        throw new IllegalArgumentException("The dates must not be null");
	    }
	    Calendar cal2 = Calendar.getInstance();
	    cal2.add(Calendar.DAY_OF_YEAR, -1);
	    return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
	                      cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	                      cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * For example, if today is day 100, the cutoff is day 85: a date on day 86 returns true, day
	 * 85 false.
	 */
	public static boolean isFifteenDayAgo(Calendar cal1) {
	    if (cal1 == null) {
	        throw new IllegalArgumentException("The dates must not be null");
	    }
	    Calendar cal2 = Calendar.getInstance();
	    cal2.add(Calendar.DAY_OF_YEAR, -15);
	    // True when the date falls on a later calendar day than the day 15 days ago.
	    return (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA) ||
	                      (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
	                      (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR) ||
	                      (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	                      cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR)))));
	}

	public static YouMediaConfiguration buildYMConfiguration() {
		// Reads the base URL from a string resource through FanpageApplication.applicationContext,
		// which must already be set.
		return new YouMediaConfiguration(FanpageApplication.applicationContext.getString(R.string.youmedia_api_base_url));
	}

	/**
	 * The user value is appended without encoding, so a null user gives "id=null".
	 */
	public static String getYMUserUrl(String user) {
		String ret = "/user?id=" + user;
		if (isCookistFlavor()) {
			return "https://video.brand-one.example" + ret;
		} else if (isCookistItFlavor()) {
			return "https://video.brand-two.example" + ret;
		} else
			return "https://media.brand-three.example" + ret;
	}

	/**
	 * Buckets a follow count: 0 gives "0", 1 to 5 give "1-5", and every other value gives "6+".
	 */
	public static String getAnalyticsFollowLabel(int following) {
		if (following == 0) {
			return "0";
		}
		if (following > 0 && following < 6) {
			return "1-5";
		}
		return "6+";
	}
}
