package com.lormelor.fanpage.ui.event;

/**
 * Intent for meteo page.
 */
public class LoadMeteoEvent {
}
