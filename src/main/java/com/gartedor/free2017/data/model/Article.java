/*
 * Parcelable article record: id, title, cover and page URL, comment count, and an int favorite
 * flag exposed as a boolean.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文章实体
 */
public class Article implements Parcelable {

    private String id;

    private String title;

    /**
     * 封面图片 url
     */
    private String cover;

    /**
     * 文章网址
     */
    private String url;

    /**
     * 评论数
     */
    private int cmcount;

    /**
     * 是否已收藏 1:是
     */
    private int shoucang;

    public Article() {
    }

    /**
     * The read order must match writeToParcel field for field. Changing one without the other
     * corrupts every later field.
     */
    protected Article(Parcel in) {
        id = in.readString();
        title = in.readString();
        cover = in.readString();
        url = in.readString();
        cmcount = in.readInt();
        shoucang = in.readInt();
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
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
        dest.writeString(cover);
        dest.writeString(url);
        dest.writeInt(cmcount);
        dest.writeInt(shoucang);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public int getCmcount() {
        return cmcount;
    }

    public boolean isShoucang() {
        // Only exactly 1 means favorited. Values such as 0 or 2 read as false.
        return shoucang == 1;
    }

    public void setShoucang(boolean shoucang) {
        // Stored back as 1 or 0, so it parcels as the same int the server format uses.
        this.shoucang = shoucang ? 1 : 0;
    }
}
