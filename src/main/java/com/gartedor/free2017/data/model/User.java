/*
 * Holds one user: id, name, avatar URL, gender, score and age. DuanziDao stores it in a post's
 * AUTHOR column through UserConverter, and it travels inside a Duanzi as a nested Parcelable. The
 * Parcel constructor reads the six fields in the order writeToParcel writes them.
 */
package com.gartedor.free2017.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户实体, 对应表 "user" (UserDao)
 */
public class User implements Parcelable {

    private String id;

    private String name;

    /**
     * 头像 url
     */
    private String avatar;

    /**
     * 性别 1:男 0:女
     */
    private int gender;

    /**
     * 积分
     */
    private int score;

    private int age;

    public User() {
    }

    /**
     * All-fields constructor, with its arguments in the same order as the Parcel fields.
     */
    public User(String id, String name, String avatar, int gender, int score, int age) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.gender = gender;
        this.score = score;
        this.age = age;
    }

    /**
     * Read order must match writeToParcel (three strings, then three ints), or every later field
     * gets the wrong value.
     */
    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        score = in.readInt();
        age = in.readInt();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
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
        dest.writeString(avatar);
        dest.writeInt(gender);
        dest.writeInt(score);
        dest.writeInt(age);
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isMale() {
        // Only 1 means male; 0 and any other value give false.
        return gender == 1;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String toString() {
        // Lists every field in one line; null strings print as "null".
        return "id=" + id + " name=" + name + " avatar=" + avatar + " gender=" + gender
                + " score=" + score + " age=" + age;
    }
}
