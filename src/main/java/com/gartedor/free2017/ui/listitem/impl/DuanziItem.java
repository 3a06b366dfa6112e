/*
 * List row for a Duanzi that may instead carry a topic, a volume or an ad, with Gson filling the
 * topic and volume fields from JSON keys of those names. It extends the base Parcel layout by
 * appending topic and volume after ad and data. The Parcel constructor reads all four back in that
 * same order.
 */
package com.gartedor.free2017.ui.listitem.impl;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.data.model.Volume;
import com.gartedor.free2017.ui.listitem.base.BaseListItem;
import com.gartedor.maxad.model.BaseAd;

public class DuanziItem extends BaseListItem<Duanzi> {
    @SerializedName("topic")
    protected Topic mTopic;
    @SerializedName("volume")
    protected Volume mVolume;

    public DuanziItem() {
    }

    public DuanziItem(Parcel src) {
        super(src);
        data = src.readParcelable(Duanzi.class.getClassLoader());
        mTopic = src.readParcelable(Topic.class.getClassLoader());
        mVolume = src.readParcelable(Volume.class.getClassLoader());
    }

    public DuanziItem(Duanzi duanzi, BaseAd ad) {
        super(duanzi, ad);
    }

    public static final Creator<DuanziItem> CREATOR = new Creator<DuanziItem>() {
        @Override
        public DuanziItem createFromParcel(Parcel src) {
            return new DuanziItem(src);
        }

        @Override
        public DuanziItem[] newArray(int size) {
            return new DuanziItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the base ad and data so the Parcel constructor can read them in the same
        // sequence.
        dest.writeParcelable(mTopic, flags);
        dest.writeParcelable(mVolume, flags);
    }

    public Topic getTopic() {
        return mTopic;
    }

    public Volume getVolume() {
        return mVolume;
    }

    public boolean isTopic() {
        return this.mTopic != null;
    }

    public boolean isVolume() {
        return mVolume != null;
    }

    public boolean isVideoDuanzi() {
        return data != null && data.isVideo();
    }

    @Override
    public boolean isValid() {
        return mTopic != null || mVolume != null || aditem != null ||
                (data != null && data.validateType());
    }
}
