/*
 * Parcelable holder of an image's url and format, so an image can be written into a Parcel on its
 * own or nested inside NewsBox and Topic parcels.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image reference: its url and format (e.g. "gif").
 */
public class Image implements Parcelable {
    public String url;
    public String format;

    public Image() {
    }

    /**
     * Reads url then format, the order writeToParcel writes them; changing one order without the
     * other swaps the two fields.
     */
    public Image(Parcel in) {
        url = in.readString();
        format = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(format);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
