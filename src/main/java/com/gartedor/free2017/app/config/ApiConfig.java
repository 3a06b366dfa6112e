/*
 * Central place for the API base URL and the GIF autoplay setting. The host comes from AppConfig,
 * with a bundled string resource as fallback. The play mode is stored in SecondaryConfig. Wi-Fi
 * state is cached in a volatile static field. The cache is filled on the first needPlayGif call
 * under the Wi-Fi-only mode and stays until resetNetStatus clears it.
 */
package com.gartedor.free2017.app.config;

import android.text.TextUtils;

import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.NetworkUtils;
import com.gartedor.qiqu.R;

/**
 * 接口地址与播放设置
 */
public class ApiConfig {

    /**
     * 播放设置：总是播放
     */
    public static final int PLAY_ALWAYS = 0;
    /**
     * 播放设置：仅 Wi-Fi 下播放
     */
    public static final int PLAY_ONLY_WIFI = 1;

    private static final String KEY_PLAY_SETTING = "play_setting";

    private static final String TAG = ApiConfig.class.getSimpleName();

    // 当前是否 Wi-Fi，null 表示网络变化后还没检测
    private static volatile Boolean wifi;

    /**
     * 接口地址，以 "/" 结尾：配置 "api_host"，没有配置时用随应用发布的默认地址（本机）
     */
    public static String getAPIHost() {
        String host = AppConfig.getInstance().getApiHost();
        if (TextUtils.isEmpty(host)) {
            // Both null and "" from the config fall back to the resource.
            host = CoreApp.getInstance().getString(R.string.net_default_api_host);
        }
        // Normalizes the host so callers can append a path directly. For example, "api" becomes
        // "api/".
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        return host;
    }

    /**
     * 调试用的切换：接口地址只由配置 "api_host"（或默认地址）决定，代码里写死的 IP 不会被请求
     */
    public static void changeHost(String ip) {
        Logger.d(TAG, "changeHost " + ip + " 未生效，当前接口地址 " + getAPIHost());
    }

    public static int getPlaySetting() {
        // When nothing is stored, the result is PLAY_ALWAYS.
        return SecondaryConfig.getInstance().readInt(KEY_PLAY_SETTING, PLAY_ALWAYS);
    }

    public static void playAlways() {
        SecondaryConfig.getInstance().save(KEY_PLAY_SETTING, PLAY_ALWAYS);
    }

    public static void playOnlyWifi() {
        SecondaryConfig.getInstance().save(KEY_PLAY_SETTING, PLAY_ONLY_WIFI);
    }

    /**
     * 是否自动播放 GIF
     */
    public static boolean needPlayGif() {
        // Any stored value other than PLAY_ONLY_WIFI, including unknown ones, means always play.
        if (getPlaySetting() != PLAY_ONLY_WIFI) {
            return true;
        }
        // The network is checked only when the cache is empty. The result is then reused until
        // resetNetStatus.
        if (wifi == null) {
            wifi = NetworkUtils.isWifi(CoreApp.getInstance());
        }
        return wifi;
    }

    /**
     * 网络变化时调用，下次用到时重新检测
     */
    public static void resetNetStatus() {
        wifi = null;
    }
}
