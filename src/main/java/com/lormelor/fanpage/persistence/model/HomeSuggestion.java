/*
 * Realm model for a suggested home value with a date, a suggested flag and a state counter.
 * setHome keeps state as the number of times in a row the same home was set again, ignoring case.
 */
package com.lormelor.fanpage.persistence.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class HomeSuggestion extends RealmObject {
    @PrimaryKey
    @Required
    private String id;

    private long date;

    @Required
    private String home;

    private int state;
    private boolean suggested;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getHome() {
        return home;
    }

    /**
     * Example: with home null, setting "A" gives state 0. Setting "a" then gives 1, "A" gives 2,
     * and "B" resets it to 0. The check must read the old value, so it runs before the assignment.
     */
    public void setHome(String home) {
        if (getHome() != null && getHome().equalsIgnoreCase(home))
            setState(getState() + 1);
        else
            setState(0);

        this.home = home;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSuggested() {
        return suggested;
    }

    public void setSuggested(boolean suggested) {
        this.suggested = suggested;
    }
}
