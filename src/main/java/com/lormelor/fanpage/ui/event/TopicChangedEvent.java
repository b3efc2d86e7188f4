/*
 * Pairs a Topic with an expandedChannelBar flag. Both are public and are set only through the
 * two-argument constructor.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.fanpage.api.model.Topic;

public class TopicChangedEvent {
    
	public Topic topic;
	public boolean expandedChannelBar;

	public TopicChangedEvent(Topic topic, boolean expandedChannelBar) {
		super();
		this.topic = topic;
		this.expandedChannelBar = expandedChannelBar;
	}
}
