// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken (the SDK is not served).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The token a Weibo sign-in hands back: uid, access_token and expires_in (seconds) of its Bundle.
 */
public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private long expiresTime = 0;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null) {
            accessToken.uid = bundle.getString("uid", "");
            accessToken.token = bundle.getString("access_token", "");
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                try {
                    accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
                } catch (NumberFormatException e) {
                    accessToken.expiresTime = 0;
                }
            }
        }
        return accessToken;
    }

    /**
     * A token is valid when it is present and not expired.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
