/*
 * Holds a cover reference and its list of images, and picks an image URL for a requested size. It
 * is parceled as the ref string followed by a typed Image list.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Cover implements Parcelable {

    public String ref;
    public ArrayList<Image> images = new ArrayList<>();

    public Cover() {
    }

    private Cover(Parcel in) {
        ref = in.readString();
        in.readTypedList(images, Image.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ref);
        dest.writeTypedList(images);
    }

    /**
     * Returns the first image, in list order, that is at least as wide and as tall as asked. For
     * example, asking for 300x200 over [200x200, 400x300, 800x600] gives 400x300. If no image
     * fits, it falls back to the first image, so an empty list throws IndexOutOfBoundsException.
     */
    public String src(int width, int height) {
        for(Image i : images)
            if(i.w >= width && i.h >= height)
                return i.src;
        return images.get(0).src;
    }

    public static final Creator<Cover> CREATOR = new Creator<Cover>() {
        @Override public Cover createFromParcel(Parcel source) {return new Cover(source);}
        @Override public Cover[]  newArray     (int    size  ) {return new Cover[size];}
    };
}
