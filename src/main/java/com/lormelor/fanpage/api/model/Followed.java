/*
 * Groups followed topics into four lists: categories, locations, authors and stories.
 */
package com.lormelor.fanpage.api.model;

import java.util.ArrayList;

public class Followed {
    public ArrayList<Topic> categories;
    public ArrayList<Topic> locations;
    public ArrayList<Topic> authors;
    public ArrayList<Topic> stories;
}
