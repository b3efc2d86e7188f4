/*
 * Holds one meteo reading for a place: temperatures, humidity, wind, description, icon and time
 * values, and makes it Parcelable. Fields are written grouped by type, with the strings first,
 * then the doubles, the int and the long, and readFromParcel reads them back in the same order.
 * Equality and hashing use only id.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentMeteo implements Parcelable {
    public String id;
    public String name;
    public double temp;
    public double tempMin;
    public double tempMax;
    public int humidity;
    public String description;
    public String icon;
    public String date;
    public long dt;
    public String windName;
    public double windSpeed;
    public double windDeg;
    public String windDirection;

    public CurrentMeteo(Parcel in) {
        readFromParcel(in);
    }

    public CurrentMeteo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format, and readFromParcel must follow it exactly; for
        // example id, name and description come first in both methods.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(date);
        dest.writeString(windName);
        dest.writeString(windDirection);
        dest.writeDouble(temp);
        dest.writeDouble(tempMin);
        dest.writeDouble(tempMax);
        dest.writeDouble(windSpeed);
        dest.writeDouble(windDeg);
        dest.writeInt(humidity);
        dest.writeLong(dt);
    }

    public void readFromParcel(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        icon = in.readString();
        date = in.readString();
        windName = in.readString();
        windDirection = in.readString();
        temp = in.readDouble();
        tempMin = in.readDouble();
        tempMax = in.readDouble();
        windSpeed = in.readDouble();
        windDeg = in.readDouble();
        humidity = in.readInt();
        dt = in.readLong();
    }

    /**
     * Builds instances through the Parcel constructor, which delegates to readFromParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CurrentMeteo createFromParcel(Parcel in) {
            return new CurrentMeteo(in);
        }

        @Override
        public CurrentMeteo[] newArray(int size) {
            return new CurrentMeteo[size];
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
        // Computes 31 * 1 + id.hashCode(), or 31 when id is null; for example id "a" (hash 97)
        // gives 128.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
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
        CurrentMeteo other = (CurrentMeteo) obj;
        // A null id equals only another null id; otherwise the ids are compared with
        // String.equals, and every other field is ignored.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
