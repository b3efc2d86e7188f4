/*
 * Parcelable navigation entity that can nest: it holds another Topic in field and a list of
 * descendants, both written recursively through the same CREATOR. Equality depends only on id, so
 * two Topic objects from different responses with the same id compare equal and collapse to one
 * entry in a set or map; labels, flags and children play no part.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A navigation entity (section, category, author, story, locality); equality and hash use only id.
 */
public class Topic implements Parcelable {
    public String id;
    public String shortId;
    public String label;
    public String title;
    public String description;
    public String url;
    public String fullName;
    public String cityName;
    public String contentType;
    public int color;
    public boolean followed;
    public boolean wizard_autoselect;
    public Image image;
    public Metadata meta_data;
    public Topic field;
    public ArrayList<Topic> descendants;

    public Topic() {
    }

    /**
     * Reads in writeToParcel's order; descendants is always non-null afterwards.
     */
    public Topic(Parcel in) {
        id = in.readString();
        shortId = in.readString();
        label = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        fullName = in.readString();
        cityName = in.readString();
        contentType = in.readString();
        color = in.readInt();
        // Both flags travel as one boolean array, followed at index 0 and wizard_autoselect at
        // index 1, matching the array writeToParcel builds; readBooleanArray expects the written
        // length, so adding a flag means growing both arrays.
        boolean[] ba = new boolean[2];
        in.readBooleanArray(ba);
        followed = ba[0];
        wizard_autoselect = ba[1];
        image = in.readParcelable(Image.class.getClassLoader());
        meta_data = in.readParcelable(Metadata.class.getClassLoader());
        // field and every descendant are read with this class's creator, so a whole tree of topics
        // is rebuilt, each child with its own field and descendants.
        field = in.readParcelable(Topic.class.getClassLoader());
        descendants = new ArrayList<>();
        in.readTypedList(descendants, CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(shortId);
        dest.writeString(label);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(fullName);
        dest.writeString(cityName);
        dest.writeString(contentType);
        dest.writeInt(color);
        // Same order as the Parcel constructor; a field moved in only one of them shifts every
        // value read after it.
        dest.writeBooleanArray(new boolean[]{followed, wizard_autoselect});
        dest.writeParcelable(image, flags);
        dest.writeParcelable(meta_data, flags);
        dest.writeParcelable(field, flags);
        dest.writeTypedList(descendants);
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        Topic topic = (Topic) object;
        // Two topics whose ids are both null are equal; hashCode gives 0 for them, which keeps the
        // two methods consistent.
        return id != null ? id.equals(topic.id) : topic.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
