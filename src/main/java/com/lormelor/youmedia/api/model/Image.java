/*
 * Parcelable image rendition model; Jackson fills the source URL and pixel size, and the parcel
 * carries them as a string followed by two ints.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rendition of an image: its source and size in pixels.
 */
public class Image implements Parcelable {

    public String src;
    /**
     * The size fields are primitive ints, so a width or height missing from the JSON stays 0
     * rather than null.
     */
    public int w;
    public int h;

    public Image() {
    }

    /**
     * Field order must match writeToParcel exactly: src, then w, then h.
     */
    private Image(Parcel in) {
        src = in.readString();
        w = in.readInt();
        h = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
        dest.writeInt(w);
        dest.writeInt(h);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override public Image createFromParcel(Parcel source) {return new Image(source);}
        @Override public Image[] newArray(int size) {return new Image[size];}
    };
}
