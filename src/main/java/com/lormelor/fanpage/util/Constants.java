/*
 * String keys and integer codes for menu actions, carried between screens through Intent extras.
 * The action codes are distinct values from 1 to 6, so a receiver can switch on them;
 * REQUEST_CODE_MENU is a separate constant.
 */
package com.lormelor.fanpage.util;

public class Constants {
	
	public static final String EXTRA_MENU_ACTION = "EXTRA_MENU_ACTION";
	
	public static final String EXTRA_MENU_ACTION_TOPIC = "EXTRA_MENU_ACTION_TOPIC";
	
	public static final String EXTRA_MENU_ACTION_SEARCH_STRING = "EXTRA_MENU_ACTION_SEARCH_STRING";
	
	public static final String EXTRA_MENU_ACTION_AREA_LOGO = "EXTRA_MENU_ACTION_AREA_LOGO";
	public static final String EXTRA_MENU_ACTION_AREA_URL = "EXTRA_MENU_ACTION_AREA_URL";
	public static final String EXTRA_MENU_ACTION_AREA_INDEX = "EXTRA_MENU_ACTION_AREA_INDEX";
	
	public static final int EXTRA_MENU_ACTION_SEARCH_CODE = 1;
	public static final int EXTRA_MENU_ACTION_ACCOUNT_CODE = 2;
	public static final int EXTRA_MENU_ACTION_TOPIC_CODE = 3;
	public static final int EXTRA_MENU_ACTION_NOTIFICATION_CODE = 4;
	public static final int EXTRA_MENU_ACTION_AREA_CODE = 5;
	public static final int EXTRA_MENU_ACTION_DEFAULT_HOME_CODE = 6;
	
	public static final int REQUEST_CODE_MENU = 500;

}
