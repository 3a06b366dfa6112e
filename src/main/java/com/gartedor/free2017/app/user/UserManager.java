/*
 * Holds the logged-in user in a lazy singleton. init loads the cached user from UserStore. onLogin
 * and logout keep memory and storage in step, and logout also announces the change by broadcast.
 * checkLogin is a static gate that opens the login screen when nobody is logged in.
 */
package com.gartedor.free2017.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.ui.user.LoginActivity;

/**
 * 登录用户管理
 */
public class UserManager {

    private static UserManager instance;

    /**
     * 当前登录用户, 未登录时为 null
     */
    private User loginUser;

    private UserManager() {
    }

    public synchronized static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * 读取缓存的登录用户
     */
    public void init() {
        // Must run before isLogin or getLoginUser, or they report logged out even when a user is
        // cached.
        loginUser = UserStore.readUserInfo();
    }

    public boolean isLogin() {
        return loginUser != null;
    }

    public User getLoginUser() {
        return loginUser;
    }

    /**
     * 未登录时为 null
     */
    public String getLoginUserID() {
        return loginUser != null ? loginUser.getId() : null;
    }

    /**
     * 登录成功或用户信息更新后保存用户
     *
     * @return 是否保存成功
     */
    public boolean onLogin(User user) {
        // The in-memory user is set even when saving fails, so the return value only reflects
        // storage.
        loginUser = user;
        return UserStore.saveUserInfo(user);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Storage is cleared and the field nulled before the broadcast, so receivers already see
        // the logged-out state.
        UserStore.clear();
        loginUser = null;
        Broadcasts.sendAccountLogout();
    }

    /**
     * 未登录时打开登录页面
     *
     * @return 是否已登录
     */
    public static boolean checkLogin(Context context) {
        if (getInstance().isLogin()) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context requires a new task, hence the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }
}
