/*
 * Checks that a string, ignoring case and surrounding whitespace, is an http or https address with
 * something after the scheme.
 */
package com.gartedor.free2017.util;

import android.text.TextUtils;

public class UrlUtil {

    /**
     * 是否为 http/https 地址
     */
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") && lower.length() > 7)
                || (lower.startsWith("https://") && lower.length() > 8);
    }
}
