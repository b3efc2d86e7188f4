/*
 * Pins UIUtils' URL, channel and date helpers with fixed inputs. It covers which hosts count as
 * the site or its live and recipe subdomains, and which site URLs are articles. It also covers
 * which channel names are video recipes and how two date formats with numeric offsets are read.
 */
package com.lormelor.fanpage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

	@Test
	public void siteLinksAreToldApartBySubdomain() {
		assertTrue(UIUtils.isFanpageLink("http://www.newsportal.example/politica/articolo-1/"));
		assertTrue(UIUtils.isFanpageLink("https://newsportal.example"));
		// Containing the site's domain is not enough; a host that merely starts with it is
		// rejected.
		assertFalse(UIUtils.isFanpageLink("http://www.newsportal.example.other.com/a/"));
		assertFalse(UIUtils.isFanpageLink("http://www.other.example/a/"));
		// A null link gives false rather than an exception.
		assertFalse(UIUtils.isFanpageLink(null));

		assertTrue(UIUtils.isFanpageLiveLink("http://live.newsportal.example/diretta/1"));
		// A live or cucina path on the main host does not count; only the matching subdomain does.
		assertFalse(UIUtils.isFanpageLiveLink("http://www.newsportal.example/live/"));
		assertTrue(UIUtils.isCucinaLink("http://cucina.newsportal.example/ricetta/"));
		assertFalse(UIUtils.isCucinaLink("http://www.newsportal.example/cucina/"));
	}

	@Test
	public void articleLinksArePagesOfTheSiteOtherThanVideoAndLive() {
		assertTrue(UIUtils.isArticleLink("http://www.newsportal.example/politica/articolo-1/"));
		// A query string does not stop a page from being an article.
		assertTrue(UIUtils.isArticleLink("http://cucina.newsportal.example/ricetta/?ref=home"));
		// The bare home page, the video and live subdomains and other sites are not articles.
		assertFalse(UIUtils.isArticleLink("http://www.newsportal.example/"));
		assertFalse(UIUtils.isArticleLink("http://youmedia.newsportal.example/video/abc"));
		assertFalse(UIUtils.isArticleLink("http://live.newsportal.example/diretta/1"));
		assertFalse(UIUtils.isArticleLink("http://www.other.example/articolo/"));
	}

	@Test
	public void videoRecipesComeFromTheRecipeChannels() {
		assertTrue(UIUtils.isVideoRecipe("Cose Buone"));
		assertTrue(UIUtils.isVideoRecipe("cookist"));
		assertFalse(UIUtils.isVideoRecipe("Redazione"));
	}

	@Test
	public void isoAndFacebookDatesKeepTheirOffset() throws ParseException {
		long expected = Instant.parse("2016-03-12T13:05:00Z").toEpochMilli();
		// 14:05 at +0100 and 13:05 at +0000 both name 13:05 UTC, so the offset is applied, not
		// dropped.
		assertEquals(expected, UIUtils.isoDateToDate("2016-03-12T14:05:00+0100").getTime());
		assertEquals(expected, UIUtils.facebookDateToDate("2016-03-12T13:05:00+0000").getTime());
	}

	@Test(expected = ParseException.class)
	public void otherDateShapesThrowParseException() throws ParseException {
		// A slash-separated date with no offset is not a shape the parser accepts.
		UIUtils.facebookDateToDate("12/03/2016 13:05");
	}
}
