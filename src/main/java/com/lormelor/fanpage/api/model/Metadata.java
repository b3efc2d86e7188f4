/*
 * Parcelable pair naming a followable entity, nested inside NewsBox and Topic parcels through
 * writeParcelable and read back with this class's loader.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names a followable entity: its kind (origin, e.g. "category", "author") and id.
 */
public class Metadata implements Parcelable {
    public String id;
    public String origin;

    public Metadata() {
    }

    /**
     * Reads id then origin, mirroring writeToParcel; a field written as null comes back null.
     */
    public Metadata(Parcel in) {
        id = in.readString();
        origin = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(origin);
    }

    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
