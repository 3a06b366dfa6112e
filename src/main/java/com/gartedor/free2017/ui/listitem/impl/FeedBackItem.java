/*
 * Parcelable list row pairing a Feedback with an optional ad, built directly from both or rebuilt
 * from a Parcel through CREATOR.
 */
package com.gartedor.free2017.ui.listitem.impl;

import android.os.Parcel;

import com.gartedor.free2017.data.model.Feedback;
import com.gartedor.free2017.ui.listitem.base.BaseListItem;
import com.gartedor.maxad.model.BaseAd;

public class FeedBackItem extends BaseListItem<Feedback> {

    public FeedBackItem(Feedback item, BaseAd ad) {
        super(item, ad);
    }

    public FeedBackItem(Parcel src) {
        super(src);
        // Must follow super(src), which has already consumed the ad that writeToParcel writes
        // first.
        data = src.readParcelable(Feedback.class.getClassLoader());
    }

    public static final Creator<FeedBackItem> CREATOR = new Creator<FeedBackItem>() {
        @Override
        public FeedBackItem createFromParcel(Parcel src) {
            return new FeedBackItem(src);
        }

        @Override
        public FeedBackItem[] newArray(int size) {
            return new FeedBackItem[size];
        }
    };
}
