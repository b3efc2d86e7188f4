/*
 * Gives the topic of a piece of home content and its parent topic.
 */
package com.lormelor.fanpage.ui;

import com.lormelor.fanpage.api.model.Topic;

public interface HomeContent {
	Topic getTopic();
	Topic getParentTopic();
}
