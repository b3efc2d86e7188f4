/*
 * Pairs an entity string with a label. Both are public and set by the constructor.
 */
package com.lormelor.fanpage.ui.event;

public class ClickActionEvent {
    
	public String entity;
	public String label;

	public ClickActionEvent(String entity, String label) {
		super();
		this.entity = entity;
		this.label = label;
	}
}
