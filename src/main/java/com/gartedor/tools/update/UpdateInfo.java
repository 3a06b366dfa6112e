/*
 * Holds one app update record, which Gson fills from the JSON keys named in SerializedName and
 * which Parcelable lets Android pass between components. The market field has no JSON key, so only
 * its setter or a parcel sets it. The parcel constructor and writeToParcel must handle the seven
 * fields in the same order and with the same types.
 */
package com.gartedor.tools.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo implements Parcelable {

    @SerializedName("apk_sign")
    private String apkSign;// 安装包签名

    @SerializedName("update_desc")
    private String updateDesc;// 更新说明

    @SerializedName("apk_url")
    private String apkUrl;// 下载地址

    @SerializedName("new_version_code")
    private int newVersionCode; // 新版本号

    @SerializedName("new_version_name")
    private String newVersionName; // 新版本名

    @SerializedName("file_size")
    private long fileSize; // 安装包文件大小

    private String market;

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; it hands each
     * parcel to the protected constructor below.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    public UpdateInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: market, URL, signature,
     * version code, name, description, size. Changing one side without the other would put values
     * into the wrong fields or misread the int and long slots.
     */
    protected UpdateInfo(Parcel in) {
        this.market = in.readString();
        this.apkUrl = in.readString();
        this.apkSign = in.readString();
        this.newVersionCode = in.readInt();
        this.newVersionName = in.readString();
        this.updateDesc = in.readString();
        this.fileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getApkSign() {
        return apkSign;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    /**
     * 是否有新版本
     */
    public boolean hasNewVersion(int versionCode) {
        // Uses a strict comparison, so an equal code is not an update: an installed code of 12
        // with a server code of 13 gives true, and 12 with 12 gives false.
        return newVersionCode > versionCode;
    }

    public void setApkSign(String apkSign) {
        this.apkSign = apkSign;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    @Override
    public String toString() {
        // The file size is not included in this text.
        return "market:" + market + " versioncode:" + newVersionCode + "  versionname:" +
                newVersionName + " apkSign:" + apkSign + "   apkUrl:" + apkUrl +
                "   updateDesc:" + updateDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the field order of the parcel constructor.
        dest.writeString(this.market);
        dest.writeString(this.apkUrl);
        dest.writeString(this.apkSign);
        dest.writeInt(this.newVersionCode);
        dest.writeString(this.newVersionName);
        dest.writeString(this.updateDesc);
        dest.writeLong(this.fileSize);
    }
}
