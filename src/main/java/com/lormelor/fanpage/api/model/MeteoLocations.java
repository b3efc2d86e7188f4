/*
 * Data holder of the weather locality list and its starred subset, both as plain strings.
 */
package com.lormelor.fanpage.api.model;

import java.util.ArrayList;

/**
 * All the weather localities and the starred ones.
 */
public class MeteoLocations {
    public ArrayList<String> data;
    public ArrayList<String> starred;
}
