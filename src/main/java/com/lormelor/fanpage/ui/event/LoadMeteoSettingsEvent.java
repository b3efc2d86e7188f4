/*
 * Empty event type declared on one line. It carries no data beyond its class.
 */
package com.lormelor.fanpage.ui.event;

public class LoadMeteoSettingsEvent {}
