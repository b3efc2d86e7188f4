/*
 * Holds a type string and a Topic, which the constructor takes in that order.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.fanpage.api.model.Topic;

public class TopicFragmentEvent {
    
	public String type;
	public Topic topic;

	public TopicFragmentEvent(String type, Topic topic) {
		super();
		this.type = type;
		this.topic = topic;
	}
}
