/*
 * Names one of two containers, WIZARD or HOME, plus a closed flag. The fields are declared after
 * the constructor, but the constructor sets both.
 */
package com.lormelor.fanpage.ui.event;

public class TopicsContainerEvent {
    
	public enum Container {
        WIZARD,
        HOME        
    };

    public TopicsContainerEvent(Container container, boolean closed) {
        this.container = container;
        this.closed = closed;
    }
    public Container container;
    public boolean closed;
}
