package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order g, v, u must match between write and read; g is written as a value so that
 * null survives the round trip.
 */
@SuppressWarnings("unused")
public class Storyboard implements Parcelable {
    public Double g;
    public int    v;
    public String u;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue (g);
        dest.writeInt   (v);
        dest.writeString(u);
    }

    private Storyboard(Parcel in) {
        g =(Double) in.readValue(Double.class.getClassLoader());
        v =in.readInt   ();
        u =in.readString();
    }

    public Storyboard() {
    }

    public static final Creator<Storyboard> CREATOR = new Creator<Storyboard>() {
        public Storyboard createFromParcel(Parcel in) {
            return new Storyboard(in);
        }

        public Storyboard[] newArray(int size) {
            return new Storyboard[size];
        }
    };
}
