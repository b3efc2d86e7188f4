/*
 * Holds four public strings (view, category, action and label), all set once by the constructor
 * and still mutable afterwards.
 */
package com.lormelor.fanpage.ui.event;

public class AnalyticsEvent {
    
	public String view;
	public String category;
	public String action;
	public String label;


	public AnalyticsEvent(String view, String category, String action,
			String label) {
		super();
		this.view = view;
		this.category = category;
		this.action = action;
		this.label = label;
	}

}
