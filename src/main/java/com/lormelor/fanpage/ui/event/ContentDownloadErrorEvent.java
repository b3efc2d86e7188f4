/*
 * Empty event type with no fields or constructor, so its class is its whole content.
 */
package com.lormelor.fanpage.ui.event;

public class ContentDownloadErrorEvent {
}
