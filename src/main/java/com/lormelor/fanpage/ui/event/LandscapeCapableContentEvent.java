/*
 * Wraps one boolean, capable, fixed by the constructor. The class has no no-argument constructor.
 */
package com.lormelor.fanpage.ui.event;

public class LandscapeCapableContentEvent {
    
	public boolean capable;

    public LandscapeCapableContentEvent(boolean capable) {
        this.capable = capable;
    }
}
