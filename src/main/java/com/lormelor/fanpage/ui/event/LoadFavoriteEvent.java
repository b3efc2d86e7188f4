package com.lormelor.fanpage.ui.event;

/**
 * Intent for favorite page.
 */
public class LoadFavoriteEvent {
}
