/*
 * Caches the logged-in user as a JSON string under a single key in SecondaryConfig, using Gson in
 * both directions. Saving null writes an empty string, and readUserInfo reads that back as null,
 * so clear and saveUserInfo(null) both empty the cache.
 */
package com.gartedor.free2017.app.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.data.model.User;

/**
 * 用户信息缓存
 */

public class UserStore {

    private static final String TAG = UserStore.class.getSimpleName();
    private static final String KEY_LOGIN_USER_INFO = "login_user_info";

    public static boolean clear() {
        return saveUserInfo(null);
    }

    public static User readUserInfo() {
        String data = SecondaryConfig.getInstance().readString(KEY_LOGIN_USER_INFO);//获取缓存数据
        if (TextUtils.isEmpty(data)) {//若缓存数据为空则返回空
            return null;
        }
        return new Gson().fromJson(data, User.class);
    }

    public static boolean saveUserInfo(User user) {
        String data = user == null ? "" : new Gson().toJson(user);
        return SecondaryConfig.getInstance().save(KEY_LOGIN_USER_INFO, data);
    }
}
