/*
 * Parcelable recipe details: a difficulty label and three integer figures for minutes, servings
 * and calories.
 */
package com.lormelor.fanpage.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data of a recipe: difficulty, minutes, servings and calories.
 */
public class RecipeInfo implements Parcelable {
    public String complexity;
    /**
     * Primitive ints start at 0 in the no-argument constructor, so 0 also stands for a value never
     * set.
     */
    public int time;
    public int people;
    public int kcal;

    public RecipeInfo() {
    }

    /**
     * Reads complexity, then time, people and kcal, the order writeToParcel writes them; the three
     * ints are positional, so swapping two in one method silently swaps their values.
     */
    public RecipeInfo(Parcel in) {
        complexity = in.readString();
        time = in.readInt();
        people = in.readInt();
        kcal = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(complexity);
        dest.writeInt(time);
        dest.writeInt(people);
        dest.writeInt(kcal);
    }

    public static final Creator<RecipeInfo> CREATOR = new Creator<RecipeInfo>() {
        @Override
        public RecipeInfo createFromParcel(Parcel in) {
            return new RecipeInfo(in);
        }

        @Override
        public RecipeInfo[] newArray(int size) {
            return new RecipeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
