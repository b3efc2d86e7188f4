/*
 * Plain holder for a user's id, name fields, gender and image.
 */
package com.lormelor.fanpage.api.model;

public class Me {
    public String id;
    public String first_name;
    public String last_name;
    public String full_name;
    public String gender;
    public Image image;
}
