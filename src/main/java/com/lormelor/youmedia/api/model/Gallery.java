/*
 * Holds one gallery's metadata, cover and photos, and carries them through an Android Parcel.
 * writeToParcel and the package-private Parcel constructor walk the fields in one fixed order that
 * differs from the declaration order, so any new field must be added at the same position on both
 * sides. Nested author, cover and category go through their own Parcelable code, and the photos
 * list goes through Photo.CREATOR.
 */
package com.lormelor.youmedia.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Gallery implements Parcelable {
    public        String         id;
    public        Long           viewCount;
    public        Category       category;
    public        String         title;
    public        Long           creation_date;
    public        String         url;
    public        String         description;
    public        Author         author;
    public        Cover          cover;
    /**
     * Initialised here so a new Gallery has an empty, not null, photo list, which readTypedList in
     * the Parcel constructor then fills.
     */
    public        ArrayList<Photo> photos      = new ArrayList<>();

    public Gallery() {}

    /**
     * Reads in exactly the order writeToParcel writes: id, author, title, description, cover, url,
     * creation_date, category, viewCount, then photos.
     */
    Gallery(Parcel in) {
        id            =        in.readString       ();
        author        = (Author)in.readParcelable  (Author  .class.getClassLoader());
        title         =        in.readString       ();
        description   =        in.readString       ();
        cover         = (Cover) in.readParcelable  (Cover   .class.getClassLoader());
        url           =        in.readString       ();
        // readValue yields a boxed Long, so a round trip restores a null creation_date.
        creation_date = (Long) in.readValue        (Long    .class.getClassLoader());
        category      =(Category)in.readParcelable (Category.class.getClassLoader());
        viewCount     = (Long) in.readValue        (Long    .class.getClassLoader());
        in.readTypedList(photos, Photo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString        (id                      );
        dest.writeParcelable    (author,           flags );
        dest.writeString        (title                   );
        dest.writeString        (description             );
        dest.writeParcelable    (cover,            flags );
        dest.writeString        (url                     );
        // writeValue keeps creation_date and viewCount boxed, so a null in either is written as null.
        dest.writeValue         (creation_date           );
        dest.writeParcelable    (category,         flags );
        dest.writeValue         (viewCount               );
        // Written last, so the reader consumes it only after every scalar and nested field.
        dest.writeTypedList     (photos                  );
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override public Gallery createFromParcel(Parcel source) {return new Gallery(source);}
        @Override public Gallery[]      newArray (int    size  ) {return new Gallery[size];}
    };

}
