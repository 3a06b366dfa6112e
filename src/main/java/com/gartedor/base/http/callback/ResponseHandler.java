/*
 * Base class for Volley request callbacks. One object serves as both the success and the error
 * listener. Errors are split into two hooks by error type. onResponse is left for subclasses,
 * which is why the class is abstract. The parser is only stored and returned here, for callers
 * that need it for the response.
 */
package com.gartedor.base.http.callback;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gartedor.lib.http.parser.Parser;

/**
 * 接收 HttpRequest 的结果：成功交给 onResponse，网络不可用交给 onNetworkNotAvailable，
 * 其它错误（连接、超时、解析失败）交给 onServerError
 */
public abstract class ResponseHandler<T> implements Response.Listener<T>, Response.ErrorListener {

    /**
     * 为 true 时不提示错误
     */
    protected boolean silent;

    private Parser beanParser;

    public ResponseHandler(boolean silent) {
        this.silent = silent;
    }

    public void setBeanParser(Parser beanParser) {
        this.beanParser = beanParser;
    }

    public Parser getBeanParser() {
        return beanParser;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only NoConnectionError counts as "no network". Its parent NetworkError and every other
        // VolleyError fall through to onServerError.
        if (error instanceof NoConnectionError) {
            onNetworkNotAvailable();
        } else {
            onServerError();
        }
    }

    public abstract void onNetworkNotAvailable();

    public abstract void onServerError();

    /**
     * 请求失败，主线程
     */
    public void onErrorCallback(int ec, String em) {
    }

    /**
     * 解析完成后在后台线程执行
     */
    public void onExecuteRequestCallback(T data) {
    }

    /**
     * 请求成功，主线程
     */
    public void onSuccessCallback(T data) {
    }
}
