/*
 * Holds one post, read from JSON through Gson, stored in the duanzi table by DuanziDao and passed
 * between components as a Parcelable. Gson fills topicId and topicName from the tpcid and tpcname
 * keys. The int flags liked, shoucang and wallpaper mean true only when they equal 1, and the is*
 * helpers read them that way. type chooses the kind of post through isText, isNormalImage, isGif
 * and isVideo, and validateType rejects any other value. like() and addCmcount() change only the
 * local counts.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 段子实体, 对应表 "duanzi" (DuanziDao)
 */
public class Duanzi implements Parcelable {

    /**
     * 段子类型, 与频道的 type 相同: 3 最新, 4 段子, 5 图片, 6 GIF, 7 视频
     */
    public static final int TYPE_TEXT = 4;
    public static final int TYPE_IMAGE = 5;
    public static final int TYPE_GIF = 6;
    public static final int TYPE_VIDEO = 7;

    /**
     * Primary key of the duanzi table; DuanziDao.hasKey treats a null id as no key.
     */
    private String id;

    /**
     * Compared with the TYPE_ constants. validateType accepts only 4 to 7, so 3, which is listed
     * for a channel above, is not a valid post type.
     */
    private int type;

    /**
     * 发布时间
     */
    private long time;

    private String content;

    /**
     * 作者
     */
    private User author;

    private ArrayList<Image> images;

    private Video video;

    /**
     * 点赞数
     */
    private int likecnt;

    /**
     * 评论数
     */
    private int cmcount;

    /**
     * 是否已赞 1:是
     */
    private int liked;

    /**
     * 是否已收藏 1:是
     */
    private int shoucang;

    @SerializedName("tpcid")
    private String topicId;

    @SerializedName("tpcname")
    private String topicName;

    /**
     * 是否壁纸 1:是
     */
    private int wallpaper;

    public Duanzi() {
    }

    /**
     * All-fields constructor that DuanziDao.readEntity calls, with its arguments in the table's
     * column order.
     */
    public Duanzi(String id, int type, long time, String content, User author, ArrayList<Image> images,
                  Video video, int likecnt, int cmcount, int liked, int shoucang, String topicId,
                  String topicName, int wallpaper) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.content = content;
        this.author = author;
        this.images = images;
        this.video = video;
        this.likecnt = likecnt;
        this.cmcount = cmcount;
        this.liked = liked;
        this.shoucang = shoucang;
        this.topicId = topicId;
        this.topicName = topicName;
        this.wallpaper = wallpaper;
    }

    /**
     * Field order must match writeToParcel exactly. author and video are read as nested
     * Parcelables with their own classes' loaders, and images is rebuilt with Image.CREATOR, so a
     * null list written by writeTypedList comes back as null.
     */
    protected Duanzi(Parcel in) {
        id = in.readString();
        type = in.readInt();
        time = in.readLong();
        content = in.readString();
        author = in.readParcelable(User.class.getClassLoader());
        images = in.createTypedArrayList(Image.CREATOR);
        video = in.readParcelable(Video.class.getClassLoader());
        likecnt = in.readInt();
        cmcount = in.readInt();
        liked = in.readInt();
        shoucang = in.readInt();
        topicId = in.readString();
        topicName = in.readString();
        wallpaper = in.readInt();
    }

    public static final Creator<Duanzi> CREATOR = new Creator<Duanzi>() {
        @Override
        public Duanzi createFromParcel(Parcel in) {
            return new Duanzi(in);
        }

        @Override
        public Duanzi[] newArray(int size) {
            return new Duanzi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeLong(time);
        dest.writeString(content);
        dest.writeParcelable(author, flags);
        dest.writeTypedList(images);
        dest.writeParcelable(video, flags);
        dest.writeInt(likecnt);
        dest.writeInt(cmcount);
        dest.writeInt(liked);
        dest.writeInt(shoucang);
        dest.writeString(topicId);
        dest.writeString(topicName);
        dest.writeInt(wallpaper);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    /**
     * 第一张图片, 没有图片时为 null
     */
    public Image getImage() {
        // Checks the count first, so a null list and an empty list both give null instead of
        // throwing.
        return getImageCount() > 0 ? images.get(0) : null;
    }

    public int getImageCount() {
        // A missing list counts as zero images: null gives 0, and a list of three gives 3.
        return images == null ? 0 : images.size();
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public String getVideoUrl() {
        // Reads the Video's url field directly, giving null when there is no video.
        return video == null ? null : video.url;
    }

    public int getLikecnt() {
        return likecnt;
    }

    public void setLikecnt(int likecnt) {
        this.likecnt = likecnt;
    }

    public int getCmcount() {
        return cmcount;
    }

    public void setCmcount(int cmcount) {
        this.cmcount = cmcount;
    }

    /**
     * Adds one to the local comment count only.
     */
    public void addCmcount() {
        cmcount++;
    }

    public int getLiked() {
        return liked;
    }

    public boolean isLiked() {
        return liked == 1;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    /**
     * 点赞: 标记已赞, 点赞数加一
     */
    public void like() {
        // Each call adds one to likecnt whatever liked was before; 10 becomes 11 on the first call
        // and 12 on a second.
        liked = 1;
        likecnt++;
    }

    public int getShoucang() {
        return shoucang;
    }

    public boolean isShoucang() {
        return shoucang == 1;
    }

    public void setShoucang(boolean shoucang) {
        // Stores the boolean as the 1 or 0 that isShoucang and the table's SHOUCANG column use.
        this.shoucang = shoucang ? 1 : 0;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getWallpaper() {
        return wallpaper;
    }

    public boolean isWallpaper() {
        return wallpaper == 1;
    }

    public void setWallpaper(int wallpaper) {
        this.wallpaper = wallpaper;
    }

    public boolean isText() {
        return type == TYPE_TEXT;
    }

    public boolean isNormalImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isGif() {
        return type == TYPE_GIF;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    /**
     * 是否已知的段子类型
     */
    public boolean validateType() {
        // True only for types 4 to 7; any other value, such as 3 or 0, gives false.
        return isText() || isNormalImage() || isGif() || isVideo();
    }
}
