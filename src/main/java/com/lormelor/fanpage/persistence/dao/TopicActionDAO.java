/*
 * Builds a map from each stored TopicAction's url to its followed flag. When two entries share a
 * url, the one iterated last wins. A null url becomes the HashMap's null key.
 */
package com.lormelor.fanpage.persistence.dao;

import com.lormelor.fanpage.persistence.model.TopicAction;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicActionDAO extends GenericDAO<TopicAction> {

    public Map<String, Boolean> populateMapWithTopic(Realm realm) {
        Map<String, Boolean> result = new HashMap<>();
        List<TopicAction> topicActions = super.list(TopicAction.class, realm);
        for (TopicAction action : topicActions) {
            result.put(action.getUrl(), action.isFollowed());
        }
        return result;
    }

}
