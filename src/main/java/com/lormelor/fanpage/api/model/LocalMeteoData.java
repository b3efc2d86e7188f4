/*
 * Holds a place's current reading, hourly and forecast lists of CurrentMeteo, and an href and a
 * video url, and makes them Parcelable. readFromParcel follows writeToParcel's order: current,
 * href, videoUrl, hourly, forecast.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LocalMeteoData implements Parcelable {
    public String href;
    public String videoUrl;
    public CurrentMeteo current;
    public ArrayList<CurrentMeteo> hourly;
    public ArrayList<CurrentMeteo> forecast;

    public LocalMeteoData(Parcel in) {
        readFromParcel(in);
    }

    public LocalMeteoData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(current, flags);
        dest.writeString(href);
        dest.writeString(videoUrl);
        dest.writeTypedList(hourly);
        dest.writeTypedList(forecast);
    }

    public void readFromParcel(Parcel in) {
        current = in.readParcelable(CurrentMeteo.class.getClassLoader());
        href = in.readString();
        videoUrl = in.readString();
        // The lists are created before reading because readTypedList fills the list it is given,
        // and CurrentMeteo.CREATOR rebuilds each entry.
        hourly = new ArrayList<>();
        in.readTypedList(hourly, CurrentMeteo.CREATOR);
        forecast = new ArrayList<>();
        in.readTypedList(forecast, CurrentMeteo.CREATOR);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public LocalMeteoData createFromParcel(Parcel in) {
            return new LocalMeteoData(in);
        }

        @Override
        public LocalMeteoData[] newArray(int size) {
            return new LocalMeteoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Returns 1 for every instance, consistent with equals; in a HashSet all instances
        // therefore fall into one bucket, and any one added after the first counts as a duplicate.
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
        // Only the class is compared, so the data fields never affect equality.
        return true;
    }
}
