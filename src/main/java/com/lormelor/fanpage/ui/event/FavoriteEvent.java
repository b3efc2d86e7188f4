/*
 * Built and posted by FavoriteClickListener after a successful favorite request, carrying the raw
 * API response and the content kind.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.fanpage.api.FanpageApiController;

public class FavoriteEvent {
    
	public enum FavoriteType {ARTICLE, VIDEO, GALLERY};

    public FanpageApiController.ApiResponse rawResponse;
    public FavoriteType favoriteType;

}
