/*
 * Channel record, stored in the "channel" table through ChannelDao and passed between components
 * as a Parcelable. The id is the table key. Setters exist so the DAO can refill an existing object
 * from a cursor.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 频道实体, 对应表 "channel" (ChannelDao)
 */
public class Channel implements Parcelable {

    private String id;

    private String name;

    /**
     * 频道的段子类型: 3 最新, 4 段子, 5 图片, 6 GIF, 7 视频
     */
    private int type;

    /**
     * 频道内容类别
     */
    private int ctype;

    public Channel() {
    }

    /**
     * Used by ChannelDao.readEntity. The arguments follow the table's column order.
     */
    public Channel(String id, String name, int type, int ctype) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.ctype = ctype;
    }

    /**
     * The order must mirror writeToParcel: two strings, then type, then ctype.
     */
    protected Channel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        ctype = in.readInt();
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(ctype);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }
}
