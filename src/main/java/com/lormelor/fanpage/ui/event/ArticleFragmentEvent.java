/*
 * Carries a single Content reference, which stays null until a caller assigns the public field.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.fanpage.api.model.Content;

public class ArticleFragmentEvent {
    public Content content;
}
