/*
 * Keeps one lazily created instance that holds a qqShareHelper and a weChatShareHelper. Both share
 * methods take the object inside a ShareData and pick the helper overload for Duanzi, Article or
 * Topic. Anything else, including null, returns false. onActivityResult calls must be forwarded
 * here so that qqShareHelper receives them.
 */
package com.gartedor.free2017.share;

import android.app.Activity;
import android.content.Intent;

import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Topic;

/**
 * 持有唯一的 QQ 与微信分享工具；QQ 的分享结果通过 onActivityResult 回到这里
 */
public class ActivityResultManager {

    private static ActivityResultManager instance;

    private QqShareHelper qqShareHelper = new QqShareHelper();
    private WeChatShareHelper weChatShareHelper = new WeChatShareHelper();

    public static ActivityResultManager getInstance() {
        // Created on the first call; every later call returns the same instance and so the same
        // two helpers.
        if (instance == null) {
            instance = new ActivityResultManager();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        qqShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param platform 2 微信好友，3 朋友圈
     */
    public boolean shareToWeChat(ShareData shareData, int platform) {
        // instanceof is false for null, so a ShareData with no data falls through to false.
        Object data = shareData.getData();
        if (data instanceof Duanzi) {
            // No Activity is passed on this path, and platform is handed on unchanged.
            return weChatShareHelper.startShare(null, (Duanzi) data, platform);
        } else if (data instanceof Article) {
            return weChatShareHelper.startShare(null, (Article) data, platform);
        } else if (data instanceof Topic) {
            return weChatShareHelper.startShare(null, (Topic) data, platform);
        }
        return false;
    }

    public boolean shareToQQ(Activity activity, ShareData shareData) {
        Object data = shareData.getData();
        if (data instanceof Duanzi) {
            // Each of the three QQ calls passes 0 as the third argument.
            return qqShareHelper.startShare(activity, (Duanzi) data, 0);
        } else if (data instanceof Article) {
            return qqShareHelper.startShare(activity, (Article) data, 0);
        } else if (data instanceof Topic) {
            return qqShareHelper.startShare(activity, (Topic) data, 0);
        }
        return false;
    }
}
