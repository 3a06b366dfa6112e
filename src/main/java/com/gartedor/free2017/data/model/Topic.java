/*
 * Holds a topic's id, title, description, icon, post count and two int flags, and can be rebuilt
 * from a Parcel. The Parcel constructor and writeToParcel use the same field order. descStr is not
 * written to the Parcel, so an unparceled Topic builds that text again on its first getDescStr
 * call.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class Topic implements Parcelable {
    /**
     * ID
     */
    private  String id;
    /**
     * 标题
     */
    private String title;
    /**
     * desc
     */
    private String desc;
    /**
     * iconurl
     */
    private String icon;
    /**
     * 总帖数
     */
    private int count;
    /**
     * 是否可以发布帖子
     */
    private int canpublish = 0;
    /**
     * 是否所有帖子
     */
    private int type = 1;

    /**
     * Cached display text built by getDescStr and reused on later calls.
     */
    private CharSequence descStr;

    public Topic() {
    }

    public Topic(String tpcid, String title) {
        this.id = tpcid;
        this.title = title;
    }

    protected Topic(Parcel in) {
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        icon = in.readString();
        count = in.readInt();
        canpublish = in.readInt();
        type = in.readInt();
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public boolean canPublish() {
        // canpublish starts at 0, so a topic can only be published when the value 1 arrived
        // through the Parcel.
        return canpublish == 1;
    }

    public boolean isAll() {
        // type starts at 1, so a Topic from either public constructor counts as "all". The value 2
        // means text, and any other value is neither.
        return type == 1;
    }

    public boolean isText() {
        return type == 2;
    }

    public CharSequence getDescStr() {
        // The built text always contains the count part, so after the first call it is never empty
        // again and the cached object is returned.
        if (TextUtils.isEmpty(descStr)) {
            String countStr = " 总贴数" + count;
            String descText = desc == null ? "" : desc;
            // Example: desc "abc" and count 12 give "abc 总贴数12", colored from index 3 to the end.
            // A null desc colors the whole text. EXCLUSIVE_INCLUSIVE lets text inserted at the end
            // take the color too.
            descStr = new SpannableStringBuilder(descText + countStr);
            ((SpannableStringBuilder) descStr).setSpan(
                    new ForegroundColorSpan(0xFFFF7043),
                    descText.length(), descStr.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            );
        }
        return descStr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(icon);
        dest.writeInt(count);
        dest.writeInt(canpublish);
        dest.writeInt(type);
    }
}
