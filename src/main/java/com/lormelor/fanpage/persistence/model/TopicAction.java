/*
 * Realm model for a queued follow or unfollow of a topic that SynchFollowService sends out. The id
 * goes to the follow call and followed holds the wanted state. retry counts failed attempts; the
 * entry is deleted on success or once the retry limit is reached.
 */
package com.lormelor.fanpage.persistence.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class TopicAction extends RealmObject {

    @PrimaryKey
    @Required
    private String id;

    private String url;
    private boolean followed;
    /**
     * Raised by one after each failed synch and compared with SynchFollowService.MAX_RETRY.
     */
    private int retry;
    private String label;
    private boolean redazionale;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isRedazionale() {
        return redazionale;
    }

    public void setRedazionale(boolean redazionale) {
        this.redazionale = redazionale;
    }
}
