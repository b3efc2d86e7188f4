/*
 * Holds one public boolean flag, empty, which starts false unless a caller sets it.
 */
package com.lormelor.fanpage.ui.event;

public class CategoryUserInteraction {
    
	public boolean empty = false;
}
