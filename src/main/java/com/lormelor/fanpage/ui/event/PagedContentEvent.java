/*
 * Wraps a single open flag supplied to the constructor. There is no no-argument constructor.
 */
package com.lormelor.fanpage.ui.event;

public class PagedContentEvent {
    
	public boolean open;

	public PagedContentEvent(boolean open) {
		super();
		this.open = open;
	}
}
