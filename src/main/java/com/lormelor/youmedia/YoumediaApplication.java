/*
 * Static slot holding the application Context for the whole process. It is null until something
 * assigns it.
 */
package com.lormelor.youmedia;

import android.content.Context;

/**
 * Holder of the application context for the video library; the host application fills it at
 * start.
 */
public class YoumediaApplication {

	public static Context applicationContext;
}
