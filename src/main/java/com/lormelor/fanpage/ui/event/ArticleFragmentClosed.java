/*
 * Empty event type with no fields, so only its class distinguishes it.
 */
package com.lormelor.fanpage.ui.event;

public class ArticleFragmentClosed {
}
