/*
 * Empty event type with no fields, so only its class identifies it.
 */
package com.lormelor.fanpage.ui.event;

public class LoadRecommendedEvent {
}
