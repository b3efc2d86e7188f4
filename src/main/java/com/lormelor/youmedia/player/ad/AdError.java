/*
 * Plain holder for ad failure details passed to AdListener.didFailLoad.
 */
package com.lormelor.youmedia.player.ad;

public class AdError {
    public String errorCode;
    public String errorMessage;
    public String adId;
    public String[] adWrapperSystems;
}
