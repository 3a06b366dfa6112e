/*
 * Comment record. Replies are flattened under their top-level comment through parentid. It carries
 * the author, the optional replied-to user, and a time in seconds. It derives the display name
 * line and the formatted time, and it is Parcelable with nested User objects.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gartedor.free2017.util.DateUtil;

/**
 * 评论实体. 回复被平铺在其主评论之下, parentid 为主评论的 id
 */
public class Comment implements Parcelable {

    private String id;

    /**
     * 评论者 id
     */
    private String userid;

    /**
     * 主评论 id, 主评论自身为空或 "0"
     */
    private String parentid;

    private String content;

    /**
     * 评论者
     */
    private User user;

    /**
     * 被回复的用户, 主评论为 null
     */
    private User touser;

    /**
     * 评论时间, 单位秒
     */
    private long time;

    public Comment() {
    }

    /**
     * Field order must match writeToParcel. Both users are read with User's class loader so they
     * unparcel as User.
     */
    protected Comment(Parcel in) {
        id = in.readString();
        userid = in.readString();
        parentid = in.readString();
        content = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
        touser = in.readParcelable(User.class.getClassLoader());
        time = in.readLong();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userid);
        dest.writeString(parentid);
        dest.writeString(content);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(touser, flags);
        dest.writeLong(time);
    }

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getParentid() {
        return parentid;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    public long getTime() {
        return time;
    }

    /**
     * 是否主评论
     */
    public boolean isParentComment() {
        // A comment is top-level when parentid is null, empty, or "0". Any other value is a reply.
        return TextUtils.isEmpty(parentid) || "0".equals(parentid);
    }

    /**
     * 昵称行: 主评论为评论者昵称, 回复为 "A 回复 B"
     */
    public CharSequence getReplyText() {
        // A missing author shows as an empty name rather than failing.
        String name = user != null ? user.getName() : "";
        // A reply without touser falls back to just the author's name.
        if (isParentComment() || touser == null) {
            return name;
        }
        // For example, author A replying to B gives "A 回复 B".
        return name + " 回复 " + touser.getName();
    }

    public String getTimeStr() {
        // The time is stored in seconds and is multiplied by 1000 to milliseconds before
        // formatting.
        return DateUtil.timeStamp2Time(time * 1000L);
    }
}
