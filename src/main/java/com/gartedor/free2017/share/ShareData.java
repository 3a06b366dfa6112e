/*
 * Wraps one item to share; the share code checks its runtime type.
 */
package com.gartedor.free2017.share;

/**
 * 要分享的内容：段子、文章或话题
 */
public class ShareData<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
