/*
 * Holds two follow flags and two blob strings. The single constructor sets all four together, with
 * no defaults, so none is left unset.
 */
package com.lormelor.fanpage.ui.event;

public class FollowActionEvent {
    
	public boolean isFollowing;
    public boolean isFirstFollow;
    public String blobOrigin;
    public String blobId;

    public FollowActionEvent(boolean isFollowing, boolean isFirstFollow,
                             String blobOrigin, String blobId) {
        this.isFollowing = isFollowing;
        this.isFirstFollow = isFirstFollow;
        this.blobOrigin = blobOrigin;
        this.blobId = blobId;
    }
}
