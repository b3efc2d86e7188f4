/*
 * Builds request URLs by filling placeholders with time, device, app and advertising-id values,
 * then fetches them with a GET on a background task. get fills the URL, and AsyncHttpClient
 * follows redirects by hand so it can carry cookies between hops through the shared WebView
 * CookieManager. The final body and Content-Type, or an error, reach the registered HttpListener
 * on the UI thread. setPlaceholder and setCounterPlaceholder are static helpers that callers can
 * also use on their own.
 */
package com.peltevel.android.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.peltevel.android.model.OISenv;
import com.peltevel.android.model.OISmodel;

import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Instances hold only the listener; each get call starts a new AsyncHttpClient task, and those
 * tasks read the listener when they finish.
 */
public class OIShttp {

	private HttpListener httpListener;

	//_____________________________________________________________________________________
	//
	private static final String mark = "-._~:/?#[]@!$&'()*+,;=";

	//_____________________________________________________________________________________
	//
	public OIShttp() {
	}
	//_____________________________________________________________________________________
	//
	/**
	 * encodeURI emulation
	 * 
	 * @param URI
	 *            the string to be modified.
	 *            
	 * @return the encoded string.
	 */
	public static String encodeURI(String URI) {
		// Digits, ASCII letters, the characters in mark and '%' pass through unchanged, so
		// existing percent escapes are never encoded twice. Anything else goes through Uri.encode,
		// so "a b" becomes "a%20b".
		StringBuilder builder = new StringBuilder();
		char c;
		for (int i = 0; i < URI.toCharArray().length; i++) {
			c = URI.toCharArray()[i];
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
					|| (c >= 'A' && c <= 'Z') || (mark.indexOf(c) != -1)
					|| (c == '%')) {
				builder.append(c);
			} else {
				builder.append(Uri.encode(Character.toString(c)));
			}
		}
		return builder.toString();
	}
	//_____________________________________________________________________________________
	//
	/**
	 * Replaces the keyphrases [timestamp], [cachebuster], [random] and
	 * [randnum] with the current time in milliseconds, fills in the device,
	 * app and advertising id placeholders, and encodes the result.
	 * 
	 * @param url
	 *            the string to be modified.
	 * 
	 * @return the modified URL.
	 */
	public static String setPlaceholder(String url) {

		// [timestamp] / [cachebuster] / [random] / [randnum]
		String time = String.valueOf(System.currentTimeMillis());

		// This runs before the %name% replacements, so "%%timestamp%%" first becomes "%timestamp%"
		// and then receives the time.
		url = url.replaceAll("%%", "%"); // collapse doubled % characters
		// Each placeholder is accepted in three spellings: bracketed, bracketed and
		// percent-encoded, and wrapped in percent signs. All four time keys get the same
		// millisecond value.
		url = url.replaceAll("\\[timestamp\\]", time).replaceAll("\\[cachebuster\\]", time).replaceAll("\\[random\\]", time).replaceAll("\\[randnum\\]", time);
		url = url.replaceAll("%5Btimestamp%5D", time).replaceAll("%5Bcachebuster%5D", time).replaceAll("%5Brandom%5D", time).replaceAll("%5Brandnum%5D", time);
		url = url.replaceAll("%timestamp%", time).replaceAll("%cachebuster%", time).replaceAll("%random%", time).replaceAll("%randnum%", time);

		
		// replace
		if (url.indexOf("%5Bos%5D")>0 || url.indexOf("[os]")>0 || url.indexOf("%os%")>0) {
			// The variable time is reused as a holder for each value. Every value is URL-encoded
			// before insertion, so spaces or ampersands in device data do not break the query.
			time = URLEncoder.encode(OISenv.os());
			url = url.replaceAll("\\[os\\]", time).replaceAll("%5Bos%5D", time).replaceAll("%os%", time);
		}
		if (url.indexOf("%5Bos_version%5D")>0 || url.indexOf("[os_version]")>0 || url.indexOf("%os_version%")>0) {
			time = URLEncoder.encode(OISenv.osVersion());
			url = url.replaceAll("\\[os_version\\]", time).replaceAll("%5Bos_version%5D", time).replaceAll("%os_version%", time);
		}
		if (url.indexOf("%5Bscreen_res%5D")>0 || url.indexOf("[screen_res]")>0 || url.indexOf("%screen_res%")>0) {
			time = URLEncoder.encode(OISenv.screenRes());
			url = url.replaceAll("\\[screen_res\\]", time).replaceAll("%5Bscreen_res%5D", time).replaceAll("%screen_res%", time);
		}
		if (url.indexOf("%5Bcarrier%5D")>0 || url.indexOf("[carrier]")>0 || url.indexOf("%carrier%")>0) {
				time = URLEncoder.encode(OISenv.carrier());
				url = url.replaceAll("\\[carrier\\]", time).replaceAll("%5Bcarrier%5D", time).replaceAll("%carrier%", time);
			}
		if (url.indexOf("%5Bconnection_type%5D")>0 || url.indexOf("[connection_type]")>0 || url.indexOf("%connection_type%")>0) {
			time = URLEncoder.encode(OISenv.connectionType());
			url = url.replaceAll("\\[connection_type\\]", time).replaceAll("%5Bconnection_type%5D", time).replaceAll("%connection_type%", time);
		}
		if (url.indexOf("%5Borientation%5D")>0 || url.indexOf("[orientation]")>0 || url.indexOf("%orientation%")>0) {
			time = URLEncoder.encode(OISenv.orientation());
			url = url.replaceAll("\\[orientation\\]", time).replaceAll("%5Borientation%5D", time).replaceAll("%orientation%", time);
		}
		if (url.indexOf("%5Bsdk_version%5D")>0 || url.indexOf("[sdk_version]")>0 || url.indexOf("%sdk_version%")>0) {
			time = URLEncoder.encode("1.13.3");
			url = url.replaceAll("\\[sdk_version\\]", time).replaceAll("%5Bsdk_version%5D", time).replaceAll("%sdk_version%", time);
		}
		if (url.indexOf("%5Bapp_name%5D")>0 || url.indexOf("[app_name]")>0 || url.indexOf("%app_name%")>0) {
			time = URLEncoder.encode(OISenv.appName());
			url = url.replaceAll("\\[app_name\\]", time).replaceAll("%5Bapp_name%5D", time).replaceAll("%app_name%", time);
		}

		if (url.indexOf("%5Bgeo_lat%5D")>0 || url.indexOf("[geo_lat]")>0 || url.indexOf("%geo_lat%")>0) {
			time = URLEncoder.encode(OISenv.geoLat());
			url = url.replaceAll("\\[geo_lat\\]", time).replaceAll("%5Bgeo_lat%5D", time).replaceAll("%geo_lat%", time);
		}
		if (url.indexOf("%5Bgeo_long%5D")>0 || url.indexOf("[geo_long]")>0 || url.indexOf("%geo_long%")>0) {
			time = URLEncoder.encode(OISenv.geoLong());
			url = url.replaceAll("\\[geo_long\\]", time).replaceAll("%5Bgeo_long%5D", time).replaceAll("%geo_long%", time);
		}
		// The scdidltd replacements sit inside this block, so scdidltd is filled only when the URL
		// also contains an scdid placeholder.
		if (url.indexOf("%5Bscdid%5D")>0 || url.indexOf("[scdid]")>0 || url.indexOf("%scdid%")>0) {
			// with honorLimitedAdTracking, the scdid is left empty while limited ad tracking is active
			if (url.indexOf("honorLimitedAdTracking") > 0) {
				// The advertising id is blanked only when both the URL contains
				// honorLimitedAdTracking and the user has limited ad tracking. Without that marker
				// the id is always inserted.
				if (!OISmodel.getAdInfo().isLimitAdTrackingEnabled()) {
					time = OISmodel.getAdInfo().getId();
				} else {
					time = "";
				}
			} else {
				time = OISmodel.getAdInfo().getId();
			}

		
			// Reports the limited-ad-tracking state as the literal string true or false.
			String scdidltd = "true";
			if (!OISmodel.getAdInfo().isLimitAdTrackingEnabled()) {
				// false
				scdidltd = "false";
			}
			
			url = url.replaceAll("\\[scdidltd\\]", scdidltd).replaceAll("%5Bscdidltd%5D", scdidltd).replaceAll("%scdidltd%", scdidltd);
			url = url.replaceAll("\\[scdid\\]", time).replaceAll("%5Bscdid%5D", time).replaceAll("%scdid%", time);
		}



		// The final encodeURI keeps the '%' escapes produced above and encodes any remaining
		// characters that are outside the allowed set.
		return encodeURI(url);
	}
	//_____________________________________________________________________________________
	//
	/**
	 * Searches for all occurrences of the keyphrase [count] and replaces it with
	 * the sequence number of requests for this creative.
	 * 
	 * @param action
	 *            the string to be modified.
	 * 
	 * @param creativeimpcount
	 *            the sequence number of requests for this creative.
	 * 
	 * @return the modified URL.
	 */
	public static String setCounterPlaceholder(String action, int creativeimpcount) {

		// Fills the same three spellings as setPlaceholder; for example, a count of 3 turns
		// "[count]" into "3".
		action = action.replaceAll("\\[count\\]", String.valueOf(creativeimpcount));
		action = action.replaceAll("%5Bcount%5D", String.valueOf(creativeimpcount));
		action = action.replaceAll("%count%", String.valueOf(creativeimpcount));
		

		return action;
	}
	//_____________________________________________________________________________________
	//
	public void get(String url) {
		// trigger the task
		new AsyncHttpClient().execute(setPlaceholder(url));
	}

	//_____________________________________________________________________________________
	//
	public void setHttpListener(HttpListener httpListener){
		// The listener is read when a task finishes, not when it starts, so setting it after get
		// but before the response arrives still delivers the result.
		this.httpListener = httpListener;
	}
	//_____________________________________________________________________________________
	//
	public interface HttpListener {
		/**
		 * contentType is the raw Content-Type header value, or an empty string when the response
		 * has none.
		 */
		void onResponse(String response, String contentType);
		/**
		 * Always called with an empty string; no failure detail is passed on.
		 */
		void onError(String response);
	}
	//_____________________________________________________________________________________
	//
	private class AsyncHttpClientResponse {
		public String content;
		public String contentType;
	}
	//_____________________________________________________________________________________
	//
	private class AsyncHttpClient extends AsyncTask<String, Void, AsyncHttpClientResponse> {

		public AsyncHttpClient() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected AsyncHttpClientResponse doInBackground(String... params) {
			// The loop runs while redirectCount <= 10, so up to 11 requests are made: the original
			// plus 10 redirects.
			final int MAX_REDIRECTS = 10; // limit redirects to 10 steps
			AsyncHttpClientResponse result = null;
			HttpResponse response = null;
			String url = params[0];

			CookieManager cookieManager = CookieManager.getInstance();
			// The sync manager must exist before getInstance().sync() is called after a successful
			// response.
			CookieSyncManager.createInstance(OISmodel.getContext());
			cookieManager.removeExpiredCookie();
			cookieManager.setAcceptCookie(true);

			OISlog.v("GET " + url);
			
			try {

				int redirectCount = 0;
				DefaultHttpClient client = null;
				HttpGet request = null;
				// Starts as a non-200 value so the result stays null if no request completes.
				int status = 400;

				// setup client
				client = new DefaultHttpClient();
				// A fresh, empty store per task; cookies are instead added by hand from the
				// WebView CookieManager on each hop.
				client.setCookieStore(new BasicCookieStore());
				// Automatic redirects are off so each hop passes through this loop, where its
				// cookies are attached and stored for that hop's host.
				client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);

				// Do not re-init the client if we're just following a
				// redirection; just change the request, to keep all cookies and
				// such

				while (redirectCount <= MAX_REDIRECTS && url.length() > 0) {
					// setup request
					request = new HttpGet(setPlaceholder(url));


					// set cookie
					String host = Uri.parse(url).getHost();
					// Placed before the cookie headers so each hop carries the same identifying
					// User-Agent.
					request.addHeader("User-Agent", OISenv.appName() + ", OIS v1.13.3, " + OISenv.os() + " v" + OISenv.osVersion());

					if (cookieManager.getCookie(host)!=null){
						// Each name=value pair from the manager's cookie string is sent as its own
						// Cookie header; fragments without '=' after the first character are
						// skipped.
						String[] cookies = cookieManager.getCookie(host).split(";");
						int sep;
						for (String cookie : cookies) {

							sep = cookie.indexOf("=");
							if (sep>0){
								String cookieName = cookie.substring(0, sep).trim();
								String cookieValue = cookie.substring(sep+1).trim();
								OISlog.v("send cookie: (" + cookieName + ")");
								request.addHeader("Cookie", cookieName + "=" + cookieValue);
							}
						}
					}
					

					// do request
					response = client.execute(request);
					// Any non-200 status is treated as a possible redirect; a status with no
					// Location header ends the loop, and the result stays null.
					status = response.getStatusLine().getStatusCode();

					// If we're being redirected
					if (status != HttpStatus.SC_OK) {

						Header[] locationHeaders = response.getHeaders("Location");
						if (locationHeaders != null && locationHeaders.length != 0) {
							// get the location from the headers
							String location = locationHeaders[locationHeaders.length - 1].getValue();
							// The last Location header is resolved against the current URL, so a
							// relative "/next" on host h becomes h's /next. The new URL then goes
							// through setPlaceholder again on the next pass.
							url = new URL(new URL(url), location).toString();

							// increment redirect count
							redirectCount++;

							// consume the content
							if (response.getEntity() != null) {
								// The body of a redirect is consumed so the client's connection is
								// released before it is reused for the next hop.
								response.getEntity().consumeContent();
							}
						} else {
							url = "";
						}
					} else {
						// exit the loop
						url = "";
					}
					// Cookies are stored under the host of the request that returned them,
					// including redirect responses, so later hops to that host send them back.
					saveCookiesFromHeader(cookieManager, host, response.getHeaders("Set-Cookie"));
				}

				// Only a final 200 gives a result; redirect exhaustion, a non-200 status or an
				// exception all leave result null.
				if (response != null && status == HttpStatus.SC_OK) {
					String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					// Writes the cookies set during this exchange to persistent storage.
					CookieSyncManager.getInstance().sync();
					result =  new AsyncHttpClientResponse();
					result.content = content;
					result.contentType = "";
					if (response!=null && response.getFirstHeader("Content-Type") != null){
						result.contentType = response.getFirstHeader("Content-Type").getValue();
					}
				}

			}
			catch (Exception e) {
				// Uses the URL of the hop that failed, which after a redirect is not the one
				// passed to get.
				OISlog.w("OIShttp.get " + url + " failed");
				e.printStackTrace();
			}

			return result;
		}


		@Override
		protected void onPostExecute(AsyncHttpClientResponse result) {
			// Runs on the UI thread; with no listener, the outcome is dropped.
			if (httpListener!=null && result!=null){
				httpListener.onResponse(result.content, result.contentType);
			}
			else if (httpListener!=null && result==null){
				httpListener.onError("");
			}
		}

		private void saveCookiesFromHeader(CookieManager cookieManager, String host, Header[] headers) { // for each response header
			String cookie;
			// Each Set-Cookie value is passed whole to the manager, which parses its attributes.
			for (int i = 0; i < headers.length; i++) { // loop over the response headers
				// read the header
				cookie = headers[i].getValue();
				// store the header
				OISlog.v("get cookie: " + host);
				cookieManager.setCookie(host, cookie);
			}
		}
	}

}
