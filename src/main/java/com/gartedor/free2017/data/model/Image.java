/*
 * Holds one image's addresses, its original pixel size, a gif flag and a local file path, and
 * carries them between Android components as a Parcel. writeToParcel and the Parcel constructor
 * handle the six fields in the same order: url, url2, width, height, isgif, localPath. If one side
 * changes order, values are read back into the wrong fields.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Image实体
 *
 */
public class Image implements Parcelable {

    /**
     * 图片原始url
     */
    public String url;

    /**
     * 图片2x url
     */
    public String url2;

    /**
     * 图片原始宽度
     */
    public int width;

    /**
     * 图片原始高度
     */
    public int height;

    /**
     * 是否 gif
     */
    private int isgif = 0;

    /**
     * reference for upload
     */
    private String localPath;

    public Image(String url) {
        this.url = url;
    }

    protected Image(Parcel in) {
        url = in.readString();
        url2 = in.readString();
        width = in.readInt();
        height = in.readInt();
        isgif = in.readInt();
        localPath = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isgif() {
        // Only the value 1 counts as gif. The default 0 and any other number read as false.
        return isgif == 1;
    }

    public String getPreviewImageUrl() {
        // Falls back to url when url2 is null or "", so an image without a 2x address still has a
        // preview.
        return TextUtils.isEmpty(url2) ? url : url2;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setIsgif(int isgif) {
        this.isgif = isgif;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(url2);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(isgif);
        dest.writeString(localPath);
    }
}
