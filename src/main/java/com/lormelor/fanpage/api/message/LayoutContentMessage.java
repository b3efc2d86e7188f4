/*
 * Plain holder for layout content together with a label and topic id.
 */
package com.lormelor.fanpage.api.message;

import com.lormelor.fanpage.api.model.LayoutContent;

public class LayoutContentMessage {
    public LayoutContent message;
    public String mLabel;
    public String mTopicId;
}
