/*
 * Declares getter and setter pairs for five fields: string id, long date, string home, int state
 * and boolean suggested.
 */
package io.realm;

public interface HomeSuggestionRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public long realmGet$date();
    public void realmSet$date(long value);
    public String realmGet$home();
    public void realmSet$home(String value);
    public int realmGet$state();
    public void realmSet$state(int value);
    public boolean realmGet$suggested();
    public void realmSet$suggested(boolean value);
}
