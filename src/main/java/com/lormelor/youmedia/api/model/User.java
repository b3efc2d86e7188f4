/*
 * Parcelable channel profile model. Jackson fills it through public fields, and the parcel stores
 * five strings followed by a nullable view count.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's channel profile. Parcel order: the five strings, then count_videoviews.
 */
public class User implements Parcelable {

    public String username;
    public String channel_name;
    public String first_name;
    public String last_name;
    public String picture;
    public Long count_videoviews;

    public User() {
    }

    /**
     * Must mirror writeToParcel exactly; adding a field means adding it at the same position on
     * both sides.
     */
    private User(Parcel in) {
        username = in.readString();
        channel_name = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        picture = in.readString();
        // Read with readValue so a profile without a view count keeps null instead of becoming 0.
        count_videoviews = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(channel_name);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(picture);
        dest.writeValue(count_videoviews);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override public User createFromParcel(Parcel source) {return new User(source);}
        @Override public User[] newArray(int size) {return new User[size];}
    };
}
