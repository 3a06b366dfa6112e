// Stand-in for the Tencent QQ SDK's com.tencent.tauth.Tencent (the SDK is not served).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry to QQ sign-in and share. The QQ service is not rebuilt here: login and shareToQQ report at
 * once that QQ is unavailable, and no QQ screen is ever started.
 */
public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ sign-in is not available", ""));
        }
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ share is not available", ""));
        }
    }

    /**
     * Nothing is started for QQ, so no result here belongs to it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
