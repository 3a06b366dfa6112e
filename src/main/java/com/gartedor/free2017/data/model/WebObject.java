/*
 * Bundles a page title and address with an optional Parcelable payload and carries them through a
 * Parcel. A dataClass marker is written before the payload and tells the reader whether a payload
 * follows. Only an Article payload is marked, so any other payload is kept in memory but dropped
 * when parceled, and comes back as null. The no-argument constructor is private, so instances come
 * from Builder or from a Parcel.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 *  WebObject
 *
 */
public class WebObject implements Parcelable {
    /**
     * Set only by Builder.build when data is an Article, or read back from a Parcel. A null value
     * means the Parcel carries no payload.
     */
    private String dataClass = null;

    /**
     * 标题
     */
    private String title;
    /**
     * 网址
     */
    private String url;

    private Parcelable data;

    private WebObject() {
    }

    protected WebObject(Parcel in) {
        title = in.readString();
        url = in.readString();
        dataClass = in.readString();
        // TextUtils.equals is false for a null dataClass, so no payload is read then. This check
        // must match the conditional write in writeToParcel.
        if (TextUtils.equals(dataClass, Article.class.getSimpleName())) {
            data = in.readParcelable(Article.class.getClassLoader());
        }
    }

    public static final Creator<WebObject> CREATOR = new Creator<WebObject>() {
        @Override
        public WebObject createFromParcel(Parcel in) {
            return new WebObject(in);
        }

        @Override
        public WebObject[] newArray(int size) {
            return new WebObject[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Parcelable getData() {
        return data;
    }

    public boolean isArticle() {
        // True only when the payload is an Article.
        return data != null && (data instanceof Article);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(dataClass);
        if (TextUtils.equals(dataClass, Article.class.getSimpleName())) {
            dest.writeParcelable(data, flags);
        }
    }

    public static class Builder {
        private String title;
        private String url;
        private Parcelable data;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder data(Parcelable data) {
            this.data = data;
            return this;
        }

        public WebObject build() {
            WebObject instance = new WebObject();
            instance.data = data;
            if (data instanceof Article) {
                instance.dataClass = Article.class.getSimpleName();
            }
            instance.title = title;
            instance.url = url;
            return instance;
        }
    }
}
