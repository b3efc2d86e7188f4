/*
 * Holds one reportage's id, title, description, thumbnail and its video and view counts, and
 * parcels them. writeToParcel and the private constructor handle the four strings and then the two
 * Long values in the same order; toString gives the title.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Reportage implements Parcelable {

    public String id;
    public String title;
    public String description;
    public String thumb;
    public Long   count_videos;
    public Long   count_views;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue keeps the counts boxed, so a null count_videos or count_views is
     * parceled as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id            );
        dest.writeString(title         );
        dest.writeString(description   );
        dest.writeString(thumb         );
        dest.writeValue (count_videos  );
        dest.writeValue (count_views   );
    }

    public Reportage() {
    }

    private Reportage(Parcel in) {
        id            =in.readString();
        title         =in.readString();
        description   =in.readString();
        thumb         =in.readString();
        // The two counts are read in write order, count_videos first. Swapping these lines would
        // silently exchange the counts, since both are Long.
        count_videos  =(Long) in.readValue(Long.class.getClassLoader());
        count_views   =(Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<Reportage> CREATOR = new Creator<Reportage>() {
        public Reportage createFromParcel(Parcel in) {
            return new Reportage(in);
        }

        public Reportage[] newArray(int size) {
            return new Reportage[size];
        }
    };

    @Override
    public String toString() {
        // May return null when no title was set.
        return title;
    }
}
