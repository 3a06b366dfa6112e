/*
 * An Application subclass that keeps a static reference to itself and sets up the app's shared
 * services in a fixed order when the process starts: analytics, the three config stores, the
 * database and the user manager come first, followed by user and market logging, the HTTP request
 * manager and the ad library. getInstance returns null until onCreate has run. runThread passes
 * work to the shared background executor, which onTerminate resets.
 */
package com.gartedor.free2017.app;

import android.app.Application;

import com.gartedor.net.http.request.RequestManager;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.app.thread.BackgroundExecutor;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.data.config.SignInConfig;
import com.gartedor.free2017.data.database.DatabaseManager;
import com.gartedor.free2017.util.Logger;
import com.gartedor.maxad.MaxAd;

/**
 * App核心
 */
public class CoreApp extends Application {

    private static final String TAG = CoreApp.class.getSimpleName();
    private static CoreApp instance;

    public static CoreApp getInstance() {
        return instance;
    }

    public static void runThread(Runnable runnable) {
        BackgroundExecutor.getInstance().run(runnable);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before init, so code that runs during initialisation can already reach getInstance.
        instance = this;

        init();
    }

    @Override
    public void onTerminate() {
        BackgroundExecutor.reset();
        super.onTerminate();
    }

    private void init() {
        //初始化统计
        AnalyticsLogger.init(this);
        //初始化二级配置
        SecondaryConfig.getInstance().init(".app");
        //初始化配置
        AppConfig.getInstance().init(".app_config");
        //初始化签到配置
        SignInConfig.getInstance().init(".sign_in");
        //数据库
        initDatabaseManager();
        //初始化用户管理
        UserManager.getInstance().init();

        AnalyticsLogger.logUser();

        AnalyticsLogger.logMarket(this);

        // The debug flag from Logger goes to both the request manager and the ad library.
        RequestManager.init(this, Logger.isDebug());

        Logger.d(TAG, "VolleyKit Version: " + RequestManager.getVersionCode() + "[" + RequestManager.getVersionName() + "]");

        MaxAd.init(Logger.isDebug());
    }

    private void initDatabaseManager() {
        // If database setup fails, only the stack trace is printed and startup carries on.
        try {
            DatabaseManager.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {

    }

}
