/*
 * Pairs a view string with a label. Both are public and assigned only by the constructor.
 */
package com.lormelor.fanpage.ui.event;

public class AnalyticsViewEvent {
    
	public String view;
	public String label;

	public AnalyticsViewEvent(String view, String label) {
		super();
		this.view = view;
		this.label = label;
	}
}
