/*
 * Banner ad with no fields beyond BgImageAd. Its own CREATOR makes parcels rebuild a BannerAd
 * rather than a BgImageAd, reusing the parent's field order.
 */
package com.gartedor.maxad.model;

import android.os.Parcel;

public class BannerAd extends BgImageAd {
	
	public BannerAd(){}
	
	protected BannerAd(Parcel in) {
		super(in);
	}
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<BannerAd> CREATOR = new Creator<BannerAd>() {
		@Override
		public BannerAd createFromParcel(Parcel in) {
			return new BannerAd(in);
		}
		
		@Override
		public BannerAd[] newArray(int size) {
			return new BannerAd[size];
		}
	};
	
}
