/*
 * Wraps a video's list of progressive formats and parcels it as one typed list. The private
 * constructor reads that list back through ProgressiveFormat.CREATOR.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Formats implements Parcelable {

    public ArrayList<ProgressiveFormat> progressive = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(progressive);
    }

    /**
     * Fills the already initialised list in place; readTypedList needs a non-null list to add
     * into.
     */
    private Formats(Parcel in) {
        in.readTypedList(progressive, ProgressiveFormat.CREATOR);
    }

    public Formats() {
    }

    public static final Creator<Formats> CREATOR = new Creator<Formats>() {
        public Formats createFromParcel(Parcel in) {
            return new Formats(in);
        }

        public Formats[] newArray(int size) {
            return new Formats[size];
        }
    };

}
