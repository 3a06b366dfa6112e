/*
 * Wraps one list row that carries a Parcelable data item, an ad, or both, and moves them through a
 * Parcel. writeToParcel writes the ad and then the data. The Parcel constructor reads only the ad,
 * so each subclass must read the data right after super(src) to keep that order.
 */
package com.gartedor.free2017.ui.listitem.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartedor.maxad.model.BaseAd;

public abstract class BaseListItem<T extends Parcelable> implements Parcelable {
    protected BaseAd aditem;

    protected T data;

    public BaseListItem() {

    }

    public BaseListItem(Parcel src) {
        aditem = src.readParcelable(BaseAd.class.getClassLoader());
    }

    public BaseListItem(T item, BaseAd ad) {
        this.data = item;
        aditem = ad;
    }

    public BaseAd getAd() {
        return aditem;
    }

    public T getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(aditem, flags);
        dest.writeParcelable(data, flags);
    }

    /**
     * A row counts as an ad whenever an ad is attached, even if data is also set.
     */
    public boolean isAd() {
        return aditem != null;
    }


    public boolean isValid() {
        return aditem != null || data != null;
    }
}
