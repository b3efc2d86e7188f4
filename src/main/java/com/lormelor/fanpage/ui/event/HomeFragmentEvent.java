/*
 * Holds a topic and its parent topic. The constructor takes parent first, then topic, the reverse
 * of field order.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.fanpage.api.model.Topic;

public class HomeFragmentEvent {
    
	public Topic topic;
	public Topic parent;

	public HomeFragmentEvent(Topic parent, Topic topic) {
		this.topic = topic;
		this.parent = parent;
	}
}
