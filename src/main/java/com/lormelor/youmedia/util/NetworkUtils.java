/*
 * Turns the query part of a URL into a Bundle of URL-decoded strings; a null or query-less URL
 * gives an empty Bundle, and pairs without a value are skipped.
 */
package com.lormelor.youmedia.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NetworkUtils {



	public static Bundle urlParamsToBundle(String url) {
		Bundle bundle = new Bundle();

		if(url != null) {
			
			String[] arr = url.split("\\?");
			if(arr.length > 1) {
				String params = arr[1];
				
				for(String param:params.split("&")) {
					String[] els = param.split("=");
					if(els.length > 1) {
						try {
							// A repeated key overwrites the earlier value.
							bundle.putString(els[0], URLDecoder.decode(els[1], "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			
		}


		return bundle;
	}
}
