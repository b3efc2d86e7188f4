/*
 * Carries the query string passed to its constructor, stored exactly as given.
 */
package com.lormelor.fanpage.ui.event;

public class PerformSearchEvent {
    
	public String query;

	public PerformSearchEvent(String query) {
		this.query = query;
	}
}
