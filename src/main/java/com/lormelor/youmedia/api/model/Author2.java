/*
 * Holds a channel's id, name and path and moves them through an Android Parcel. writeToParcel and
 * the private Parcel constructor must keep the same field order, and CREATOR is what the platform
 * calls to rebuild an instance.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Author2 implements Parcelable {

    public String id;
    public String channel_name;
    public String channel_path;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(channel_name);
        dest.writeString(channel_path);
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them. Reordering either side would
     * silently swap fields.
     */
    private Author2(Parcel in) {
        id = in.readString();
        channel_name = in.readString();
        channel_path = in.readString();
    }

    public Author2() {
    }

    public static final Creator<Author2> CREATOR = new Creator<Author2>() {
        public Author2 createFromParcel(Parcel in) {
            return new Author2(in);
        }

        public Author2[] newArray(int size) {
            return new Author2[size];
        }
    };

    @Override
    public String toString() {
        // Returns the channel name alone, which may be null.
        return channel_name;
    }

}
