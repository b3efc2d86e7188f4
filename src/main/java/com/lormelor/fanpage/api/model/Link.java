/*
 * Holds a titled link with a content id, position, style and metadata, and makes it Parcelable.
 * The write and read orders match field by field. Equality and hashing depend only on url, so
 * links to the same url are equal even when their titles or positions differ.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Link implements Parcelable {
    public String contentId;
    public String title;
    public String url;
    public long position;
    public int style;
    public Metadata meta_data;

    public Link(Parcel in) {
        readFromParcel(in);
    }

    public Link() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(position);
        dest.writeInt(style);
        dest.writeParcelable(meta_data, flags);
    }

    public void readFromParcel(Parcel in) {
        contentId = in.readString();
        title = in.readString();
        url = in.readString();
        position = in.readLong();
        style = in.readInt();
        // meta_data is read with Metadata's class loader, matching the writeParcelable call in
        // writeToParcel, which requires Metadata to be Parcelable.
        meta_data = in.readParcelable(Metadata.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 for a null url, otherwise 31 plus the url's hash, which matches equals.
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Link other = (Link) obj;
        // A null url equals only another null url, and all other fields are ignored.
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
    }
}
