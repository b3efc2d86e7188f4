/*
 * Span rewriting helper; replaceAll works on a copy, so the original text keeps its spans.
 */
package com.lormelor.fanpage.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

public class RichTextUtils {

	public interface SpanConverter<A, B> {
		B convert(A span);
	}

	/**
	 * Copies the text and puts in place of every span of the source type the span the converter
	 * makes of it, over the same range and with the same flags.
	 */
	public static <A, B> Spannable replaceAll(Spanned original, Class<A> sourceType, SpanConverter<A, B> converter) {
		SpannableString result = new SpannableString(original);
		// getSpans returns an array taken before the loop, so removing and adding spans inside it
		// does not disturb the iteration, and new spans of the same type are not visited again.
		for (A span : result.getSpans(0, result.length(), sourceType)) {
			int start = result.getSpanStart(span);
			int end = result.getSpanEnd(span);
			int flags = result.getSpanFlags(span);
			result.removeSpan(span);
			result.setSpan(converter.convert(span), start, end, flags);
		}
		return result;
	}
}
