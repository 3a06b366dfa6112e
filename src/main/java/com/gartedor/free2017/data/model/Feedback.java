/*
 * Carries one feedback entry (text, time in seconds, type code and replied flag) across components
 * as a Parcelable. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 反馈实体
 */
public class Feedback implements Parcelable {

    private String content;

    /**
     * 反馈时间, 单位秒
     */
    private long time;

    /**
     * 反馈类型 1:错误 2:建议 3:提问 4:其他
     */
    private int type;

    /**
     * 是否已回复 1:是
     */
    private int replyed;

    public Feedback() {
    }

    /**
     * Order and types must match writeToParcel: string, long, int, int.
     */
    protected Feedback(Parcel in) {
        content = in.readString();
        time = in.readLong();
        type = in.readInt();
        replyed = in.readInt();
    }

    public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel in) {
            return new Feedback(in);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeInt(replyed);
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isReplyed() {
        // Only 1 counts as replied; any other value gives false.
        return replyed == 1;
    }
}
