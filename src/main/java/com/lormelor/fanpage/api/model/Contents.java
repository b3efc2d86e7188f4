/*
 * A list of Content items given its own type, adding no members.
 */
package com.lormelor.fanpage.api.model;

import java.util.ArrayList;

public class Contents extends ArrayList<Content> {
}
