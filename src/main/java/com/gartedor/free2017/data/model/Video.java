/*
 * Holds a video's two addresses and its aspect-ratio code, and moves them through a Parcel with
 * url, url2 and ratio in the same order on both sides.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Video实体
 *
 */
public class Video implements Parcelable {

    /**
     * 视频原始url
     */
    public String url;

    /**
     * 视频2x url
     */
    public String url2;

    /**
     * 视频比例信息 1=>16:9 2=>9:16 3=>1:1
     */
    public static final int RATIO_169 = 1;
    public static final int RATIO_916 = 2;
    public static final int RATIO_11 = 3;
    /**
     * Gson fills ratio from the JSON key "r". Because Video has a no-argument constructor, a
     * missing "r" leaves the 16:9 default.
     */
    @SerializedName("r")
    public int ratio = RATIO_169;

    public Video(){}

    protected Video(Parcel in) {
        url = in.readString();
        url2 = in.readString();
        ratio = in.readInt();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(url2);
        dest.writeInt(ratio);
    }

    @Override
    public String toString() {
        // Produces text such as "url=a url2=null ratio=1" for a Video with only url "a" and the
        // default ratio.
        StringBuilder builder = new StringBuilder();
        builder.append("url=").append(url);
        builder.append(" url2=").append(url2);
        builder.append(" ratio=").append(ratio);
        return builder.toString();
    }
}
