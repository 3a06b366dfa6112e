/*
 * Exposes typed, server-driven settings kept in one SharedPreferences file. saveConfigs writes
 * each top-level field of a JSON response under its own key, and the getters read those keys back
 * with per-key defaults. All access goes through the store that BasePreferences.init sets up, so
 * init must run on the shared instance before any getter or saveConfigs. Numeric flags count as on
 * only when they equal 1.
 */
package com.gartedor.free2017.data.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.util.Logger;
import com.gartedor.qiqu.R;

import java.util.Map;

public class AppConfig extends BasePreferences {
    private static AppConfig instance;


    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * new instance has no store until init is called on it.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * 开屏图片 url
     */
    public String getSplashImageUrl() {
        return readString("splash_image");
    }

    /**
     * 积分任务页面的url
     */
    public String getScorePageUrl() {
        return readString("score_main_url");
    }

    /**
     * 是否激活QQ登录
     */
    public boolean enableQQLogin() {
        // An absent key reads as 0, so QQ login stays off until the config supplies exactly 1; a
        // value such as 2 also counts as off.
        int enable = readInt("qq_login_enable", 0);
        return enable == 1;
    }


    /**
     * 是否激活微博登录
     */
    public boolean enableWeiboLogin() {
        int enableLogin = readInt("weibo_login_enable", 0);
        return enableLogin == 1;
    }



    /**
     * 关于页面 url
     */
    public String getAboutPageUrl() {
        return readString("about_page_url");
    }


    public String getAppPrinciple() {
        return readString("qiqu_principle");
    }


    /**
     * 获取 app 联系方式
     */
    public String getAppContact() {
        return readString("app_contact");
    }


    /**
     * 获取app 标语
     */
    public String getAppSlogan() {
        String appSlogan;
        appSlogan = readString("app_slogan");
        // readString gives an empty string for a missing key, so a missing value and an empty
        // server value both fall back to the bundled resource text.
        if (TextUtils.isEmpty(appSlogan)) {
            appSlogan = CoreApp.getInstance().getString(R.string.default_app_slogan);
        }
        return appSlogan;
    }

    /**
     * 获取水印文字
     */
    public String getWaterMarkText() {
        String waterMarkText;
        waterMarkText = readString("water_mark_text");
        if (TextUtils.isEmpty(waterMarkText)) {
            waterMarkText = "奇趣精选App";
        }
        return waterMarkText;
    }



    /**
     * 获取app 配置版本号
     */
    public int getConfigVersion() {
        // Returns -1 until saveConfigs has stored a version, because readInt(key) defaults to -1.
        return readInt("client_config_version");
    }

    public String getMiAdSplashID() {
        return readString("mi_ad_splash_id");
    }

    public int getMiAdSplashDuration() {
        return readInt("mi_ad_splash_duration", 2);
    }


    /**
     * 保存应用配置信息
     */
    public boolean saveConfigs(JsonObject jresponse) {
        boolean ok = false;
        try {
            if (jresponse != null) {
                long ms1 = System.currentTimeMillis();
                if (jresponse.has("version")) {
                    // The version is committed at once under client_config_version, apart from the
                    // batched editor below, and the loop still writes the same value under the
                    // plain key version. A non-numeric version throws here, and the catch then
                    // returns false with nothing else written.
                    save("client_config_version", jresponse.get("version").getAsInt());
                }
                SharedPreferences.Editor editor = store.getPreference().edit();
                // Each top-level entry is stored by JSON type: booleans as booleans, strings as
                // strings, numbers as ints, and objects or arrays as their JSON text, so nested
                // fields get no keys of their own.
                for (Map.Entry<String, JsonElement> entry : jresponse.entrySet()) {
                    String key = entry.getKey();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    JsonElement value = entry.getValue();
                    if (value == null) {
                        continue;
                    }
                    if (value.isJsonNull()) {
                        // Passing null to putString removes the key, so a JSON null clears any
                        // earlier value.
                        editor.putString(key, null);
                        continue;
                    }
                    if (value instanceof JsonPrimitive) {
                        JsonPrimitive val = value.getAsJsonPrimitive();
                        if (val == null) {
                            continue;
                        }
                        if (val.isBoolean()) {
                            editor.putBoolean(key, val.getAsBoolean());
                            continue;
                        }
                        if (val.isString()) {
                            editor.putString(key, val.getAsString());
                            continue;
                        }
                        if (val.isNumber()) {
                            // intValue narrows the number, so 2.7 is stored as 2, and 3000000000
                            // wraps to -1294967296.
                            editor.putInt(key, val.getAsNumber().intValue());
                            continue;
                        }
                    } else if (value.isJsonObject()) {
                        editor.putString(key, value.getAsJsonObject().toString());
                        continue;
                    } else if (value.isJsonArray()) {
                        editor.putString(key, value.getAsJsonArray().toString());
                        continue;
                    }
                }
                // 进行提交
                editor.apply();
                if (Logger.isDebug()) {
                    long delta = (System.currentTimeMillis() - ms1);
                    Logger.d(logTag, "mira------saveConfigs 耗时 " + delta);
                }
                // True for any non-null response that gets this far, even one with no storable
                // entries.
                ok = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ok;
    }


    /**
     * 微博 app id
     */
    public String getWeiboAppID() {
        return readString("weibo_app_id");
    }

    /**
     * 微博回调地址
     */
    public String getWeiboRedirectURL() {
        return readString("weibo_redirect_url");
    }


    public String getApiHost() {
        return readString("api_host");
    }

    public String getFakeDuanziBannerID() {
        return readString("mi_fake_duanzi_banner_id");
    }



    /**
     * 开屏展示次数
     */
    public int getSplashShowTimes() {
        return readInt("ad_splash_show_times", 1);
    }

    /**
     * 是否展示开屏广告
     */
    public boolean showAdOfSplash() {
        // Same rule as the login flags: only a stored 1 shows the splash ad, and an absent key
        // means off.
        int showAd = readInt("ad_splash_show", 0);
        return showAd == 1;
    }



    /**
     * 获取段子 url 前缀
     */
    public String getDuanziUrlPrefix() {
        return readString("duanzi_url_prefix");
    }
}
