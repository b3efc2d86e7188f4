package com.lormelor.youmedia.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UIUtils {

	public static Date isoDateToDate(String date) throws ParseException {

		// The 'Z' pattern expects an RFC 822 offset such as +0200, so an offset written as
		// "+02:00" or "Z" fails with ParseException.
		SimpleDateFormat isoDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		
		// The string is parsed twice, and this log call already throws on bad input.
		Log.e("isoDateToTimestamp","da: "+date + " a: "+isoDf.parse(date).toString());

		return isoDf.parse(date);
	}

}
