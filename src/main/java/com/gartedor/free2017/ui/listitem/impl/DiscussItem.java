/*
 * Parcelable list row for a Discuss item, rebuilt through CREATOR from a Parcel written by the
 * inherited writeToParcel.
 */
package com.gartedor.free2017.ui.listitem.impl;

import android.os.Parcel;

import com.gartedor.free2017.data.model.Discuss;
import com.gartedor.free2017.ui.listitem.base.BaseListItem;

public class DiscussItem extends BaseListItem<Discuss> {

    public DiscussItem(Parcel src) {
        super(src);
        // Read after the ad that super(src) has already consumed, matching the ad-then-data write
        // order.
        data = src.readParcelable(Discuss.class.getClassLoader());
    }

    public static final Creator<DiscussItem> CREATOR = new Creator<DiscussItem>() {

        @Override
        public DiscussItem createFromParcel(Parcel source) {
            return new DiscussItem(source);
        }

        @Override
        public DiscussItem[] newArray(int size) {
            return new DiscussItem[size];
        }
    };
}
