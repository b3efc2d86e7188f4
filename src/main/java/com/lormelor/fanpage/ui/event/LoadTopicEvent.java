/*
 * Holds a type string and an id string, both set once by the constructor.
 */
package com.lormelor.fanpage.ui.event;

public class LoadTopicEvent {
    
	public String type;
	public String id;


	public LoadTopicEvent(String type, String id) {
		super();
		this.type = type;
		this.id = id;
	}
}
