/*
 * Carries one collection entry (int id, title and icon URL) across components as a Parcelable.
 * Unlike the other models here, its id is an int, written and read with writeInt and readInt.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 合集实体
 */
public class Volume implements Parcelable {

    private int id;

    private String title;

    /**
     * icon url
     */
    private String icon;

    public Volume() {
    }

    /**
     * Reads int, string, string, in the order writeToParcel writes them.
     */
    protected Volume(Parcel in) {
        id = in.readInt();
        title = in.readString();
        icon = in.readString();
    }

    public static final Creator<Volume> CREATOR = new Creator<Volume>() {
        @Override
        public Volume createFromParcel(Parcel in) {
            return new Volume(in);
        }

        @Override
        public Volume[] newArray(int size) {
            return new Volume[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(icon);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
