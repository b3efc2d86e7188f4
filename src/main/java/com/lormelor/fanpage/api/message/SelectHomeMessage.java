/*
 * Carries a parent topic, a child topic and an index, and makes them Parcelable so the selection
 * can travel inside an Android Bundle or Intent.
 */
package com.lormelor.fanpage.api.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormelor.fanpage.api.model.Topic;

public class SelectHomeMessage implements Parcelable {
    public Topic parent;
    public Topic children;
    public Integer index;

    public SelectHomeMessage() {
    }

    protected SelectHomeMessage(Parcel in) {
        parent = in.readParcelable(Topic.class.getClassLoader());
        children = in.readParcelable(Topic.class.getClassLoader());
        // readInt returns a primitive, so a null index that was written as 0 comes back here as 0.
        index = in.readInt();
    }

    public static final Creator<SelectHomeMessage> CREATOR = new Creator<SelectHomeMessage>() {
        @Override
        public SelectHomeMessage createFromParcel(Parcel in) {
            return new SelectHomeMessage(in);
        }

        @Override
        public SelectHomeMessage[] newArray(int size) {
            return new SelectHomeMessage[size];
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
        // A null index is written as 0, so after a round trip null and 0 can no longer be told
        // apart.
        dest.writeInt(index == null ? 0 : index);
    }
}
