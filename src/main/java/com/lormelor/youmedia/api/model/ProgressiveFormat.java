/*
 * Pairs a format id with a source string and parcels them as an int followed by a string.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressiveFormat implements Parcelable {

    /**
     * VideoMetaData.getById maps ids 1 to 6 onto fixed resolutions and returns null for any other
     * value.
     */
    public int fid;
    public String src;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(src);
    }

    public ProgressiveFormat() {
    }

    private ProgressiveFormat(Parcel in) {
        fid = in.readInt();
        src = in.readString();
    }

    public static final Creator<ProgressiveFormat> CREATOR = new Creator<ProgressiveFormat>() {
        public ProgressiveFormat createFromParcel(Parcel in) {
            return new ProgressiveFormat(in);
        }

        public ProgressiveFormat[] newArray(int size) {
            return new ProgressiveFormat[size];
        }
    };

}
