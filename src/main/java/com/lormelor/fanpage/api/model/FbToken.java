/*
 * Plain holder for a single token string, with no behavior.
 */
package com.lormelor.fanpage.api.model;

public class FbToken {
    public String token;
}
