/*
 * Runs FuzzyDateFormatter with its upload messages on dates a set number of seconds before now,
 * and checks the exact Italian text, including for a date 30 seconds in the future.
 */
package com.lormelor.youmedia.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuzzyDateFormatterTest {

	/**
	 * A negative secondsAgo gives a date in the future.
	 */
	private static String upload(long secondsAgo) {
		return FuzzyDateFormatter.factory(FuzzyDateFormatter.uploadFuzzyDateMessages)
				.format(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
	}

	@Test
	public void picksTheLargestUnitThatFits() {
		assertEquals("circa un minuto fa", upload(119));
		assertEquals("2 ore fa", upload(7200));
		assertEquals("59 minuti fa", upload(3599));
	}

	@Test
	public void futureDatesReadAsJustNow() {
		assertEquals("caricato ora", upload(-30));
	}
}
