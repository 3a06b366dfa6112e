/*
 * Shares Duanzi and Article items to QQ through the Tencent SDK and logs analytics when a share
 * starts and when it succeeds. A startShare call records the item as pending, builds a Bundle of
 * share parameters and hands it to Tencent.shareToQQ together with the one shared IUiListener. The
 * host activity must forward its results through onActivityResult so that listener fires. On
 * completion the listener logs success for whichever pending item is set, checking the duanzi
 * first, then clears it; on error or cancel both pending fields are cleared. A single-image duanzi
 * first downloads its image with Glide and saves it to a temp file, so it is shared by local path
 * instead of by URL.
 */
package com.gartedor.free2017.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.FileUtils;
import com.gartedor.free2017.util.ImageUtils;
import com.gartedor.free2017.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class QqShareHelper {

    /**
     * Hands back the Bundle once the asynchronous image download and save have finished.
     */
    interface QqPrepareListener {
        void onPrepareFinished(Bundle params);
    }

    /**
     * Created in the constructor and passed both to every shareToQQ call and to
     * Tencent.onActivityResultData, so every share result lands in the same callbacks.
     */
    private IUiListener qqListener;
    /**
     * Set by startShare and cleared by any listener outcome, so a later completion cannot log
     * success for an earlier item.
     */
    private Duanzi pendingDuanzi = null;
    private Article pendingArticle = null;


    public QqShareHelper() {
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Logger.logDebug("QQSharePlatform", "QQShare onComplete " + o);
                if (pendingDuanzi != null) {
                    AnalyticsLogger.logShareDuanziToQQSuccess(pendingDuanzi);
                    pendingDuanzi = null;
                } else if (pendingArticle != null) {
                    AnalyticsLogger.logShareArticleToQQSuccess(pendingArticle);
                    pendingArticle = null;
                }
            }

            @Override
            public void onError(UiError error) {
                Logger.logDebug("QQSharePlatform", "QQShare onError " + error.errorCode + ":" + error.errorMessage);
                pendingDuanzi = null;
                pendingArticle = null;
            }

            @Override
            public void onCancel() {
                Logger.logDebug("QQSharePlatform", "QQShare onCancel");
                pendingDuanzi = null;
                pendingArticle = null;
            }
        };
    }

    /**
     * Must be called from the host activity's onActivityResult; without it the SDK result never
     * reaches qqListener, so success is never logged and the pending item stays set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    /**
     * Topics are not shared to QQ; returning false tells the caller that nothing was started.
     */
    public boolean startShare(final Activity activity, Topic topic, int platform) {
        // not support
        return false;
    }

    /**
     * Returns false without touching pending state when the activity is null or finishing or the
     * duanzi is null; otherwise returns true, even while the image download is still running.
     */
    public boolean startShare(final Activity activity, Duanzi duanzi, int platform) {
        if (activity != null && !activity.isFinishing() && duanzi != null) {
            pendingDuanzi = duanzi;
            // Only a normal-image duanzi with exactly one image takes the local-file path; GIFs,
            // videos and multi-image items share a remote imageUrl built by buildDuanziParams.
            if (duanzi.isNormalImage() && duanzi.getImageCount() == 1) {
                prepareDuanziImage(duanzi, new QqPrepareListener() {
                    @Override
                    public void onPrepareFinished(Bundle params) {
                        shareDuanziToQq(activity, params, duanzi);
                    }
                });
            } else {
                shareDuanziToQq(activity, buildDuanziParams(duanzi), duanzi);
            }
            return true;
        }
        return false;
    }

    public boolean startShare(final Activity activity, Article article, int platform) {
        if (activity != null && !activity.isFinishing() && article != null) {
            pendingArticle = article;
            shareArticleToQq(activity, buildArticleParams(article), article);
            return true;
        }
        return false;
    }

    /**
     * The title falls back to the app name when the article title is null or empty, and imageUrl
     * is added only when the cover is non-empty.
     */
    private Bundle buildArticleParams(Article article) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        String title = article.getTitle();
        params.putString("title", TextUtils.isEmpty(title) ? AppUtils.getAppName() : title);
        params.putString("summary", AppConfig.getInstance().getAppSlogan());
        params.putString("targetUrl", AppUtils.getShareArticleUrl(article, "share_qq_msg"));
        if (!TextUtils.isEmpty(article.getCover())) {
            params.putString("imageUrl", article.getCover());
        }

        return params;
    }

    private Bundle buildDuanziParams(Duanzi duanzi) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // The duanzi text is used as the share title, with the same app-name fallback as articles.
        String title = duanzi.getContent();
        params.putString("title", TextUtils.isEmpty(title) ? AppUtils.getAppName() : title);
        params.putString("summary", AppConfig.getInstance().getAppSlogan());
        params.putString("targetUrl", AppUtils.getDuanziUrl(duanzi, "share_qq_msg"));
        // Videos use the video's url2, while GIFs and normal images use the image url; text duanzi
        // get no imageUrl at all.
        if (duanzi.isVideo()) {
            params.putString("imageUrl", duanzi.getVideo().url2);
        } else if (duanzi.isGif()) {
            params.putString("imageUrl", duanzi.getImage().url);
        } else if (duanzi.isNormalImage()) {
            params.putString("imageUrl", duanzi.getImage().url);
        }
        return params;
    }

    private void shareArticleToQq(final Activity activity, Bundle params, Article article) {
        if (params != null) {
            // appName is added here rather than in the builders, so both the URL-based bundle and
            // the local-image bundle carry it.
            params.putString("appName", AppUtils.getAppName());
            // A Tencent instance is created for each share from the application context.
            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", CoreApp.getInstance());
            tencent.shareToQQ(activity, params, qqListener);
            AnalyticsLogger.logShareArticleToQQStart(article);
        }
    }

    private void shareDuanziToQq(final Activity activity, Bundle params, Duanzi duanzi) {
        if (params != null) {
            params.putString("appName", AppUtils.getAppName());
            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", CoreApp.getInstance());
            tencent.shareToQQ(activity, params, qqListener);
            // The start event is logged right after the call is made, whatever the outcome turns
            // out to be.
            AnalyticsLogger.logShareDuanziToQQStart(duanzi);
        }
    }

    /**
     * The Bundle holds only req_type and imageLocalUrl, with no title or targetUrl; when the
     * duanzi has no image, nothing is loaded and the listener is never called.
     */
    private void prepareDuanziImage(Duanzi duanzi, final QqPrepareListener listener) {
        final Bundle params = new Bundle();
        Image image = duanzi.getImage();
        if (image != null) {
            params.putInt("req_type", 5);
            Glide.with(CoreApp.getInstance())
                    .load(image.url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            // The millisecond timestamp prefix gives each share image its own file
                            // name in the temp directory.
                            File shareImage = new File(FileUtils.getTempDir(), System.currentTimeMillis() + "_share_.jpg");
                            ImageUtils.saveImage(bitmap, shareImage, false);
                            // The path is added only after saveImage returns, so the file exists
                            // before the listener receives it.
                            params.putString("imageLocalUrl", shareImage.getAbsolutePath());
                            if (listener != null) {
                                listener.onPrepareFinished(params);
                            }
                        }
                    });
        }
    }
}
