/*
 * Drives VPAID and MRAID ads in a web view and turns the ad script's events into tracking calls
 * and host-app actions. The constructor registers two listeners on the shared model. The first
 * starts, skips or stops an ad. The second receives events raised by the injected script.
 * initVpaid must run first, because it stores the view that the skip, stop and most event handlers
 * post to. Page building differs for JavaScript creatives and for markup or URL creatives, but
 * both inject the same global variables and the bundled interface script. Ending an ad destroys
 * the view, then restores the model's current ad from its slot.
 */
package com.peltevel.android.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OISdownload;
import com.peltevel.android.utils.OISlog;
import com.peltevel.android.view.OISvpaidAdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * OIS SDK Vpaid and MRAID Control Class<br>
 * 
 * Handles the controlling of the Vpaid and MRAID ad Tracking events<br>
 */
public class OISvpaidController {
	/**
	 * Model shared with the rest of the SDK; it holds the current ad, view sizes and the response
	 * listener, and fires both listener sets registered here.
	 */
	private OISmodel model;
	/**
	 * Null until initVpaid runs; every later JavaScript call and UI post goes through it.
	 */
	private OISvpaidAdView view;

	/**
	 * These hold the last values the ad script reported through the update callbacks; skip,
	 * progress and expand handling read them.
	 */
	private boolean adLinear = false;
	private int adWidth;
	private int adHeight;
	private boolean adExpanded = false;
	private boolean adSkippableState = false;
	private int adRemainingTime = 0;
	private int adDuration = 0;
	/**
	 * Passed to the ad script unchanged as the global desiredBitrate.
	 */
	private int desiredBitrate = 300;

	/**
	 * Exposed to the ad script as the global isPhone.
	 */
	private boolean isPhone = false;

	/**
	 * Constructor<br>
	 * 
	 * Inits the controller and sets its listeners
	 * 
	 * @param model
	 *            OIS SDK MVC logic, used to get model data
	 */
	public OISvpaidController(OISmodel model) {
		this.model = model;

		setVpaidListener();
		setVpaidInterfaceListener();

		// Check if this is a phone device
		try {
			// Any failure here, such as a missing telephony service, falls to the catch and leaves
			// the flag false.
			TelephonyManager tm = (TelephonyManager) OISmodel.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				isPhone = true;
			}
		} catch (Exception e) {
			isPhone = false;
		}
	}

	/**
	 * Sets VPAID listeners by initializing VPAID, or stopping it by request
	 */
	private void setVpaidListener() {
		// The model calls these hooks to start, skip or stop the creative in a given view.
		model.setVpaidListener(new OISmodel.VpaidListener() {
			public void onInitVpaid(OISvpaidAdView vpaidAdView) {
				initVpaid(vpaidAdView);
			}

			public void onSkipVpaid() {
				skipVpaid();
			}

			public void onStopVpaid() {
				stopVpaid();
			}
		});
	}

	/**
	 * Inits VPAID by loading the ad markup and scripts into the given view
	 * 
	 * @param vpaidAdView
	 *            view the ad is loaded into
	 */
	private void initVpaid(OISvpaidAdView vpaidAdView) {
		// Stored before anything else, because later callbacks reach the page only through this
		// field.
		view = vpaidAdView;

		// The bridge is registered before loading so that the page's scripts can call it as soon
		// as they run.
		view.addJavascriptInterface(new OISvpaidInterface(model),
				"OISvpaidInterface");

		// setup to launch ad

		if (!(model.getCurrentAd().getCreativeType()
				.equals("application/x-javascript")
				|| model.getCurrentAd().getCreativeType()
						.equals("application/javascript"))) {
			// This branch handles creatives that are not JavaScript, such as HTML or MRAID markup,
			// or a URL to such a page.
			String srcUrl = model.getCurrentAd().getResource();

			String creativeData = "{}";

			// True when the resource parses as a java.net.URI and prints back unchanged. Inline
			// markup with spaces or angle brackets fails parsing, so it takes the inline path.
			boolean isImpressionOriginal = false;
			try {
				URI url = new URI(srcUrl);
				isImpressionOriginal = srcUrl.equals(url.toString());
			} catch (Exception e) {
				isImpressionOriginal = false;
			}

			String mraidWrapper = "";
			if (model.getCurrentAd().getAdType().equals("mraid")) {
				mraidWrapper = mraidWrapperJS();
			}

			// Globals the bundled scripts read; SCvpaidInstance must be global so the later
			// javascript: calls can reach it.
			String txtJS = "var displayWidth = "
					+ String.valueOf(model.getAdViewWidth())
					+ ";\n"
					+ "var displayHeight = "
					+ String.valueOf(model.getAdViewHeight())
					+ ";\n"
					+ "var viewMode = \""
					+ (model.getAdFullscreen() ? "fullscreen" : "normal")
					+ "\";\n"
					+ "var isPhone = "
					+ String.valueOf(isPhone)
					+ ";\n"
					+ "var desiredBitrate = "
					+ String.valueOf(desiredBitrate)
					+ ";\n"
					+ " var creativeData = "
					+ creativeData
					+ ";\n"
					+ "var SCvpaidInstance; // must be global\n"
					+ "\n"
					+ mraidWrapper
					+ "\n"
					+ vpaidInterfaceJS();

			if (isImpressionOriginal) {
				// For a URL the page loads first, then the globals and scripts are injected, then
				// SCmraid() starts the ad.
				view.loadUrlThenRun(srcUrl, "javascript:" + txtJS, "javascript:SCmraid();");
			} else {
				txtJS = "<script type='text/javascript' language='javascript'>\n"
						+ txtJS + "\n</script>\n";

				// By default the markup is wrapped in a minimal page whose body onLoad calls
				// SCmraid().
				String msg = "<html><head>";
				msg += txtJS;
				msg += "\n</head><body style=\"margin: 0px; padding: 0px;\" onLoad='SCmraid()'>"
						+ srcUrl + "\n</body></html>";

				// A full HTML document is kept as is. The scripts go before every </head>, and
				// SCmraid() runs from a script before every </body>.
				if (srcUrl.contains("</head>") && srcUrl.contains("</body>")) {
					msg = srcUrl.replace("</head>", txtJS + "</head>");
					msg = msg.replace("</body>",
							"<script>SCmraid();</script></body>");
				}

				// The ad's HTTP base is the base URL, so relative links in the markup resolve
				// against it.
				vpaidAdView.loadDataWithBaseURL(
						model.getCurrentAd().getHttpBase(), msg, "text/html",
						"UTF-8", null);
			}
		} else {
			// JavaScript creative: the resource is either a script URL or inline script code.
			String jscript = model.getCurrentAd().getResource();
			boolean isImpressionOriginal = false;
			String creativeData = "{}";
			// Quotes are escaped and line breaks removed so the parameters fit in one JavaScript
			// string literal. For example, {"a":1} becomes {"AdParameters": "{\"a\":1}"}.
			if (!"".equals(model.getCurrentAd().getParams())) {
				creativeData = "{"
						+ "\"AdParameters\": \""
						+ model.getCurrentAd().getParams()
								.replace("\"", "\\\"").replace("\n", "")
								.replace("\r", "") + "\"}";
			}

			try {
				URI url = new URI(jscript);
				isImpressionOriginal = jscript.equals(url.toString());
			} catch (Exception e) {
				isImpressionOriginal = false;
			}

			String mraidWrapper = "";
			if (model.getCurrentAd().getAdType().equals("mraid")) {
				mraidWrapper = mraidWrapperJS();
			}

			String txtJS = "<script type='text/javascript' language='javascript'>\n"
					+ "var displayWidth = "
					+ String.valueOf(model.getAdViewWidth())
					+ ";\n"
					+ "var displayHeight = "
					+ String.valueOf(model.getAdViewHeight())
					+ ";\n"
					+ "var viewMode = \""
					+ (model.getAdFullscreen() ? "fullscreen" : "normal")
					+ "\";\n"
					+ "var isPhone = "
					+ String.valueOf(isPhone)
					+ ";\n"
					+ " var creativeData = "
					+ creativeData
					+ ";\n"
					+ "var desiredBitrate = "
					+ String.valueOf(desiredBitrate)
					+ ";\n"
					+ "var SCvpaidInstance; // must be global\n"
					+ "\n"
					+ mraidWrapper
					+ "\n"
					+ vpaidInterfaceJS()
					+ "\n</script>\n";

			String msg = "";
			// A URL resource is loaded with a script src tag ahead of the injected globals, and
			// body onLoad calls SCvpaid().
			if (isImpressionOriginal) {
				msg = "<html><head><script type='text/javascript' src='"
						+ jscript + "'></script>";
				msg += txtJS;
				msg += "</head><body  style=\"margin: 0px; padding: 0px;\" onLoad='SCvpaid()'></body></html>";
			} else {
				msg = "<html><head>" + txtJS + "\n";

				// Inline code without a script tag is wrapped in one; code that already contains
				// one is added as it is.
				if (jscript.indexOf("<script") < 0) {
					jscript = "<script type='text/javascript'>" + jscript
							+ "</script>";
				}
				jscript += "</head><body style=\"margin: 0px; padding: 0px;\" onLoad='SCvpaid()'></body></html>";

				msg += jscript;
			}

			vpaidAdView.loadDataWithBaseURL(model.getCurrentAd().getHttpBase(),
					msg, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Requests VPAID ad skip
	 */
	private void skipVpaid() {
		// A skip request is ignored unless the script last reported the ad as skippable.
		if (adSkippableState)
			view.loadUrl("javascript:SCvpaidInstance.skipAd();");
	}

	/**
	 * Requests VPAID ad stop
	 */
	private void stopVpaid() {
		view.loadUrl("javascript:SCvpaidInstance.stopAd();");
	}

	/**
	 * Gets the VPAID interface javascript
	 * 
	 * @return Returns the javascript in a string form
	 */
	private String vpaidInterfaceJS() {
		// Reads the bundled script from the classpath, relative to OISvpaidInterface's package.
		// Any failure, including a missing resource, is printed and gives an empty string, so the
		// page is built without it.
		try {
			StringBuffer strBuffer = new StringBuffer();

			InputStream ins = OISvpaidInterface.class
					.getResourceAsStream("OISvpaidInterface.js");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(ins));

			String lineOfText;
			while ((lineOfText = bufferedReader.readLine()) != null) {
				strBuffer.append(lineOfText + "\n");
			}

			return strBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Gets the MRAID wrapper for VPAID script. Only used if MRAID is to be
	 * initialized.
	 * 
	 * @return Returns the javascript in a string form
	 */
	private String mraidWrapperJS() {
		// Works like vpaidInterfaceJS but reads the MRAID wrapper; initVpaid includes it only for
		// ads of type mraid.
		try {
			StringBuffer strBuffer = new StringBuffer();

			InputStream ins = OISvpaidInterface.class
					.getResourceAsStream("OISmraidWrapper.js");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(ins));

			String lineOfText;
			while ((lineOfText = bufferedReader.readLine()) != null) {
				strBuffer.append(lineOfText + "\n");
			}

			return strBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Sets the VPAID interface listeners. Given set of listeners covers the
	 * event fired by VPAID and MRAID scripts.
	 */
	private void setVpaidInterfaceListener() {
		// Callbacks from the ad script. The tracking events pass a fixed event name to the current
		// ad's callTracker. State changes ask the script instance to run its update functions, and
		// updateX stores the values it reports.
		model.setVpaidInterfaceListener(new OISmodel.VpaidInterfaceListener() {
			public void onStartAd() {
				model.getCurrentAd().callTracker("createView");
			}

			public void onStopAd() {
				endAd();
			}

			public void onSkipAd() {
				model.getCurrentAd().callTracker("skip");
				endAd();
			}

			public void onAdLoaded() {
				// Posting moves the WebView calls onto the view's thread. The order matters: the
				// view is shown and the state pushed before startAd() runs.
				view.post(new Runnable() {
					public void run() {
						view.setVisibility(View.VISIBLE);

						view.loadUrl("javascript:SCvpaidInstance.updateContentVidState();");
						view.loadUrl("javascript:SCvpaidInstance.updateAdLinear();");

						view.loadUrl("javascript:SCvpaidInstance.startAd();");
					}
				});
			}

			public void onAdLinearChange() {
				view.post(new Runnable() {
					public void run() {
						view.loadUrl("javascript:SCvpaidInstance.updateContentVidState();");
						view.loadUrl("javascript:SCvpaidInstance.updateAdLinear();");
					}
				});
			}

			public void onAdSizeChange() {
				view.post(new Runnable() {
					public void run() {
						view.loadUrl("javascript:SCvpaidInstance.updateAdHeight();");
						view.loadUrl("javascript:SCvpaidInstance.updateAdWidth();");
					}
				});
			}

			public void onAdExpandedChange() {
				view.post(new Runnable() {
					public void run() {
						view.loadUrl("javascript:SCvpaidInstance.updateContentVidState();");
						view.loadUrl("javascript:SCvpaidInstance.updateAdExpanded();");
					}
				});

				// This is tracked as soon as the change is reported, not after the posted script
				// calls run.
				model.getCurrentAd().callTracker("expand");
			}

			public void onAdSkippableStateChange() {
				view.post(new Runnable() {
					public void run() {
						view.loadUrl("javascript:SCvpaidInstance.updateAdSkippableState();");
					}
				});
			}

			public void onAdDurationChange() {
				view.post(new Runnable() {
					public void run() {
						view.loadUrl("javascript:SCvpaidInstance.updateAdDuration();");
						view.loadUrl("javascript:SCvpaidInstance.updateAdRemainingTime();");
					}
				});
			}

			public void onAdRemainingTimeChange() {
				view.post(new Runnable() {
					public void run() {
						view.loadUrl("javascript:SCvpaidInstance.updateAdRemainingTime();");
					}
				});
			}

			public void onAdImpression() {
				model.getCurrentAd().callTracker("impression");
			}

			// The click is always tracked, but the browser opens only when playerHandles is true.
			public void onAdClickThru(final String url,
					final String nonLiniearAdSlot, final boolean playerHandles) {
				model.getCurrentAd().callTracker("click");

				if (playerHandles) {
					view.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							OISmodel.getContext().startActivity(intent);
						}
					});
				}
			}

			public void onAdInteraction(String data) {
				// Data looks like ACTION?query. The action is the text before the first '?', and
				// the query is put on a placeholder host so that Uri.parse can read its
				// parameters.
				if (data.indexOf("MRAID_") >= 0) {
					String action = data.substring(0, data.indexOf("?"));
					data = data.substring(data.indexOf("?") + 1);
					data = "http://mraid.to/?" + data;

					Uri uri = Uri.parse(data);
					String url = uri.getQueryParameter("url");
					String description = uri.getQueryParameter("description");
					String location = uri.getQueryParameter("location");
					String summary = uri.getQueryParameter("summary");
					String start = uri.getQueryParameter("start");
					String end = uri.getQueryParameter("end");
					String status = uri.getQueryParameter("status");

					Locale locale = Locale.getDefault();
					SimpleDateFormat formatSD = null;
					SimpleDateFormat formatED = null;
					Date dateStart = new Date();
					Date dateEnd = new Date();
					String startDate = "";
					String endDate = "";

					try {
						formatSD = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ",
								locale);
						formatED = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mmZ", locale);

						if (start != null) {
							// The last colon, in the zone offset, is dropped to suit the Z
							// pattern. For example, an offset of +02:00 becomes +0200, and the
							// text before it is kept.
							int last = start.lastIndexOf(":");
							startDate = start.substring(0, last)
									+ start.substring(last + 1, last + 3);

							dateStart = formatSD.parse(startDate);
						}

						if (end != null) {
							int last = end.lastIndexOf(":");
							endDate = end.substring(0, last)
									+ end.substring(last + 1, last + 3);

							dateEnd = formatED.parse(endDate);
						}

					} catch (ParseException e) {
						OISlog.e(e.getLocalizedMessage());
					}

					if (action.equals("MRAID_STORE_PICTURE")) {
						// The picture at url is downloaded by OISdownload, and progress is shown
						// in a horizontal dialog scaled from 0 to 100.
						ProgressDialog mProgressDialog = new ProgressDialog(
								OISmodel.getContext());
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.setMax(100);
						mProgressDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

						final OISdownload downloadTask = new OISdownload(
								mProgressDialog);
						downloadTask.execute(url);
					} else if (action.equals("MRAID_CALENDAR")) {
						// This opens the calendar editor with whichever event fields the ad
						// supplied.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");

						if (summary != null) {
							intent.putExtra("title", summary);
						}

						if (description != null) {
							intent.putExtra("description", description);
						}

						if (location != null) {
							intent.putExtra("eventLocation", location);
						}

						if (startDate != null) {
							intent.putExtra("beginTime", dateStart.getTime());
						}

						if (endDate != null) {
							intent.putExtra("endTime", dateEnd.getTime());
						}

						// tentative is sent as eventStatus 0 and confirmed as 1; any other status
						// is left out.
						if (status != null && status.equals("tentative")) {
							intent.putExtra("eventStatus", 0);
						}

						if (status != null && status.equals("confirmed")) {
							intent.putExtra("eventStatus", 1);
						}

						// The model's context may not be an activity, so the new task flag is
						// needed.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						OISmodel.getContext().startActivity(intent);
					} else if (action.equals("MRAID_PLAY_VIDEO")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						OISmodel.getContext().startActivity(intent);
					}
				}
			}

			/**
			 * notify listener that the user is making video start event. Some
			 * adtypes use different nomenclature
			 */
			public void onAdVideoStart() {
				model.getCurrentAd().callTracker("start");
			}

			/**
			 * Video progress event for the first quartile.
			 */
			public void onAdVideoFirstQuartile() {
				model.getCurrentAd().callTracker("firstQuartile");
			}

			/**
			 * Video progress event for the Midpoint.
			 */
			public void onAdVideoMidpoint() {
				model.getCurrentAd().callTracker("midpoint");
			}

			/**
			 * Video progress event for the Third Quartile.
			 */
			public void onAdVideoThirdQuartile() {
				model.getCurrentAd().callTracker("thirdQuartile");
			}

			/**
			 * Video progress event for completion.
			 */
			public void onAdVideoComplete() {
				model.getCurrentAd().callTracker("complete");
			}

			/**
			 * Tracks the user accepting the ad invitation.
			 */
			public void onAdUserAcceptInvitation() {
				model.getCurrentAd().callTracker("acceptInvitation");
			}

			/**
			 * Tracks the user minimizing the ad.
			 */
			public void onAdUserMinimize() {
				model.getCurrentAd().callTracker("collapse");
			}

			/**
			 * Tracks the user closing the ad.
			 */
			public void onAdUserClose() {
				model.getCurrentAd().callTracker("close");
			}

			/**
			 * Tracks the ad being paused.
			 */
			public void onAdPaused() {
				model.getCurrentAd().callTracker("pause");
			}

			/**
			 * Tracks the ad resuming playback.
			 */
			public void onAdPlaying() {
				model.getCurrentAd().callTracker("resume");
			}

			/**
			 * Logs and tracks an ad error, then ends the ad.
			 */
			public void onAdError(String message) {
				OISlog.e("VPAID onAdError " + message);
				model.getCurrentAd().callTracker("error");
				endAd();
			}

			/**
			 * Logs a message sent by the ad script.
			 */
			public void onAdLog(String message) {
				OISlog.d("VPAID onAdLog " + message);
			}

			/**
			 * Ad volume changes are not handled.
			 */
			public void onAdVolumeChange() {

			}

			/**
			 * This groups methods are used to communicate various states and
			 * information between the webview and the actor interface
			 */
			public void updateAdLinear(boolean value) {
				adLinear = value;
			}

			public void updateAdWidth(int value) {
				adWidth = value;
			}

			public void updateAdHeight(int value) {
				adHeight = value;
			}

			public void updateAdExpanded(boolean value) {
				adExpanded = value;

				// Only MRAID ads change layout. Expanding gives the view a white background and
				// calls placeTo with 5000, 5000 and true. Collapsing restores a transparent
				// background and the model's ad view width and height with false.
				if (model.getCurrentAd().getAdType().equals("mraid")) {
					if (adExpanded) {
						view.post(new Runnable() {
							public void run() {
								if (model.getVpaidView() != null) {
									model.getVpaidView().setBackgroundColor(
											Color.WHITE);
									model.getVpaidView().placeTo(5000, 5000, 0,
											0, true);
								}
							}
						});
					} else {
						view.post(new Runnable() {
							public void run() {
								if (model.getVpaidView() != null) {
									model.getVpaidView().setBackgroundColor(
											Color.TRANSPARENT);
									model.getVpaidView().placeTo(
											model.getAdViewWidth(),
											model.getAdViewHeight(), 0, 0, false);
								}
							}
						});
					}
				}
			}

			public void updateAdSkippableState(boolean value) {
				adSkippableState = value;
			}

			// Progress is sent only when both values are positive; for example, a duration of 30
			// with 12 remaining sends updateProgress(30, 18, 100).
			public void updateAdRemainingTime(final int remainingTime) {
				adRemainingTime = remainingTime;

				// Copied into finals so the posted runnable uses the values from this call.
				final int remaining = adRemainingTime;
				final int duration = adDuration;

				if (duration > 0 && remaining > 0
						&& model.getResponseListener() != null) {
					view.post(new Runnable() {
						public void run() {
							model.getResponseListener().updateProgress(
									duration, duration - remaining, 100);
						}
					});
				}
			}

			public void updateAdDuration(int value) {
				adDuration = value;
			}

			// Asks the host app, if it has a response listener, to resume its own content.
			public void setContentVidPlay() {
				if (model.getResponseListener() != null) {
					view.post(new Runnable() {
						public void run() {
							model.getResponseListener().pauseContent(false);
						}
					});
				}
			}

			// Asks the host app, if it has a response listener, to pause its own content.
			public void setContentVidPause() {
				if (model.getResponseListener() != null) {
					view.post(new Runnable() {
						public void run() {
							model.getResponseListener().pauseContent(true);
						}
					});
				}
			}
		});
	}

	/**
	 * Both steps are posted to the same view queue, so the view is destroyed before the current ad
	 * is reset to its slot.
	 */
	private void endAd() {
		destroyView();

		view.post(new Runnable() {
			public void run() {
				model.setCurrentAd(model.getCurrentAdSlot());
			}
		});
	}

	/**
	 * Destroys the VPAID View
	 */
	public void destroyView() {
		// Posted so that hiding and destroying happen on the view's thread; nothing happens if the
		// model has no VPAID view.
		view.post(new Runnable() {
			public void run() {
				if (model.getVpaidView() != null) {
					model.getVpaidView().setVisibility(View.GONE);
					model.getVpaidView().destroy();
				}
			}
		});
	}
}
