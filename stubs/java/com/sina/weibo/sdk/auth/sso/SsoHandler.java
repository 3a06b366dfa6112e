// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (the SDK is not served).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Starts a Weibo sign-in. The sign-in service is not rebuilt here: authorize reports at once that
 * Weibo sign-in is unavailable, and no sign-in is ever completed.
 */
public class SsoHandler {

    private Activity activity;
    private AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
        }
    }

    /**
     * Results of the Weibo client activity; none is started here, so there is nothing to handle.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
