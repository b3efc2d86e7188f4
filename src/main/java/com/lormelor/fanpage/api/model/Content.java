/*
 * Represents one content item with text fields, counters, tags, nested topics, an image, recipe
 * info and related items, and makes it Parcelable. writeToParcel and readFromParcel must keep
 * exactly the same field order, because a Parcel stores values without names. Equality and hash
 * code depend only on id, so two items with the same id are equal whatever their other fields
 * hold.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Content implements Parcelable {
    public String id;
    public String externalId;
    public String url;
    public String postDate;
    public String title;
    public String description;
    public String text;
    public String contentType;
    public String articleQualifier;
    public ArrayList<String> tags;
    public ArrayList<Topic> categories;
    public Topic field;
    public Topic author;
    public ArrayList<Content> related;
    public Image image;
    public RecipeInfo recipeExtraInfo;
    public long fbShares;
    public long visits;
    public Boolean hotContent;
    public Boolean userSaved;

    public Content(Parcel in) {
        readFromParcel(in);
    }

    public Content() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean[] ba = new boolean[1];
        // A null hotContent is written as false, so null becomes false after a round trip; the
        // flag is wrapped in a one-element array so that writeBooleanArray can be used.
        ba[0] = hotContent != null ? hotContent : false;
        dest.writeBooleanArray(ba);
        dest.writeLong(fbShares);
        dest.writeLong(visits);
        dest.writeString(id);
        dest.writeString(externalId);
        dest.writeString(url);
        dest.writeString(postDate);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(text);
        dest.writeString(contentType);
        dest.writeString(articleQualifier);
        dest.writeStringList(tags);
        dest.writeTypedList(categories);
        dest.writeParcelable(field, flags);
        dest.writeParcelable(author, flags);
        dest.writeTypedList(related);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(recipeExtraInfo, flags);
        ba = new boolean[1];
        ba[0] = userSaved != null ? userSaved : false;
        dest.writeBooleanArray(ba);
    }

    public void readFromParcel(Parcel in) {
        boolean[] ba = new boolean[1];
        in.readBooleanArray(ba);
        hotContent = ba[0];
        fbShares = in.readLong();
        visits = in.readLong();
        id = in.readString();
        externalId = in.readString();
        url = in.readString();
        postDate = in.readString();
        title = in.readString();
        description = in.readString();
        text = in.readString();
        contentType = in.readString();
        articleQualifier = in.readString();
        // Each list is created before it is read, because readStringList and readTypedList fill a
        // list they are given instead of returning a new one.
        tags = new ArrayList<>();
        in.readStringList(tags);
        categories = new ArrayList<>();
        in.readTypedList(categories, Topic.CREATOR);
        field = in.readParcelable(Topic.class.getClassLoader());
        author = in.readParcelable(Topic.class.getClassLoader());
        related = new ArrayList<>();
        // Uses this class's own CREATOR, so related items are rebuilt as Content recursively, each
        // through this same method.
        in.readTypedList(related, CREATOR);
        image = in.readParcelable(Image.class.getClassLoader());
        recipeExtraInfo = in.readParcelable(RecipeInfo.class.getClassLoader());
        ba = new boolean[1];
        in.readBooleanArray(ba);
        userSaved = ba[0];
    }

    /**
     * Raw Creator type; createFromParcel goes through the Parcel constructor, which delegates to
     * readFromParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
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
        Content content = (Content) object;
        // Equality is decided by id alone, and two items that both have a null id count as equal.
        return id != null ? id.equals(content.id) : content.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes only id, with 0 for a null id, so it stays consistent with equals.
        return id != null ? id.hashCode() : 0;
    }
}
