/*
 * A concrete ArrayList of Related items with no added behaviour.
 */
package com.lormelor.youmedia.api.model;

import java.util.ArrayList;

public class Contents extends ArrayList<Related> {
}
