/*
 * Holds an SMS verification code in salted, encoded form, together with the phone and an expiry in
 * epoch seconds, so an entered code can be checked on the device. validate encodes the input with
 * the given phone through encodeSmsCodeForClientV2. It passes only when the result equals the
 * stored value and the expiry is still ahead. The parcel reads and writes phone, encodeCode and
 * expireTime in the same order.
 */
package com.gartedor.free2017.ui.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.StringEncoder;

/**
 * 短信验证码（客户端验证）
 */
@SuppressWarnings("WeakerAccess")
public class SmsCode implements Parcelable {

    private String encodeCode; // 加密后的验证码
    private long expireTime; // 验证码过期时间点（秒级时间戳）
    private String phone;

    /**
     * Read order must mirror writeToParcel.
     */
    protected SmsCode(Parcel in) {
        phone = in.readString();
        encodeCode = in.readString();
        expireTime = in.readLong();
    }

    /**
     * phone is not set here; callers set it through setPhone.
     */
    public SmsCode(String encodeCode, long expireTime) {
        this.encodeCode = encodeCode;
        this.expireTime = expireTime;
    }

    /**
     * 客户端加密算法
     * 加密（用手机号码加盐加密）
     */
    public static String encodeSmsCodeForClientV2(String phone, String code) {
        return StringEncoder.encode(phone + "&_8" + code);
    }

    public static boolean validate(SmsCode smsCode, String phone, String input) {
        boolean pass = false;
        if (smsCode != null) {
            String encode = encodeSmsCodeForClientV2(phone, input);
            Logger.d("TEST", "dbg-----验证码已加密");

            // The phone argument, not smsCode.phone, salts the input. Times are compared in
            // seconds: with expireTime 1000 and a clock of 999,500 ms, 1000 − 999 = 1 > 0 passes,
            // and at 1,000,000 ms the difference is 0 and it fails.
            if (TextUtils.equals(smsCode.encodeCode, encode)
                    && (smsCode.expireTime - System.currentTimeMillis() / 1000) > 0) {
                pass = true;
            }
        }
        return pass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(encodeCode);
        dest.writeLong(expireTime);
    }

    public static final Creator<SmsCode> CREATOR = new Creator<SmsCode>() {
        @Override
        public SmsCode createFromParcel(Parcel in) {
            return new SmsCode(in);
        }

        @Override
        public SmsCode[] newArray(int size) {
            return new SmsCode[size];
        }
    };

    public String getEncodeCode() {
        return encodeCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
