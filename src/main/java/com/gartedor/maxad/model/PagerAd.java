/*
 * Rotating large-banner ad holding a list of BgImageAd items and a switch interval. Its parcel
 * form appends the item list after the BaseAd fields. switchtime is not written, so a copy rebuilt
 * from a parcel holds the 4000 default.
 */
package com.gartedor.maxad.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class PagerAd extends BaseAd {
	private List<BgImageAd> adlist = new ArrayList<>();
	/**
	 * Starts at 4000 and has no setter.
	 */
	private long switchtime = 4000;
	
	
	public PagerAd(){}
	
	
	protected PagerAd(Parcel in) {
		super(in);
		// read back in the same typed format writeToParcel uses
		adlist = in.createTypedArrayList(BgImageAd.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(adlist);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<PagerAd> CREATOR = new Creator<PagerAd>() {
		@Override
		public PagerAd createFromParcel(Parcel in) {
			return new PagerAd(in);
		}
		
		@Override
		public PagerAd[] newArray(int size) {
			return new PagerAd[size];
		}
	};
	
	public List<BgImageAd> getAdlist() {
		return adlist;
	}
	
	public void setAdlist(List<BgImageAd> adlist) {
		this.adlist = adlist;
	}
	
	public long getSwitchtime() {
		return switchtime;
	}
	
	/**
	 * Returns 0 when the list was set to null, so callers can size a pager without a null check.
	 */
	public int getItemCount(){
		return adlist != null ? adlist.size() : 0;
	}
}
