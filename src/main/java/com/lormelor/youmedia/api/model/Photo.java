/*
 * Parcelable photo model carrying a list of Image renditions, written and read as a typed list
 * through Image.CREATOR.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One photo of a gallery with its renditions.
 */
public class Photo implements Parcelable {

    /**
     * Starts as an empty list, so readTypedList has a list to fill and a newly built photo has no
     * null list.
     */
    public ArrayList<Image> images = new ArrayList<>();

    public Photo() {
    }

    private Photo(Parcel in) {
        // Fills the existing list in place, relying on the field initializer having already run.
        in.readTypedList(images, Image.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override public Photo createFromParcel(Parcel source) {return new Photo(source);}
        @Override public Photo[] newArray(int size) {return new Photo[size];}
    };
}
