/*
 * The source is parsed by jsoup as a body fragment and walked depth first: head appends text and
 * pushes the current length for each element, and tail pops that length and spans what was
 * appended since. Block tags call breakBefore both on entering and on leaving, so their content is
 * set apart from its neighbours. One instance fills one builder, so a second convert would append
 * the text again.
 */
package com.lormelor.fanpage.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

import java.util.ArrayDeque;

/**
 * Turns HTML into styled text as android.text.Html does: paragraphs, divs and headings are set
 * apart by a blank line, br and li break the line, white space collapses; b/strong, i/em/cite/dfn,
 * u, h1-h6 and a with href get their spans. Other tags keep only their text.
 */
public class HtmlToSpannedConverter implements NodeVisitor {

	/**
	 * Indexed by the heading digit minus one: h1 gets 1.5 times the text size, h6 the normal size.
	 */
	private static final float[] HEADING_SIZES = { 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f };

	private final String mSource;
	private final SpannableStringBuilder mText = new SpannableStringBuilder();
	/**
	 * Start offsets of the open elements; the depth-first walk pairs each pop in tail with its own
	 * push in head.
	 */
	private final ArrayDeque<Integer> mStarts = new ArrayDeque<Integer>();

	public HtmlToSpannedConverter(String source) {
		mSource = source;
	}

	public Spanned convert() {
		// The body element is visited at depth 0 and skipped, so only its content is converted.
		NodeTraversor.traverse(this, Jsoup.parseBodyFragment(mSource).body());
		return mText;
	}

	@Override
	public void head(Node node, int depth) {
		if (node instanceof TextNode) {
			appendText(((TextNode) node).getWholeText());
		} else if (node instanceof Element && depth > 0) {
			String tag = ((Element) node).normalName();
			// br breaks the line on entry; its start is still pushed, and its empty range then
			// gets no span.
			if (tag.equals("br")) {
				mText.append('\n');
			} else {
				breakBefore(tag);
			}
			mStarts.push(mText.length());
		}
	}

	@Override
	public void tail(Node node, int depth) {
		if (!(node instanceof Element) || depth == 0) {
			return;
		}
		Element element = (Element) node;
		String tag = element.normalName();
		// Example: for <b>hi</b> after "a ", start is 2 and the text ends at 4, so the span covers
		// "hi".
		int start = mStarts.pop();
		if (tag.equals("b") || tag.equals("strong")) {
			setSpan(new StyleSpan(Typeface.BOLD), start);
		} else if (tag.equals("i") || tag.equals("em") || tag.equals("cite") || tag.equals("dfn")) {
			setSpan(new StyleSpan(Typeface.ITALIC), start);
		} else if (tag.equals("u")) {
			setSpan(new UnderlineSpan(), start);
		} else if (tag.equals("a") && element.hasAttr("href")) {
			setSpan(new ImprovedURLSpan(attributesOf(element)), start);
		} else if (isHeading(tag)) {
			setSpan(new StyleSpan(Typeface.BOLD), start);
			// For h3, charAt(1) - '1' is 2, giving 1.3; isHeading has already limited the digit to
			// 1-6, so the index is in range.
			setSpan(new RelativeSizeSpan(HEADING_SIZES[tag.charAt(1) - '1']), start);
		}
		breakBefore(tag);
	}

	private void breakBefore(String tag) {
		if (tag.equals("li")) {
			// No break at the very start of the text or after an existing one, so nested or
			// consecutive items leave no empty lines.
			if (mText.length() > 0 && mText.charAt(mText.length() - 1) != '\n') {
				mText.append('\n');
			}
		} else if (tag.equals("p") || tag.equals("div") || isHeading(tag)) {
			paragraph();
		}
	}

	private static boolean isHeading(String tag) {
		return tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6';
	}

	/**
	 * Ends the text so far with a blank line, adding only the line breaks that are missing.
	 */
	private void paragraph() {
		int len = mText.length();
		// Text ending in one line break gets a second; text ending in two gets none; empty text
		// stays empty, so a leading block adds no blank line.
		if (len >= 1 && mText.charAt(len - 1) == '\n') {
			if (len >= 2 && mText.charAt(len - 2) == '\n') {
				return;
			}
			mText.append('\n');
		} else if (len != 0) {
			mText.append("\n\n");
		}
	}

	/**
	 * Any run of spaces, tabs and line breaks becomes one space, dropped at the start of a line.
	 */
	private void appendText(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
				// The previous character comes from this chunk first, else from the text already
				// built; at the very start it counts as a line start.
				char previous;
				if (sb.length() > 0) {
					previous = sb.charAt(sb.length() - 1);
				} else if (mText.length() > 0) {
					previous = mText.charAt(mText.length() - 1);
				} else {
					previous = '\n';
				}
				if (previous != ' ' && previous != '\n') {
					sb.append(' ');
				}
			} else {
				sb.append(c);
			}
		}
		mText.append(sb);
	}

	private void setSpan(Object span, int start) {
		if (start < mText.length()) {
			mText.setSpan(span, start, mText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static Attributes attributesOf(Element element) {
		AttributesImpl attributes = new AttributesImpl();
		for (Attribute attribute : element.attributes()) {
			// The empty namespace lets getValue("", name) find each attribute, as ImprovedURLSpan
			// does for href.
			attributes.addAttribute("", attribute.getKey(), attribute.getKey(), "CDATA", attribute.getValue());
		}
		return attributes;
	}

	/**
	 * Link span that keeps the attributes of its a tag (such as data-origin and data-id), so the
	 * app can open the linked content itself.
	 */
	public static class ImprovedURLSpan extends URLSpan {

		private final Attributes mAttributes;

		public ImprovedURLSpan(Attributes attributes) {
			super(attributes.getValue("", "href"));
			mAttributes = attributes;
		}

		public Attributes getAttributes() {
			return mAttributes;
		}
	}
}
