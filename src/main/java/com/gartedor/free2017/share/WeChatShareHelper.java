/*
 * Shares Duanzi and Article items to WeChat chats or Moments through the WeChat open SDK. Each
 * startShare logs analytics, builds a SendMessageToWX.Req and, once any thumbnail is ready, passes
 * it to sendRequest. sendRequest sets the scene from the platform code and sends through a lazily
 * created IWXAPI. Text duanzi go out as plain text messages; other duanzi and all articles go out
 * as web page links with a 120x120 Glide thumbnail. When there is no thumbnail URL or the download
 * fails, the app icon is used instead. Platform 2 selects the chat session and 3 the timeline.
 */
package com.gartedor.free2017.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShareHelper {

    /**
     * Receives the finished request once its thumbnail is attached, which happens either
     * synchronously or after a Glide load completes.
     */
    interface WeChatPrepareListener {
        void onPrepareFinished(SendMessageToWX.Req req);
    }

    /**
     * Created on the first send by ensureApi and reused for every later request.
     */
    private IWXAPI wxApi;

    /**
     * Creates and registers the API only once, with the application context; the third argument
     * turns on signature checking only outside debug builds.
     */
    private boolean ensureApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(CoreApp.getInstance(), "YOUR_WECHAT_APP_ID", !Logger.isDebug());
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi != null;
    }

    public boolean startShare(final Activity activity, Topic topic, int platform) {
        // not support
        return false;
    }

    /**
     * The activity is never used here and may be null; only a null duanzi returns false, and
     * analytics are logged before the request is built, so they record attempts rather than sends.
     */
    public boolean startShare(@Nullable final Activity activity, Duanzi duanzi, final int platform) {
        if (duanzi != null) {
            // log
            if (platform == 2) {
                AnalyticsLogger.logShareDuanziToWeChat(duanzi, "share_wechat_session");
            } else {
                AnalyticsLogger.logShareDuanziToWeChat(duanzi, "share_wechat_timeline");
            }
            // share
            if (!duanzi.isText()) {
                shareDuanziToWeChat(duanzi, platform, new WeChatPrepareListener() {
                    @Override
                    public void onPrepareFinished(SendMessageToWX.Req req) {
                        sendRequest(req, platform);
                    }
                });
            } else {
                SendMessageToWX.Req req = buildTextRequest(duanzi.getId(), duanzi.getContent());
                sendRequest(req, platform);
            }
            return true;
        }
        return false;
    }

    /**
     * Follows the same logging and platform rules as the duanzi overload, but articles always go
     * out as web page links.
     */
    public boolean startShare(final Activity activity, Article article, final int platform) {
        if (article == null) {
            return false;
        }
        // log
        if (platform == 2) {
            AnalyticsLogger.logShareArticleToWeChat(article, "share_wechat_session");
        } else {
            AnalyticsLogger.logShareArticleToWeChat(article, "share_wechat_timeline");
        }
        // share
        shareArticleToWeChat(article, platform, new WeChatPrepareListener() {
            @Override
            public void onPrepareFinished(SendMessageToWX.Req req) {
                sendRequest(req, platform);
            }
        });
        return true;
    }

    /**
     * The transaction is the given id followed by the current millis; for example, id "42" at time
     * 1000 gives "421000". The text serves as both the message body and the description.
     */
    private SendMessageToWX.Req buildTextRequest(String tran, String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = tran + System.currentTimeMillis();
        req.message = msg;
        return req;
    }

    private void shareArticleToWeChat(Article article, final int platform, final WeChatPrepareListener listener) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The timeline tag is used only for platform 3; every other code, including 2, gets the
        // session tag.
        if (platform == 3) {
            webpage.webpageUrl = AppUtils.getShareArticleUrl(article, "share_wechat_timeline");
        } else {
            webpage.webpageUrl = AppUtils.getShareArticleUrl(article, "share_wechat_session");
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = article.getTitle();
        msg.description = AppConfig.getInstance().getAppSlogan();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = article.getId() + System.currentTimeMillis();
        req.message = msg;
        String cover = article.getCover();
        // An empty cover uses the bundled app icon, so the listener fires synchronously on this
        // path.
        if (TextUtils.isEmpty(cover)) {
            Bitmap thumbBmp = BitmapFactory.decodeResource(AppUtils.getResources(), R.mipmap.app_icon);
            msg.thumbData = UiUtils.bmp2Bytes(thumbBmp);
            if (listener != null) {
                listener.onPrepareFinished(req);
            }
        } else {
            // Passing the size to SimpleTarget asks Glide to deliver a 120x120 bitmap, which keeps
            // the thumbnail bytes small.
            int size = 120;
            Glide.with(CoreApp.getInstance())
                    .load(cover)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>(size, size) {
                        // A failed load falls back to the app icon, so the share is still sent.
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            msg.thumbData = UiUtils.bmp2Bytes(resource);
                            if (listener != null) {
                                listener.onPrepareFinished(req);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            onResourceReady(BitmapFactory.decodeResource(AppUtils.getResources(), R.mipmap.app_icon), null);
                        }
                    });
        }
    }

    private void shareDuanziToWeChat(Duanzi duanzi, final int platform, final WeChatPrepareListener listener) {
        WXWebpageObject webpage = new WXWebpageObject();
        if (platform == 3) {
            webpage.webpageUrl = AppUtils.getDuanziUrl(duanzi, "share_wechat_timeline");
        } else {
            webpage.webpageUrl = AppUtils.getDuanziUrl(duanzi, "share_wechat_session");
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = duanzi.getContent();
        msg.description = AppConfig.getInstance().getAppSlogan();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = duanzi.getId() + System.currentTimeMillis();
        req.message = msg;
        // The thumbnail source depends on type: a normal image uses url, a GIF uses url2 and a
        // video uses the video's url2. An image-type duanzi with no Image, or any other type,
        // leaves thumb null and falls back to the icon.
        String thumb = null;
        if (duanzi.isNormalImage()) {
            Image image = duanzi.getImage();
            if (image != null) {
                thumb = image.url;
            }
        } else if (duanzi.isGif()) {
            Image image = duanzi.getImage();
            if (image != null) {
                thumb = image.url2;
            }
        } else if (duanzi.isVideo()) {
            thumb = duanzi.getVideo().url2;
        }
        if (TextUtils.isEmpty(thumb)) {
            Bitmap thumbBmp = BitmapFactory.decodeResource(AppUtils.getResources(), R.mipmap.app_icon);
            msg.thumbData = UiUtils.bmp2Bytes(thumbBmp);
            if (listener != null) {
                listener.onPrepareFinished(req);
            }
        } else {
            int size = 120;
            Glide.with(CoreApp.getInstance())
                    .load(thumb)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>(size, size) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            msg.thumbData = UiUtils.bmp2Bytes(resource);
                            if (listener != null) {
                                listener.onPrepareFinished(req);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Reusing onResourceReady with the decoded icon means the request is
                            // still sent when the download fails.
                            onResourceReady(BitmapFactory.decodeResource(AppUtils.getResources(), R.mipmap.app_icon), null);
                        }
                    });
        }
    }

    /**
     * A null request is dropped. Platform 2 sets the session scene and 3 the timeline scene; any
     * other code leaves the scene field untouched.
     */
    private void sendRequest(SendMessageToWX.Req req, int platform) {
        if (req == null) {
            return;
        }
        if (platform == 2) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (platform == 3) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // When the API cannot be created, the request is dropped without any callback.
        if (ensureApi()) {
            wxApi.sendReq(req);
        }
    }
}
