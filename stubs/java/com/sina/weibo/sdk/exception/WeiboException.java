// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.exception.WeiboException (the SDK is not served).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
