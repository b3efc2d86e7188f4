/*
 * Holds one related item whose author may be either an Author2 object or a plain channel path
 * string. Parceling reduces author to that path via getChannelPath. After a round trip, author is
 * therefore a String or null, and any Author2 id and name are lost.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Related implements Parcelable {

    public String id;
    public String type;
    public Object author;
    public String title;
    public String thumb;
    public String description;
    public String url;
    public String length;
    public int views;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        // Only the channel path is parceled, whether author is an Author2 or a String.
        dest.writeString(getChannelPath());
        dest.writeString(title);
        dest.writeString(thumb);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(length);
        dest.writeInt(views);
    }

    private Related(Parcel in) {
        id = in.readString();
        type = in.readString();
        // Restores author as a String, never as an Author2, since only the path was written.
        author = in.readString();
        title = in.readString();
        thumb = in.readString();
        description = in.readString();
        url = in.readString();
        length = in.readString();
        views = in.readInt();
    }

    public Related() {
    }

    public static final Creator<Related> CREATOR = new Creator<Related>() {
        public Related createFromParcel(Parcel in) {
            return new Related(in);
        }

        public Related[] newArray(int size) {
            return new Related[size];
        }
    };

    /**
     * Returns author itself when it is a String, and the channel_path when it is an Author2. For
     * null or any other type it returns null.
     */
    public String getChannelPath() {
        if(author instanceof String)
            return (String) author;
        if(author instanceof Author2)
            return ((Author2) author).channel_path;
        return null;
    }
}
