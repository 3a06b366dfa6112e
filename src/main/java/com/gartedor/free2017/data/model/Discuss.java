/*
 * Carries one discussion item (id, title, description, icon URL, comment count and saved flag)
 * across Android components as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 讨论实体
 */
public class Discuss implements Parcelable {

    private String id;

    private String title;

    private String desc;

    /**
     * icon url
     */
    private String icon;

    /**
     * 评论数
     */
    private int cmcount;

    /**
     * 是否已收藏 1:是
     */
    private int shoucang;

    public Discuss() {
    }

    /**
     * Reads must keep the same order and types as writeToParcel (four strings, then two ints);
     * reordering either side shifts every later field.
     */
    protected Discuss(Parcel in) {
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        icon = in.readString();
        cmcount = in.readInt();
        shoucang = in.readInt();
    }

    public static final Creator<Discuss> CREATOR = new Creator<Discuss>() {
        @Override
        public Discuss createFromParcel(Parcel in) {
            return new Discuss(in);
        }

        @Override
        public Discuss[] newArray(int size) {
            return new Discuss[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(icon);
        dest.writeInt(cmcount);
        dest.writeInt(shoucang);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public int getCmcount() {
        return cmcount;
    }

    /**
     * Adds one to the local count only; nothing here stores or sends it.
     */
    public void addCmcount() {
        cmcount++;
    }

    /**
     * Only the value 1 counts as saved; 0 or any other number reads as false.
     */
    public boolean isShoucang() {
        return shoucang == 1;
    }
}
