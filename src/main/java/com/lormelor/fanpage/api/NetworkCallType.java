/*
 * Tags each API call so handlers can tell responses apart; GetResponseCallback reports a 400 on
 * AUTH_EXCHANGE as InvalidGCMTokenException, and GENERIC is the default type.
 */
package com.lormelor.fanpage.api;

/**
 * Possible types of network call
 */
public enum NetworkCallType {
    TEST_DEVICE_TOKEN,
    GET_METEO_LOCATIONS,
    GET_METEO,
    GET_TOPIC_CONTENTS,
    POST_SETTINGS,
    GET_ME,
    GET_RESOLVE,
    GET_AUTHOR,
    GET_CATEGORY,
    GET_SEARCH,
    GET_RECOMMENDED,
    GET_FAVORITE,
    SAVE_FAVORITE,
    IS_FAVORITE,
    DELETE_FAVORITE,
    GET_MENU_WIZARD,
    GET_MENU,
    GET_MENU_HOME,
    GET_ACCOUNT,
    GET_ARTICLE,
    GET_LAYOUT,
    GET_CATEGORIES,
    GET_FOLLOWS,
    AUTH_EXCHANGE,
    GENERIC
}
