/*
 * Parcelable list row for a Topic whose equality depends only on the topic id.
 */
package com.gartedor.free2017.ui.listitem.impl;

import android.os.Parcel;
import android.text.TextUtils;

import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.ui.listitem.base.BaseListItem;

public class TopicItem extends BaseListItem<Topic> {

    public TopicItem(Parcel src) {
        super(src);

        data = src.readParcelable(Topic.class.getClassLoader());
    }

    public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel src) {
            return new TopicItem(src);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Different instances are equal only when both carry non-null data and TextUtils.equals
        // matches their ids. Two rows whose topics share an id compare equal even if other fields
        // differ, and a row with null data equals only itself.
        return !(o == null || data == null ||
                !(o instanceof TopicItem) || ((TopicItem) o).getData() == null) &&
                TextUtils.equals(data.getId(), ((TopicItem) o).getData().getId());
    }
}
