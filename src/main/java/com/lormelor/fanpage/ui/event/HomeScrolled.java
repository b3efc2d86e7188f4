/*
 * Holds a single scrolledDown flag, which stays false until a caller sets the public field.
 */
package com.lormelor.fanpage.ui.event;

public class HomeScrolled {
	
    public boolean scrolledDown = false;


}
