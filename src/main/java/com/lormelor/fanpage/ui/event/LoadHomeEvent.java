/*
 * Bundles a topic, a second Topic named children, and three flags (fromMenu, subTopic,
 * withoutBackStack), all passed positionally to one constructor. Swapping two adjacent booleans
 * still compiles, so argument order must match.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.fanpage.api.model.Topic;

public class LoadHomeEvent {
    
	public Topic topic;
	public Topic children;
	public boolean fromMenu;
	public boolean subTopic;
	public boolean withoutBackStack;

	public LoadHomeEvent(Topic topic, Topic children, boolean fromMenu, boolean subTopic,
			boolean withoutBackStack) {
		super();
		this.topic = topic;
		this.children = children;
		this.fromMenu = fromMenu;
		this.subTopic = subTopic;
		this.withoutBackStack = withoutBackStack;
	}

}
