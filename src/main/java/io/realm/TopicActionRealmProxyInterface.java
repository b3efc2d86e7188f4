/*
 * Declares one getter and one setter for each of six fields: string id, label and url, booleans
 * redazionale and followed, and int retry.
 */
package io.realm;

public interface TopicActionRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public boolean realmGet$redazionale();
    public void realmSet$redazionale(boolean value);
    public int realmGet$retry();
    public void realmSet$retry(int value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public boolean realmGet$followed();
    public void realmSet$followed(boolean value);
}
