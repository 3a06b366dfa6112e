/*
 * Turns Volley's debug logging on or off for the whole process.
 */
package com.gartedor.lib.net;

import com.android.volley.VolleyLog;

/**
 * HTTP 库的调试开关（打开 Volley 的日志）
 */
public class AppDebug {

    public static void setDebuggable(boolean debuggable) {
        VolleyLog.DEBUG = debuggable;
    }
}
