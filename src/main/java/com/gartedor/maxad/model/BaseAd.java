/*
 * Holds the fields and Parcelable support shared by the ad types. Subclasses call the Parcel
 * constructor and writeToParcel through super first, then append their own fields. Two ads are
 * equal when their ids match, whatever their type or other fields, so sets and maps treat ads
 * sharing an id as duplicates.
 */
package com.gartedor.maxad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public abstract class BaseAd implements Parcelable {
	
	/**
	 * Values stored in the type field; a new BaseAd defaults to TYPE_BANNER.
	 */
	public static class MaxAdType {
		public static final int TYPE_BANNER = 1;//banner 广告
		public static final int TYPE_FEED = 2;//feed 广告
		public static final int TYPE_PAGER = 3;//滚动的大banner
		public static final int TYPE_PAGER_ITEM = 4;//滚动的大banner的item
	}
	
	protected String id;
	private int type = MaxAdType.TYPE_BANNER;
	/**
	 * An int flag where canClose accepts only exactly 1, so any other stored value, such as 2,
	 * reads as not closable.
	 */
	protected int canclose = 0;
	protected long expiretime = -1;
	private String tag;
	
	
	public BaseAd(){}
	
	/**
	 * Reads id, type, canclose, expiretime and tag in exactly the order writeToParcel writes them.
	 * Changing one side without the other shifts every later field, including subclass fields.
	 */
	protected BaseAd(Parcel in) {
		id = in.readString();
		type = in.readInt();
		canclose = in.readInt();
		expiretime = in.readLong();
		tag = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(type);
		dest.writeInt(canclose);
		dest.writeLong(expiretime);
		dest.writeString(tag);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	@Override
	public boolean equals(Object o) {
		// TextUtils.equals treats two null ids as equal, so two ads without ids compare equal.
		// hashCode gives 0 for both, which keeps the equals/hashCode contract.
		return o == this || (o != null && o instanceof BaseAd && TextUtils.equals(id, ((BaseAd)o).id));
	}
	
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	
	public BaseAd(String id, int type, int canclose, long expiretime, String tag) {
		this.id = id;
		this.type = type;
		this.canclose = canclose;
		this.expiretime = expiretime;
		this.tag = tag;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public boolean canClose() {
		return canclose == 1;
	}
	
	/**
	 * The boolean form stores 1 or 0, while the int overload below stores any value as given.
	 */
	public void setCanclose(boolean canclose) {
		this.canclose = canclose ? 1:0;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public long getExpireTime() {
		return expiretime;
	}
	
	public void setExpireTime(long expire_time) {
		this.expiretime = expire_time;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public int getCanclose() {
		return canclose;
	}
	
	public void setCanclose(int canclose) {
		this.canclose = canclose;
	}
	
	public long getExpiretime() {
		return expiretime;
	}
	
	public void setExpiretime(long expiretime) {
		this.expiretime = expiretime;
	}
	
	
	
	
}
