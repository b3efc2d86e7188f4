/*
 * Carries one withoutBackStack flag. The only constructor always overwrites the field's false
 * initializer.
 */
package com.lormelor.fanpage.ui.event;

public class LoadDefaultHomeEvent {
	
	public boolean withoutBackStack = false;
	
	public LoadDefaultHomeEvent(boolean withoutBackStack) {
		this.withoutBackStack = withoutBackStack;
	}

}
