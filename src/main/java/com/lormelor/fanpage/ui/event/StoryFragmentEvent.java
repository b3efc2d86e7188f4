/*
 * Holds one LayoutContent reference, which stays null until a caller assigns the public field
 * directly.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.fanpage.api.model.LayoutContent;

public class StoryFragmentEvent {
    public LayoutContent content;
}
