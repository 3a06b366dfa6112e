/*
 * Keeps one process-wide Volley request queue. init sets the debug flag and builds the queue from
 * the application context. runRequest tags a request and queues it, so cancelRequest can drop
 * every queued request that carries the same tag.
 */
package com.gartedor.net.http.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gartedor.lib.net.AppDebug;

/**
 * 唯一的请求队列
 */
public class RequestManager {

    private static final int VERSION_CODE = 121;
    private static final String VERSION_NAME = "1.2.1";

    /**
     * Set only in init, so init must run before runRequest or cancelRequest.
     */
    private static RequestQueue requestQueue;

    public static void init(Context context, boolean debug) {
        AppDebug.setDebuggable(debug);
        // The application context is used so the queue does not hold on to a passed-in activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * 请求为 null（如无网络时 ApiRequest.post 的返回）时不做任何事
     */
    public static void runRequest(Request request, Object tag) {
        if (request == null) {
            return;
        }
        request.setTag(tag);
        requestQueue.add(request);
    }

    public static void cancelRequest(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
