/*
 * Wraps a single LocalMeteoData in a Parcelable so it can be passed between Android components;
 * its one field is written and read the same way.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMeteo implements Parcelable {
    public LocalMeteoData data;

    public LocalMeteo(Parcel in) {
        readFromParcel(in);
    }

    public LocalMeteo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public void readFromParcel(Parcel in) {
        data = in.readParcelable(LocalMeteoData.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public LocalMeteo createFromParcel(Parcel in) {
            return new LocalMeteo(in);
        }

        @Override
        public LocalMeteo[] newArray(int size) {
            return new LocalMeteo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Always returns 1, since no field is hashed; this agrees with equals, which treats any
        // two LocalMeteo instances as equal.
        final int prime = 31;
        int result = 1;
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
        // Only the class is compared, so any two LocalMeteo instances are equal whatever data they
        // hold.
        return true;
    }
}
