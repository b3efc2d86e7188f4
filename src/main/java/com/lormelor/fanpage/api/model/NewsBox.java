/*
 * Parcelable editorial box holding its title, url, image, metadata, links and two dates, so a
 * whole box can be put in a Parcel. The image and metadata go through their own CREATORs, the
 * links as a typed list, and the dates as epoch milliseconds.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/**
 * An editorial box: a titled group of links.
 */
public class NewsBox implements Parcelable {
    public String id;
    public String title;
    public String url;
    public Image image;
    public Metadata meta_data;
    public ArrayList<Link> links;
    public Date lastModified;
    public Date postDate;

    public NewsBox() {
    }

    /**
     * Reads in writeToParcel's order; a date written as -1 comes back null.
     */
    public NewsBox(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        image = in.readParcelable(Image.class.getClassLoader());
        meta_data = in.readParcelable(Metadata.class.getClassLoader());
        // readTypedList fills a list it is given, so a fresh one is made first; links is therefore
        // never null after unparceling.
        links = new ArrayList<>();
        in.readTypedList(links, Link.CREATOR);
        long t = in.readLong();
        lastModified = t == -1 ? null : new Date(t);
        t = in.readLong();
        postDate = t == -1 ? null : new Date(t);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, as a Parcel carries no field
        // names; a new field goes at the same place in both.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(meta_data, flags);
        dest.writeTypedList(links);
        dest.writeLong(lastModified != null ? lastModified.getTime() : -1);
        dest.writeLong(postDate != null ? postDate.getTime() : -1);
    }

    public static final Creator<NewsBox> CREATOR = new Creator<NewsBox>() {
        @Override
        public NewsBox createFromParcel(Parcel in) {
            return new NewsBox(in);
        }

        @Override
        public NewsBox[] newArray(int size) {
            return new NewsBox[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
