/*
 * Parcelable gallery author model. Jackson fills it through the public fields and the no-argument
 * constructor, and the parcel carries the fields in one fixed order.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Author (channel) of a gallery. Parcel order: id, username, channel_name, photo_count.
 */
public class Author implements Parcelable {

    public String id;
    public String username;
    public String channel_name;
    public Long photo_count;

    public Author() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    private Author(Parcel in) {
        id = in.readString();
        username = in.readString();
        channel_name = in.readString();
        // readValue and writeValue keep a missing count as null, which a primitive readLong could
        // not represent.
        photo_count = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(channel_name);
        dest.writeValue(photo_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override public Author createFromParcel(Parcel source) {return new Author(source);}
        @Override public Author[] newArray(int size) {return new Author[size];}
    };
}
