/*
 * Turns app actions into named custom events for the Answers analytics kit, and attaches the
 * logged-in user to Crashlytics crash reports. init registers both kits with Fabric; every other
 * method then reaches Answers through its shared singleton, or Crashlytics through its static
 * setters, so init is meant to run first. Many events carry the same context attributes: the
 * market name from AppUtils and the version name read through the CoreApp instance, plus an id
 * taken from a model object. Where input may be missing, a method either returns early without
 * logging or substitutes the "NULL" placeholder from stringOrNull.
 */
package com.gartedor.free2017.analytics;

import io.fabric.sdk.android.Fabric;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.data.model.Discuss;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.User;
import com.gartedor.maxad.model.BaseAd;
import com.gartedor.maxad.model.BgImageAd;
import com.gartedor.maxad.model.PagerAd;

import java.util.HashMap;

/**
 * All members are static and the class keeps no fields, so every method builds a fresh CustomEvent
 * and hands it straight to Answers.
 */
public class AnalyticsLogger {


    /**
     * Maps both null and the empty string to the literal "NULL", so the attribute is still written
     * with a visible placeholder; for example stringOrNull(null) and stringOrNull("") both return
     * "NULL", while "42" comes back unchanged.
     */
    private static String stringOrNull(String value) {
        return TextUtils.isEmpty(value) ? "NULL" : value;
    }

    // 初始化 Crashlytics 与 Answers
    public static void init(Context ctx) {
        // Debug mode of the kits follows Logger.isDebug(); the other methods rely on the Answers
        // kit registered here when they call Answers.getInstance().
        Fabric.with(new Fabric.Builder(ctx).kits(new Crashlytics(), new Answers()).debuggable(Logger.isDebug()).build());
    }


    // 文章列表刷新
    public static void logArticleRefresh() {
        // Carries no attributes; only the event name separates a refresh from a load-more.
        Answers.getInstance().logCustom(new CustomEvent("article_item_list_refresh"));
    }

    // 文章列表加载更多
    public static void logArticleLoadMore() {
        Answers.getInstance().logCustom(new CustomEvent("article_item_list_loadmore"));
    }

    // 专题列表刷新
    public static void logTopicRefresh() {
        Answers.getInstance().logCustom(new CustomEvent("topic_item_list_refresh"));
    }

    // 专题列表加载更多
    public static void logTopicLoadMore() {
        Answers.getInstance().logCustom(new CustomEvent("topic_item_list_loadmore"));
    }

    // 进入专题详情
    public static void logGotoTopicDetail(String topicId) {
        // A null or empty topic id drops the event entirely rather than logging a placeholder, the
        // opposite choice to logArticleRead.
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("topic_deital_show")
                .putCustomAttribute("topicid", topicId));
    }

    // 专题详情刷新
    public static void logTopicDetailRefresh(String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("topic_detail_list_refresh")
                .putCustomAttribute("topicid", topicId));
    }

    // 专题详情加载更多
    public static void logTopicDetailLoadMore(String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("topic_detail_list_loadmore")
                .putCustomAttribute("topicid", topicId));
    }

    // 频道列表刷新
    public static void logChannelRefresh(String channelId) {
        // Same early-return guard as the topic methods: with no channel id, no event is sent.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("channel_list_refresh")
                .putCustomAttribute("channelid", channelId));
    }

    // 频道列表加载更多
    public static void logChannelLoadMore(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("channel_list_loadmore")
                .putCustomAttribute("channelid", channelId));
    }

    // 讨论列表刷新
    public static void logDiscussRefresh() {
        Answers.getInstance().logCustom(new CustomEvent("discuss_item_list_refresh"));
    }

    // 讨论列表加载更多
    public static void logDiscussLoadMore() {
        Answers.getInstance().logCustom(new CustomEvent("discuss_item_list_loadmore"));
    }

    // 进入讨论详情
    public static void logGotoDiscussDetail(String discussId) {
        // No discuss id means no event; a present id is stored under "discussid".
        if (TextUtils.isEmpty(discussId)) {
            return;
        }
        Answers.getInstance().logCustom(new CustomEvent("discuss_deital_show")
                .putCustomAttribute("discussid", discussId));
    }

    // 文章浏览
    public static void logArticleRead(Article article) {
        CustomEvent event = new CustomEvent("article_read");
        // A null article and an article with an empty id both yield "NULL", so the event is always
        // sent; the ternary is needed because stringOrNull alone cannot protect the getId() call
        // on a null article.
        event.putCustomAttribute("article_id", article != null ? stringOrNull(article.getId()) : "NULL");
        event.putCustomAttribute("market", AppUtils.getMarketName());
        // The version is read through the application-wide CoreApp instance, which is why no
        // Context parameter is needed here.
        event.putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance()));
        Answers.getInstance().logCustom(event);
    }

    // 用户手动检查更新
    public static void logCheckUpdateByUser() {
        Answers.getInstance().logCustom(new CustomEvent("check_update_by_user"));
    }

    // 经检测，有新版本
    public static void logHasNewVersion(boolean byUser, String versionName, int versionCode) {
        // A null name is recorded as "unknown"; unlike stringOrNull, an empty name passes through
        // unchanged.
        if (versionName == null) {
            versionName = "unknown";
        }
        // Booleans are stored as the numbers 1 and 0. local_version_code pairs the offered code
        // with the installed one, for example offered 25 against installed 23.
        Answers.getInstance().logCustom(new CustomEvent("check_update_has_new")
                .putCustomAttribute("byuser", byUser ? 1 : 0)
                .putCustomAttribute("version_name", versionName)
                .putCustomAttribute("version_code", versionCode)
                .putCustomAttribute("local_version_code", AppUtils.getVersionCode(CoreApp.getInstance())));
    }

    // 用户选择新版本下载选项
    public static void logNewVersionOption(boolean download, String versionName, int versionCode) {
        // Same null handling as logHasNewVersion; download true records 1 and false records 0.
        if (versionName == null) {
            versionName = "unknown";
        }
        Answers.getInstance().logCustom(new CustomEvent("check_update_new_version_option")
                .putCustomAttribute("download", download ? 1 : 0)
                .putCustomAttribute("version_name", versionName)
                .putCustomAttribute("version_code", versionCode)
                .putCustomAttribute("local_version_code", AppUtils.getVersionCode(CoreApp.getInstance())));
    }

    // 刷新当前渠道失败
    public static void logRefreshChannelFailed(boolean hasChannel) {
        Answers.getInstance().logCustom(new CustomEvent("refresh_channel_failed")
                .putCustomAttribute("has_channels", hasChannel ? 1 : 0));
    }

    // 应用市场名称
    public static void logMarket(Context context) {
        // Unlike most methods here, the version name is read through the caller's context rather
        // than CoreApp.
        Answers.getInstance().logCustom(new CustomEvent("app_market")
                .putCustomAttribute("name", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(context)));
    }

    // 发布段子按钮点击
    public static void logPublishDuanziButtonClicked() {
        CustomEvent event = new CustomEvent("publish_duanzi_btn_clicked");
        event.putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance()));

        // A logged-in user is tagged with their id, while an anonymous click gets nologin set to 1
        // instead, so each event carries exactly one of the two attributes.
        if (UserManager.getInstance().isLogin()) {
            event.putCustomAttribute("userid", UserManager.getInstance().getLoginUserID());
        } else {
            event.putCustomAttribute("nologin", 1);
        }
        Answers.getInstance().logCustom(event);
    }

    // 主界面发布按钮被点击
    public static void logMainPublishButtonClicked() {
        CustomEvent event = new CustomEvent("main_publish_btn_clicked");
        event.putCustomAttribute("market", AppUtils.getMarketName()).putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance()));
        // Same login branching as logPublishDuanziButtonClicked, under a different event name.
        if (UserManager.getInstance().isLogin()) {
            event.putCustomAttribute("userid", UserManager.getInstance().getLoginUserID());
        } else {
            event.putCustomAttribute("nologin", 1);
        }
        Answers.getInstance().logCustom(event);
    }

    // 签到
    public static void logQianDao() {
        CustomEvent event = new CustomEvent("qiandao_action");
        event.putCustomAttribute("market", AppUtils.getMarketName()).putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance()));
        // Again, a userid or nologin branch decides the identity attribute for the sign-in event.
        if (UserManager.getInstance().isLogin()) {
            event.putCustomAttribute("userid", UserManager.getInstance().getLoginUserID());
        } else {
            event.putCustomAttribute("nologin", 1);
        }
        Answers.getInstance().logCustom(event);
    }

    // 进入登录页面
    public static void logGotoLoginPage() {
        Answers.getInstance().logCustom(new CustomEvent("login_goto_login_page")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 启动相应方式的登录
    public static void logLoginByStart(@IntRange(from=1, to=3) final int loginType) {
        // Maps loginType to an event name: 1, 2 and 3 select the phone, qq and weibo names. Any
        // other value leaves eventId null. @IntRange is only a lint hint, so the isEmpty check
        // below is what prevents logging an event with no name.
        String eventId = null;
        switch (loginType) {
            case 1:
                eventId = "login_by_phone_start";
                break;
            case 2:
                eventId = "login_by_qq_start";
                break;
            case 3:
                eventId = "login_by_weibo_start";
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute("market", AppUtils.getMarketName())
                    .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
        }
    }

    // 登录授权成功
    public static void logLoginByAuthSuccess(@IntRange(from=1, to=3) final int loginType, String platformKey) {
        // Same 1..3 mapping as logLoginByStart, but here the event also records platformKey, with
        // null or empty shown as "NULL".
        String eventId = null;
        switch (loginType) {
            case 1:
                eventId = "login_by_phone_verify_ok";
                break;
            case 2:
                eventId = "login_by_qq_auth_ok";
                break;
            case 3:
                eventId = "login_by_weibo_auth_ok";
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute("market", AppUtils.getMarketName())
                    .putCustomAttribute("platform_key", stringOrNull(platformKey))
                    .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
        }
    }

    // 登录授权失败
    public static void logLoginByAuthFailed(@IntRange(from=1, to=3) final int loginType, String platformKey) {
        // Failure counterpart of logLoginByAuthSuccess, with identical attributes and the same
        // out-of-range behaviour.
        String eventId = null;
        switch (loginType) {
            case 1:
                eventId = "login_by_phone_auth_failed";
                break;
            case 2:
                eventId = "login_by_qq_auth_failed";
                break;
            case 3:
                eventId = "login_by_weibo_auth_failed";
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute("market", AppUtils.getMarketName())
                    .putCustomAttribute("platform_key", stringOrNull(platformKey))
                    .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
        }
    }

    // 登录授权被用户取消
    public static void logLoginByAuthCancel(@IntRange(from=1, to=3) final int loginType, String platformKey) {
        // Cancel counterpart; a loginType of 0 or 4 logs nothing.
        String eventId = null;
        switch (loginType) {
            case 1:
                eventId = "login_by_phone_auth_cancel";
                break;
            case 2:
                eventId = "login_by_qq_auth_cancel";
                break;
            case 3:
                eventId = "login_by_weibo_auth_cancel";
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute("market", AppUtils.getMarketName())
                    .putCustomAttribute("platform_key", stringOrNull(platformKey))
                    .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
        }
    }

    // 注册流程获取验证码
    public static void logRegisterByPhoneGetVerifyCode(String phoneNo) {
        // Registration-step events share one shape: a fixed name plus market and version.
        Answers.getInstance().logCustom(new CustomEvent("reg_by_phone_get_code")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 开始验证手机号
    public static void logRegisterByPhoneVerifyStart() {
        Answers.getInstance().logCustom(new CustomEvent("reg_by_phone_verify_start")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 手机号验证成功
    public static void logRegisterByPhoneVerifySuccess() {
        Answers.getInstance().logCustom(new CustomEvent("reg_by_phone_verify_success")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 手机号验证失败
    public static void logRegisterByPhoneVerifyFailed(String phoneNo, String verifyCode) {
        Answers.getInstance().logCustom(new CustomEvent("reg_by_phone_verify_failed")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 启动设置用户信息流程
    public static void logRegisterByPhoneSetInfoStart(String phoneNo, String verifyCode) {
        Answers.getInstance().logCustom(new CustomEvent("reg_by_phone_set_info_start")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 设置用户信息成功
    public static void logRegisterByPhoneSetInfoSuccess(String phoneNo, String verifyCode, String newUserId) {
        // The only registration event with an id attribute: the new user id, or "NULL" if it is
        // missing.
        Answers.getInstance().logCustom(new CustomEvent("reg_by_phone_set_info_success")
                .putCustomAttribute("new_user_id", stringOrNull(newUserId))
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 设置用户信息失败
    public static void logRegisterByPhoneSetInfoFailed(String phoneNo, String verifyCode) {
        Answers.getInstance().logCustom(new CustomEvent("reg_by_phone_set_info_failed")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 设置用户信息被取消
    public static void logRegisterByPhoneSetInfoCancel() {
        Answers.getInstance().logCustom(new CustomEvent("reg_by_phone_set_info_cancel")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 段子分享至微信
    public static void logShareDuanziToWeChat(Duanzi duanzi, @NonNull String shareSource) {
        // In the share events the market name is stored under "name", while the login and
        // registration events use "market"; shareSource is written as given.
        Answers.getInstance().logCustom(new CustomEvent("share_duanzi_to_wechat")
                .putCustomAttribute("duanzi_id", duanzi != null ? stringOrNull(duanzi.getId()) : "NULL")
                .putCustomAttribute("share_source", shareSource)
                .putCustomAttribute("name", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 段子开始分享到qq
    public static void logShareDuanziToQQStart(Duanzi duanzi) {
        // The duanzi id falls back to "NULL" for both a null duanzi and an empty id, as in the
        // other share events.
        Answers.getInstance().logCustom(new CustomEvent("share_duanzi_to_qq_msg_start")
                .putCustomAttribute("duanzi_id", duanzi != null ? stringOrNull(duanzi.getId()) : "NULL")
                .putCustomAttribute("name", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 段子分享到qq成功
    public static void logShareDuanziToQQSuccess(Duanzi duanzi) {
        Answers.getInstance().logCustom(new CustomEvent("share_duanzi_to_qq_msg_success")
                .putCustomAttribute("duanzi_id", duanzi != null ? stringOrNull(duanzi.getId()) : "NULL")
                .putCustomAttribute("name", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 文章分享至微信
    public static void logShareArticleToWeChat(Article article, @NonNull String shareSource) {
        Answers.getInstance().logCustom(new CustomEvent("share_article_to_wechat")
                .putCustomAttribute("article_id", article != null ? stringOrNull(article.getId()) : "NULL")
                .putCustomAttribute("share_source", shareSource)
                .putCustomAttribute("name", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }


    // 文章开始分享到qq
    public static void logShareArticleToQQStart(Article article) {
        Answers.getInstance().logCustom(new CustomEvent("share_article_to_qq_msg_start")
                .putCustomAttribute("article_id", article != null ? stringOrNull(article.getId()) : "NULL")
                .putCustomAttribute("name", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 文章分享到qq成功
    public static void logShareArticleToQQSuccess(Article article) {
        Answers.getInstance().logCustom(new CustomEvent("share_article_to_qq_msg_success")
                .putCustomAttribute("article_id", article != null ? stringOrNull(article.getId()) : "NULL")
                .putCustomAttribute("name", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 进入合集详情
    public static void logGotoVolumeDetail(int volumeId) {
        // volumeId is an int, so there is no empty-id guard and it is logged as a number.
        Answers.getInstance().logCustom(new CustomEvent("volume_deital_show")
                .putCustomAttribute("volumeid", volumeId));
    }

    // 图片下载
    public static void logImageDownload() {

        // Records only the market name and version, with no id for the downloaded image.
        Answers.getInstance().logCustom(new CustomEvent("duanzi_download_image")
                .putCustomAttribute("name", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 段子视频播放
    public static void logVideoPlay(String duanziId) {
        Answers.getInstance().logCustom(new CustomEvent("duanzi_play_video")
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("duanzi_id", stringOrNull(duanziId))
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance())));
    }

    // 发布成功
    public static void logPublishDuanziSuccess(String topic, int imageCount) {
        // Unlike the button-click events, there is no login branch: userid is taken from
        // UserManager as returned. The topic goes through stringOrNull, and imageCount is stored
        // as a number, e.g. 3.
        CustomEvent event = new CustomEvent("publish_duanzi_success")
                .putCustomAttribute("userid", UserManager.getInstance().getLoginUserID())
                .putCustomAttribute("topicId", stringOrNull(topic))
                .putCustomAttribute("imagecount", imageCount)
                .putCustomAttribute("market", AppUtils.getMarketName())
                .putCustomAttribute("version", AppUtils.getVersionName(CoreApp.getInstance()));
        Answers.getInstance().logCustom(event);
    }

    // 段子点赞
    public static void logDuanziLike(Duanzi duanzi) {
        // The guard covers only the object; its id is put in as getId() returns it.
        if (duanzi == null) {
            return;
        }
        CustomEvent event = new CustomEvent("duanzi_action_like");
        event.putCustomAttribute("contentId", duanzi.getId());

        Answers.getInstance().logCustom(event);
    }

    // 段子收藏
    public static void logDuanziShoucang(Duanzi duanzi) {
        if (duanzi == null) {
            return;
        }
        CustomEvent event = new CustomEvent("duanzi_action_shoucang");
        event.putCustomAttribute("contentId", duanzi.getId());
        // The current isShoucang state is recorded as 1 or 0, so one event name serves both
        // states.
        event.putCustomAttribute("is_shoucang", duanzi.isShoucang() ? 1 : 0);

        Answers.getInstance().logCustom(event);
    }

    // 讨论收藏
    public static void logDiscussShoucang(Discuss discuss) {
        // Both a null discuss and an empty id skip the event. It uses the same event name and
        // attributes as logDuanziShoucang.
        if (discuss == null || TextUtils.isEmpty(discuss.getId())) {
            return;
        }
        CustomEvent event = new CustomEvent("duanzi_action_shoucang");
        event.putCustomAttribute("contentId", discuss.getId());
        event.putCustomAttribute("is_shoucang", discuss.isShoucang() ? 1 : 0);

        Answers.getInstance().logCustom(event);
    }

    // 广告点击
    public static void logAdClicked(BaseAd baseAd) {
        // Only a null ad is filtered here; an ad with an empty id is still logged, whereas
        // logAdClosed also skips that case.
        if (baseAd == null) {
            return;
        }
        CustomEvent event = new CustomEvent("ad_action_click");
        event.putCustomAttribute("ad_id", baseAd.getId());
        event.putCustomAttribute("ad_type", baseAd.getType());
        Answers.getInstance().logCustom(event);
    }

    // 广告关闭
    public static void logAdClosed(BaseAd baseAd) {
        if (baseAd == null || TextUtils.isEmpty(baseAd.getId())) {
            return;
        }
        CustomEvent event = new CustomEvent("ad_action_close");
        event.putCustomAttribute("ad_id", baseAd.getId());
        event.putCustomAttribute("ad_type", baseAd.getType());
        Answers.getInstance().logCustom(event);
    }

    // 广告栏点击
    public static void logPagerAdClicked(PagerAd pagerAd, BgImageAd bgImageAd) {
        // All four checks must pass: both ads present and both ids non-empty.
        if (pagerAd == null || bgImageAd == null || TextUtils.isEmpty(pagerAd.getId())
                || TextUtils.isEmpty(bgImageAd.getId())) {
            return;
        }
        // Shares the ad_action_click name with logAdClicked but adds child_ad_id; for example
        // pager ad "p1" showing background ad "b7" logs ad_id "p1" and child_ad_id "b7".
        CustomEvent event = new CustomEvent("ad_action_click");
        event.putCustomAttribute("ad_id", pagerAd.getId());
        event.putCustomAttribute("ad_type", pagerAd.getType());
        event.putCustomAttribute("child_ad_id", bgImageAd.getId());

        Answers.getInstance().logCustom(event);
    }

    // 记录当前登录用户
    public static void logUser() {
        // With nobody logged in, the method returns without calling Crashlytics; call it again
        // after a login to attach that user.
        User loginUser = UserManager.getInstance().getLoginUser();
        if (loginUser != null) {
            Crashlytics.setUserIdentifier(loginUser.getId());
            Crashlytics.setUserName(loginUser.getName());
        }
    }

    /**
     * Logs any event name with string attributes copied from props. An empty name logs nothing,
     * and a null map sends the bare event.
     */
    public static void trackEvent(String eventName, HashMap<String, String> props) {
        if (!TextUtils.isEmpty(eventName)) {
            CustomEvent event = new CustomEvent(eventName);
            if (props != null) {
                // Each key becomes one attribute holding its mapped value.
                for (String key : props.keySet()) {
                    event.putCustomAttribute(key, props.get(key));
                }
            }
            Answers.getInstance().logCustom(event);
        }
    }
}
