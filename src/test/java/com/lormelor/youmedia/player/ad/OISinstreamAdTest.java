/*
 * Tests that the instream ad player follows VAST wrappers to inline ads, plays their media in a
 * VideoView inside the holder layout, fires impressions and reports an ad that cannot be fetched.
 * Before each test, a local HTTP server starts and serves VAST documents whose URLs are built from
 * its own base address. It records every requested path in hits. Each test waits with idleUntil
 * for network work and the main looper to finish. It then calls the shadow VideoView's prepared or
 * completion listener by hand to move playback on, and the server is stopped after each test.
 */
package com.lormelor.youmedia.player.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OISinstreamAdTest {

	private HttpServer server;
	/**
	 * The server's handler thread adds to this list while the test thread reads it, so it needs a
	 * thread-safe list.
	 */
	private final List<String> hits = new CopyOnWriteArrayList<>();

	/**
	 * Valid only after startServer, because the port is the one the operating system picked for
	 * the server.
	 */
	private String base() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the operating system choose a free port, and backlog 0 asks for the system
		// default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.add(path);
			String body = "";
			// the second wrapper points at an ad the server does not have
			if (path.equals("/wrapper.xml") || path.equals("/wrapper-to-missing.xml")) {
				// /wrapper.xml points to /inline.xml and /wrapper-to-missing.xml points to
				// /missing.xml, and both carry the impression /imp/wrapper.
				body = "<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><AdSystem>w</AdSystem>"
						+ "<VASTAdTagURI><![CDATA[" + base() + (path.equals("/wrapper.xml") ? "/inline.xml" : "/missing.xml") + "]]></VASTAdTagURI>"
						+ "<Impression><![CDATA[" + base() + "/imp/wrapper]]></Impression>"
						+ "<Creatives/></Wrapper></Ad></VAST>";
			} else if (path.startsWith("/inline")) {
				// inline.xml, inline2.xml: each with its own impression and media file
				String n = path.substring("/inline".length(), path.length() - ".xml".length());
				// The suffix n names the resources: for "/inline2.xml", n is "2", giving
				// /imp/inline2 and /ad2.mp4, while "/inline.xml" gives n "" and so /imp/inline and
				// /ad.mp4.
				body = "<VAST version=\"2.0\"><Ad id=\"i\"><InLine><AdSystem>i</AdSystem><AdTitle>t</AdTitle>"
						+ "<Impression><![CDATA[" + base() + "/imp/inline" + n + "]]></Impression>"
						+ "<Creatives><Creative><Linear><Duration>00:00:10</Duration>"
						+ "<VideoClicks><ClickThrough><![CDATA[" + base() + "/landing]]></ClickThrough></VideoClicks>"
						+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"500\" width=\"640\" height=\"360\">"
						+ "<![CDATA[" + base() + "/ad" + n + ".mp4]]></MediaFile></MediaFiles>"
						+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			// A length of -1 sends no body. /missing.xml gets 404, and any other unknown path,
			// such as an impression or /landing, gets 200 with an empty body.
			exchange.sendResponseHeaders(path.equals("/missing.xml") ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** The linear ad view the SDK put in the holder. */
	private static VideoView adView(RelativeLayout holder) {
		VideoView adView = null;
		for (int i = 0; i < holder.getChildCount(); i++) {
			// Keeps the last VideoView found, and the result is null if the holder has none.
			if (holder.getChildAt(i) instanceof VideoView) adView = (VideoView) holder.getChildAt(i);
		}
		return adView;
	}

	/** Lets the main looper and the network run until done holds, at most five seconds. */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The limit is 100 rounds of 50 ms, about five seconds. On timeout it returns without
		// error, so the assertion that follows reports the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void followsTheWrapperToTheInlineAd() throws Exception {
		RelativeLayout holder = new RelativeLayout(RuntimeEnvironment.getApplication());
		OISinstreamAd ad = new OISinstreamAd(RuntimeEnvironment.getApplication(), holder);
		ad.addPreroll(base() + "/wrapper.xml");
		ad.onBeforeContent();

		VideoView adView = adView(holder);
		idleUntil(() -> shadowOf(adView).getVideoPath() != null);
		// The wrapper led to the inline ad, whose media file the linear ad view now plays.
		assertEquals(base() + "/ad.mp4", shadowOf(adView).getVideoPath());

		// Once the media is prepared, the impressions of both the wrapper and the inline ad fire.
		shadowOf(adView).getOnPreparedListener().onPrepared(null);
		// Impression requests arrive on the server thread, so the test polls hits rather than
		// checking once.
		idleUntil(() -> hits.contains("/imp/wrapper") && hits.contains("/imp/inline"));
		assertTrue(hits.toString(), hits.contains("/imp/wrapper") && hits.contains("/imp/inline"));
	}

	/** Each ad of a slot is played as its own: the second preroll fires its impression too. */
	@Test
	public void secondAdOfTheSlotFiresItsImpression() throws Exception {
		RelativeLayout holder = new RelativeLayout(RuntimeEnvironment.getApplication());
		OISinstreamAd ad = new OISinstreamAd(RuntimeEnvironment.getApplication(), holder);
		ad.addPreroll(base() + "/inline.xml");
		ad.addPreroll(base() + "/inline2.xml");
		ad.onBeforeContent();

		VideoView adView = adView(holder);
		idleUntil(() -> (base() + "/ad.mp4").equals(shadowOf(adView).getVideoPath()));
		shadowOf(adView).getOnPreparedListener().onPrepared(null);
		// Completing the first ad is what moves the slot on to the second preroll, whose media
		// path the next wait checks for.
		shadowOf(adView).getOnCompletionListener().onCompletion(null);
		idleUntil(() -> (base() + "/ad2.mp4").equals(shadowOf(adView).getVideoPath()));
		shadowOf(adView).getOnPreparedListener().onPrepared(null);
		idleUntil(() -> hits.contains("/imp/inline2"));
		assertTrue(hits.toString(), hits.contains("/imp/inline") && hits.contains("/imp/inline2"));
	}

	@Test
	public void wrapperWhoseAdCannotBeFetchedReportsTheFailure() throws Exception {
		AtomicBoolean failed = new AtomicBoolean();
		// A dynamic proxy implements AdListener without naming its other methods and records only
		// a didFailLoad call. It returns false for boolean results, 0 for int results and null
		// otherwise.
		AdManager.AdListener listener = (AdManager.AdListener) Proxy.newProxyInstance(AdManager.AdListener.class.getClassLoader(),
				new Class<?>[] {AdManager.AdListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("didFailLoad")) failed.set(true);
					return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
				});
		OISinstreamAd ad = new OISinstreamAd(RuntimeEnvironment.getApplication(), new RelativeLayout(RuntimeEnvironment.getApplication()));
		ad.setResponseListener(listener);
		ad.addPreroll(base() + "/wrapper-to-missing.xml");
		ad.onBeforeContent();

		// Waits up to five seconds for the wrapper's failed fetch to reach the listener.
		idleUntil(() -> failed.get());
		// the player is told, so it can go on to the content
		assertTrue(hits.toString(), hits.contains("/missing.xml") && failed.get());
	}
}
