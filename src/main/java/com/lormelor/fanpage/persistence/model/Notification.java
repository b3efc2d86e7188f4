/*
 * Realm model holding a notification's required primary-key id and its required url, matching the
 * class the version 0 migration creates.
 */
package com.lormelor.fanpage.persistence.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Notification extends RealmObject {
    @PrimaryKey
    @Required
    private String id;
    @Required
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
