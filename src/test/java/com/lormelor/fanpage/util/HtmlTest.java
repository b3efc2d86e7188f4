/*
 * Checks the app's own Html.fromHtml for paragraph and line-break spacing and for bold and italic
 * style spans. It also checks link spans that keep their tag's attributes, so
 * RichTextUtils.replaceAll can turn them into plain URLSpans. spanned reads back the text a span
 * covers.
 */
package com.lormelor.fanpage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;

@RunWith(RobolectricTestRunner.class)
public class HtmlTest {

	private static String spanned(Spanned text, Object span) {
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void paragraphsAreSetApartAndWhiteSpaceCollapses() {
		Spanned text = Html.fromHtml("<p>Prima\n   riga</p><p>Seconda<br>riga</p>");
		// Whitespace runs, newline included, become one space; each closing paragraph adds two
		// newlines and br adds one.
		assertEquals("Prima riga\n\nSeconda\nriga\n\n", text.toString());
	}

	@Test
	public void boldAndItalicGetStyleSpans() {
		Spanned text = Html.fromHtml("<p>Un <strong>testo</strong> con <em>stile</em></p>");
		StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
		assertEquals(2, spans.length);
		// getSpans gives no order to rely on, so each span is identified by its style.
		for (StyleSpan span : spans) {
			if (span.getStyle() == Typeface.BOLD) {
				assertEquals("testo", spanned(text, span));
			} else {
				assertEquals(Typeface.ITALIC, span.getStyle());
				assertEquals("stile", spanned(text, span));
			}
		}
	}

	@Test
	public void linksKeepUrlAndAttributesThroughTheSpanConversion() {
		Spanned text = Html.fromHtml("<p>Leggi <a href=\"http://www.newsportal.example/a/\" data-origin=\"content\""
				+ " data-id=\"42\">qui</a> e <a name=\"x\">non qui</a></p>");
		HtmlToSpannedConverter.ImprovedURLSpan[] links = text.getSpans(0, text.length(),
				HtmlToSpannedConverter.ImprovedURLSpan.class);
		// The anchor with only a name attribute gets no link span.
		assertEquals(1, links.length);
		assertEquals("http://www.newsportal.example/a/", links[0].getURL());
		assertEquals("qui", spanned(text, links[0]));

		Spannable converted = RichTextUtils.replaceAll(text, HtmlToSpannedConverter.ImprovedURLSpan.class,
				new RichTextUtils.SpanConverter<HtmlToSpannedConverter.ImprovedURLSpan, URLSpan>() {
					@Override
					public URLSpan convert(HtmlToSpannedConverter.ImprovedURLSpan span) {
						Attributes attributes = span.getAttributes();
						// Built from the anchor's data attributes: origin "content" and id "42"
						// give "content/42".
						return new URLSpan(attributes.getValue("", "data-origin") + "/" + attributes.getValue("", "data-id"));
					}
				});
		URLSpan[] spans = converted.getSpans(0, converted.length(), URLSpan.class);
		assertEquals(1, spans.length);
		// The converted span, not the original ImprovedURLSpan, now sits on the text, still over
		// "qui".
		assertTrue(!(spans[0] instanceof HtmlToSpannedConverter.ImprovedURLSpan));
		assertEquals("content/42", spans[0].getURL());
		assertEquals("qui", spanned(converted, spans[0]));
	}
}
