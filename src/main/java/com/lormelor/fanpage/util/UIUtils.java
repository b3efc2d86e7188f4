/*
 * Stateless static helpers used across the screens; only the compiled patterns are shared, and
 * they never change. Navigation always targets the main activity's content container, web view
 * pausing walks the whole view tree, every link test goes through one site pattern whose subdomain
 * and path groups decide the kind of link, and bitmap work either blurs a scaled copy in place of
 * the source or renders a downloaded SVG on a worker thread. View and fragment calls belong on the
 * main thread, as the platform requires.
 */
package com.lormelor.fanpage.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caverock.androidsvg.SVG;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UIUtils {

	/** A link of the site: group 1 is its subdomain, null for the bare domain. */
	private static final Pattern SITE_LINK = Pattern.compile(
			"^https?://(?:([a-z0-9-]+)\\.)?newsportal\\.example(?::\\d+)?(/[^?#]*)?(?:[?#].*)?$",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Any run of digits, x, digits in a url; getThumbUrl replaces only the last one.
	 */
	private static final Pattern SIZE = Pattern.compile("\\d+x\\d+");
	/**
	 * Length in pixels of the longer side of a rendered SVG icon.
	 */
	private static final float SVG_SIZE = 128f;

	private UIUtils() {
	}

	/* Fragments: every screen goes in the main activity's content canvas. */

	public static void loadFragment(FragmentManager fm, Fragment fragment) {
		loadFragment(fm, fragment, true);
	}

	/**
	 * Shows the fragment in place of the current screen; with addToBackStack, back returns to it.
	 */
	public static void loadFragment(FragmentManager fm, Fragment fragment, boolean addToBackStack) {
		// replace removes every fragment in the content container, so only the new screen stays
		// there.
		FragmentTransaction transaction = fm.beginTransaction().replace(R.id.canvas_content, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		// commit throws IllegalStateException once the host has saved its state, so navigation
		// must happen while the screen is active.
		transaction.commit();
	}

	public static void loadFragmentWithoutBackStack(FragmentManager fm, Fragment fragment) {
		loadFragment(fm, fragment, false);
	}

	/**
	 * The fragment takes the back stack entry of the current screen, so back skips that screen.
	 */
	public static void replaceFragment(FragmentManager fm, Fragment fragment) {
		// The pop and the new transaction are queued in this order, so the pop runs first.
		// Example: stack A, B replaced with C gives A, C.
		fm.popBackStack();
		loadFragment(fm, fragment);
	}

	public static void popBackStack(FragmentManager fm, String name, boolean inclusive) {
		// With inclusive the entry of that name is popped too; otherwise only the entries above it
		// go.
		fm.popBackStack(name, inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
	}

	/* Web views (ads and embeds): paused with their timers while their screen is away. */

	public static void pauseWebView(ViewGroup container) {
		setWebViewsPaused(container, true);
	}

	public static void pauseWebView(Activity activity) {
		if (activity != null) {
			setWebViewsPaused(activity.getWindow().getDecorView(), true);
		}
	}

	public static void resumeWebViews(Activity activity) {
		if (activity != null) {
			setWebViewsPaused(activity.getWindow().getDecorView(), false);
		}
	}

	private static void setWebViewsPaused(View view, boolean pause) {
		if (view instanceof WebView) {
			WebView webView = (WebView) view;
			if (pause) {
				webView.onPause();
				// pauseTimers acts on the whole process, so pausing one web view halts JavaScript
				// timers in every web view until resumeTimers.
				webView.pauseTimers();
			} else {
				webView.onResume();
				webView.resumeTimers();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setWebViewsPaused(group.getChildAt(i), pause);
			}
		}
	}

	/**
	 * Image urls carry their size ("...-638x425.jpg"): the thumbnail url has the given size
	 * ("200x133") in its place. A url with no size is returned as it is.
	 */
	public static String getThumbUrl(String imageUrl, String size) {
		if (imageUrl == null) {
			return null;
		}
		int start = -1;
		int end = -1;
		Matcher m = SIZE.matcher(imageUrl);
		// The loop keeps the last match, so in "a/50x50/b-638x425.jpg" only 638x425 is replaced.
		while (m.find()) {
			start = m.start();
			end = m.end();
		}
		return start < 0 ? imageUrl : imageUrl.substring(0, start) + size + imageUrl.substring(end);
	}

	public static float dpToPixels(Context context, float dp) {
		// applyDimension multiplies by the screen density: 10 dp at density 2.0 gives 20.0 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dpToPixels(context, dp);
	}

	/* Dates, shown in Italian. */

	/** "2016-03-12T14:05:00+0100" */
	public static Date isoDateToDate(String date) throws ParseException {
		return com.lormelor.youmedia.util.UIUtils.isoDateToDate(date);
	}

	/** Facebook's created_time, "2016-03-12T13:05:00+0000". */
	public static Date facebookDateToDate(String date) throws ParseException {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; Z takes offsets
		// such as +0000, and any other form throws ParseException.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(date);
	}

	/** "12 marzo 2016" */
	public static String dateToLocalizedDay(Date date) {
		// Locale.ITALY gives Italian month names.
		return new SimpleDateFormat("dd MMMM yyyy", Locale.ITALY).format(date);
	}

	/** "14:05" */
	public static String dateToTime(Date date) {
		return new SimpleDateFormat("HH:mm", Locale.ITALY).format(date);
	}

	/**
	 * The string resource named by the key (e.g. a recipe complexity), or the key itself.
	 */
	public static String translate(Context context, String key) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		// getIdentifier returns 0 when no string has that name, and then the key itself is shown.
		return id == 0 ? key : context.getString(id);
	}

	/* Links */

	public static boolean isFanpageLink(String url) {
		return siteLink(url) != null;
	}

	public static boolean isFanpageLiveLink(String url) {
		Matcher m = siteLink(url);
		// Group 1 is null for the bare domain, which never equals "live".
		return m != null && "live".equalsIgnoreCase(m.group(1));
	}

	public static boolean isCucinaLink(String url) {
		Matcher m = siteLink(url);
		return m != null && "cucina".equalsIgnoreCase(m.group(1));
	}

	/**
	 * A page of the site with a path, other than its video pages (youmedia) and live pages.
	 */
	public static boolean isArticleLink(String url) {
		Matcher m = siteLink(url);
		// A path longer than 1 rules out the bare root "/"; group 2 is null when the url has no
		// path at all.
		return m != null && m.group(2) != null && m.group(2).length() > 1
				&& !"youmedia".equalsIgnoreCase(m.group(1)) && !"live".equalsIgnoreCase(m.group(1));
	}

	/** Videos by the recipes channels open as video recipes. */
	public static boolean isVideoRecipe(String authorLabel) {
		// A null label gives false, since equalsIgnoreCase returns false for null.
		return "cose buone".equalsIgnoreCase(authorLabel) || "cookist".equalsIgnoreCase(authorLabel);
	}

	private static Matcher siteLink(String url) {
		// A null url or one not matching the whole pattern gives null, so callers test only for
		// null before reading groups.
		Matcher m = url == null ? null : SITE_LINK.matcher(url);
		return m != null && m.matches() ? m : null;
	}

	public static void openExternalUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			if (!(context instanceof Activity)) {
				// Starting an activity from a context that is not an activity needs a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			showAlertDialog(context, "Errore", "Impossibile aprire il contenuto");
		}
	}

	/**
	 * Opens a video or gallery page of the video platform in the app, as a new content (the ad
	 * manager may preload its interstitial); other pages open in the browser.
	 */
	public static void openYouMediaLink(Context context, FragmentManager fm, Uri uri, AdvertisingManager advertisingManager) {
		Fragment fragment;
		// Video is tested before gallery, so a path with both segments opens as a video.
		if (uri.getPathSegments().contains("video")) {
			fragment = VideoFragment.newInstance(uri);
		} else if (uri.getPathSegments().contains("gallery")) {
			fragment = GalleryFragment.newInstance(uri);
		} else {
			openExternalUrl(context, uri.toString());
			return;
		}
		if (advertisingManager != null) {
			// Called before the fragment is committed, and only for pages opened in the app.
			advertisingManager.onContentStart();
		}
		loadFragment(fm, fragment);
	}

	public static void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static boolean appInstalledOrNot(PackageManager pm, String packageName) {
		try {
			// Any package info found means installed; only NameNotFoundException means not.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/* Colours and bitmaps */

	/** The colour moved towards white by the factor (0: same colour, 1: white). */
	public static int lighter(int color, float factor) {
		// Example: red 100 with factor 0.5 becomes 100 + 155 × 0.5 = 177.5, truncated to 177;
		// alpha is kept.
		return Color.argb(Color.alpha(color),
				(int) (Color.red(color) + (255 - Color.red(color)) * factor),
				(int) (Color.green(color) + (255 - Color.green(color)) * factor),
				(int) (Color.blue(color) + (255 - Color.blue(color)) * factor));
	}

	/**
	 * A blurred copy of the bitmap scaled by the factor; each pixel becomes the mean of the
	 * pixels within the radius (a box blur, across then down). The source is recycled, as Picasso
	 * wants of a transformation.
	 */
	public static Bitmap fastblur(Bitmap source, float scale, int radius) {
		// Rounded and at least 1, so a tiny scale never asks for an empty bitmap. Example: 640
		// wide at 0.1 gives 64.
		int w = Math.max(1, Math.round(source.getWidth() * scale));
		int h = Math.max(1, Math.round(source.getHeight() * scale));
		// copy gives a mutable ARGB_8888 bitmap, which setPixels needs.
		Bitmap blurred = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		// The caller must not use the source after this call.
		source.recycle();
		int[] pixels = new int[w * h];
		blurred.getPixels(pixels, 0, w, 0, 0, w, h);
		// Two one-dimensional passes, across then down, average a square box with sides of 2 ×
		// radius + 1 pixels.
		pixels = blurPass(pixels, w, h, radius, true);
		pixels = blurPass(pixels, w, h, radius, false);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	private static int[] blurPass(int[] in, int w, int h, int radius, boolean across) {
		int[] out = new int[in.length];
		int length = across ? w : h;
		int lines = across ? h : w;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Near the edges the window is clipped and n counts only the pixels inside.
				// Example: radius 2 at i = 0 averages pixels 0 to 2, so n = 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
					int c = in[across ? line * w + k : k * w + line];
					// The unsigned shift keeps alpha as 0-255; the other channels are masked to
					// the same range.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Integer division truncates each mean, so every channel stays within 0-255 before
				// it is packed back.
				out[across ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}

	/**
	 * Downloads an SVG icon on a worker thread and hands it to the target as a bitmap, from that
	 * thread.
	 */
	public static void loadSvg(final String url, final Target target) {
		// A new thread per call; targets that touch views must post back to the main thread
		// themselves.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						bitmap = renderSvg(SVG.getFromInputStream(connection.getInputStream()));
					} finally {
						// Disconnects even when parsing or rendering throws.
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any failure, network or parse, ends in onBitmapFailed with no drawable.
				if (bitmap != null) {
					target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.NETWORK);
				} else {
					target.onBitmapFailed(null);
				}
			}
		}).start();
	}

	/** Draws the icon SVG_SIZE pixels on its longer side, keeping its proportions. */
	private static Bitmap renderSvg(SVG svg) {
		RectF box = svg.getDocumentViewBox();
		// Without a view box one is made from the document width and height, set only when both
		// are positive, so the drawing can scale.
		if (box == null) {
			box = new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
			if (box.width() > 0 && box.height() > 0)
				svg.setDocumentViewBox(box.left, box.top, box.width(), box.height());
		}
		// Example: a 64 × 32 box gives scale 2 and a 128 × 64 bitmap.
		float scale = SVG_SIZE / Math.max(box.width(), box.height());
		Bitmap bitmap = Bitmap.createBitmap(Math.round(box.width() * scale), Math.round(box.height() * scale), Bitmap.Config.ARGB_8888);
		// The document size is set to the bitmap size, so the view box is scaled to fill the whole
		// bitmap.
		svg.setDocumentWidth(bitmap.getWidth());
		svg.setDocumentHeight(bitmap.getHeight());
		svg.renderToCanvas(new Canvas(bitmap));
		return bitmap;
	}
}
