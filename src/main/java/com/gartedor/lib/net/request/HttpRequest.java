/*
 * Sends the given form parameters as a Volley POST and hands the body to the parser supplied by
 * the ResponseHandler. Parsing and onExecuteRequestCallback both run in parseNetworkResponse,
 * before the result is delivered. The same handler then receives both success and error, and it
 * also serves as Volley's error listener.
 */
package com.gartedor.lib.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.gartedor.base.http.callback.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * POST 表单参数的请求，响应由 handler 的 parser 解析
 */
public class HttpRequest<T> extends Request<T> {

    private final Map<String, String> params;
    /**
     * Starts empty. addHeader must be called before the request is sent for a header to take
     * effect.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final ResponseHandler<T> handler;

    public HttpRequest(String url, Map<String, String> params, ResponseHandler<T> handler) {
        super(Method.POST, url, handler);
        this.params = params;
        this.handler = handler;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    /**
     * 工作线程：解析响应，然后执行 onExecuteRequestCallback
     */
    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        T bean;
        try {
            // The body is decoded as UTF-8, whatever charset the response declares.
            String body = new String(response.data, "UTF-8");
            bean = (T) handler.getBeanParser().parse(body);
        } catch (Exception e) {
            VolleyLog.e(e, "parse failed: %s", getUrl());
            // Any parse failure, including a body that is not a JSON object, becomes a ParseError
            // that Volley passes to deliverError.
            return Response.error(new ParseError(e));
        }
        try {
            handler.onExecuteRequestCallback(bean);
        } catch (Exception e) {
            // 回调的失败不影响结果的分发，结果仍按 ec 交给 handler
            VolleyLog.e(e, "onExecuteRequestCallback failed: %s", getUrl());
        }
        // The cache entry comes from the response headers, so Volley's caching follows the
        // server's cache headers.
        return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        handler.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        handler.onErrorResponse(error);
    }
}
