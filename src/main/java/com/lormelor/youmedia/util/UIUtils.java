package com.lormelor.youmedia.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UIUtils {

	public static Date isoDateToDate(String date) throws ParseException {

		// The 'Z' pattern expects an RFC 822 offset such as +0200, so an offset written as
		// "+02:00" or "Z", and any fractional seconds, are rewritten to that form first.
		SimpleDateFormat isoDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		String normalized = normalizeIsoDate(date);
		
		// The string is parsed twice, and this log call already throws on bad input.
		Log.e("isoDateToTimestamp","da: "+date + " a: "+isoDf.parse(normalized).toString());

		return isoDf.parse(normalized);
	}

	private static String normalizeIsoDate(String date) {
		String s = date.replaceFirst("\\.\\d+", "");
		if (s.endsWith("Z")) {
			s = s.substring(0, s.length() - 1) + "+0000";
		}
		return s.replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
	}

}
