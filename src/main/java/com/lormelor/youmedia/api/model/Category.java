/*
 * Parcelable category model holding only a label, with a no-argument constructor for Jackson and a
 * one-field parcel format.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Category of a video or gallery.
 */
public class Category implements Parcelable {

    public String label;

    public Category() {
    }

    private Category(Parcel in) {
        // A null label survives the round trip, because readString returns null when writeString
        // wrote null.
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override public Category createFromParcel(Parcel source) {return new Category(source);}
        @Override public Category[] newArray(int size) {return new Category[size];}
    };
}
