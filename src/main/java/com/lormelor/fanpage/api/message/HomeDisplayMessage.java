/*
 * Pairs a parent topic with a child topic and makes the pair Parcelable, so it can travel inside
 * an Android Bundle or Intent.
 */
package com.lormelor.fanpage.api.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormelor.fanpage.api.model.Topic;

public class HomeDisplayMessage implements Parcelable {
    public Topic parent;
    public Topic children;

    public HomeDisplayMessage() {
    }

    /**
     * Reads parent and then children, the same order writeToParcel writes them; since a Parcel has
     * no field names, changing one order without the other swaps the two topics.
     */
    protected HomeDisplayMessage(Parcel in) {
        parent = in.readParcelable(Topic.class.getClassLoader());
        children = in.readParcelable(Topic.class.getClassLoader());
    }

    public static final Creator<HomeDisplayMessage> CREATOR = new Creator<HomeDisplayMessage>() {
        @Override
        public HomeDisplayMessage createFromParcel(Parcel in) {
            return new HomeDisplayMessage(in);
        }

        @Override
        public HomeDisplayMessage[] newArray(int size) {
            return new HomeDisplayMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(parent, flags);
        dest.writeParcelable(children, flags);
    }
}
