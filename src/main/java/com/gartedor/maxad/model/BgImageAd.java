/*
 * Ad with a title, a background image URL and a target URL. BannerAd extends it, and PagerAd holds
 * lists of it. Parcels carry the BaseAd fields first, then title, bg_url and ad_url in that order.
 */
package com.gartedor.maxad.model;

import android.os.Parcel;

public class BgImageAd extends BaseAd {
	
	private String title;
	private String bg_url;
	private String ad_url;
	
	
	public BgImageAd(){}
	
	public BgImageAd(Parcel in) {
		super(in);
		title = in.readString();
		bg_url = in.readString();
		ad_url = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(bg_url);
		dest.writeString(ad_url);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Rebuilds a plain BgImageAd. PagerAd reads its child list with this creator, so subclass
	 * instances in that list come back as BgImageAd.
	 */
	public static final Creator<BgImageAd> CREATOR = new Creator<BgImageAd>() {
		@Override
		public BgImageAd createFromParcel(Parcel in) {
			return new BgImageAd(in);
		}
		
		@Override
		public BgImageAd[] newArray(int size) {
			return new BgImageAd[size];
		}
	};
	
	public BgImageAd(String id, int type, int canclose, long expiretime, String tag, String title, String bg_url,
	                 String ad_url) {
		super(id, type, canclose, expiretime, tag);
		this.title = title;
		this.bg_url = bg_url;
		this.ad_url = ad_url;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getBgUrl() {
		return bg_url;
	}
	
	/**
	 * Writes the same bg_url field as setBg_url below; getBgUrl and getBg_url both read it.
	 */
	public void setBgImage(String bg_image) {
		this.bg_url = bg_image;
	}
	
	public String getAd_url() {
		return ad_url;
	}
	
	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}
	
	public String getBg_url() {
		return bg_url;
	}
	
	public void setBg_url(String bg_url) {
		this.bg_url = bg_url;
	}
	
	
}
