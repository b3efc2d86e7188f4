/*
 * Holds one video's descriptive strings, timing and count values, category, storyboard and
 * progressive formats, and carries them through an Android Parcel. writeToParcel and the private
 * constructor follow one fixed sequence: eight strings, upload_date, duration, category, views,
 * storyboard, then fmts. Because fmts is declared before storyboard but parceled after it, both
 * sides must change together. Nested objects are rebuilt through their own CREATOR, found via each
 * class's loader.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Video implements Parcelable {

    public String id;
    public String author_id;
    public String author;
    public String title;
    public String description;
    public String thumb;
    public String url;
    public String type;
    public Long   upload_date;
    public Double duration;
    public Category category;
    public Long views;
    public Formats fmts;
    public Storyboard storyboard;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id            );
        dest.writeString(author_id     );
        dest.writeString(author        );
        dest.writeString(title         );
        dest.writeString(description   );
        dest.writeString(thumb         );
        dest.writeString(url           );
        dest.writeString(type          );
        // Boxed upload_date, duration and views are written as values so that null
        // survives the round trip.
        dest.writeValue (upload_date   );
        dest.writeValue (duration      );
        // writeParcelable accepts a null category, and readParcelable then returns null for it.
        dest.writeParcelable(category,       flags );
        dest.writeValue (views         );
        dest.writeParcelable(storyboard,      flags);
        dest.writeParcelable(fmts,           flags);
    }

    private Video(Parcel in) {
        id            =     in.readString       ();
        author_id     =     in.readString       ();
        author        =     in.readString       ();
        title         =     in.readString       ();
        description   =     in.readString       ();
        thumb         =     in.readString       ();
        url           =     in.readString       ();
        type          =     in.readString       ();
        // Each readValue cast must match the boxed type that writeValue saw: Long, Double, then
        // Long.
        upload_date   =(Long)in.readValue       (Long.class.getClassLoader());
        duration      =(Double)in.readValue     (Double.class.getClassLoader());
        category      =(Category)in.readParcelable(Category.        class.getClassLoader());
        views         =(Long)in.readValue       (Long.class.getClassLoader());
        // Storyboard is read before fmts, mirroring the write order.
        storyboard    =(Storyboard)in.readParcelable(Storyboard.    class.getClassLoader());
        fmts          =(Formats)in.readParcelable(Formats.          class.getClassLoader());
    }

    public Video() {
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

}
