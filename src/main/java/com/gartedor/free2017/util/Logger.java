/*
 * Wraps android.util.Log behind a static switch that starts off, so nothing is logged until
 * openDebug is called. After that, each message gets a fixed prefix.
 */
package com.gartedor.free2017.util;

import android.util.Log;

public class Logger {
    /**
     * Once set by openDebug, the flag is never cleared here.
     */
    private static boolean debugEnabled = false;

    public static boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Writes at info priority, as v also does, so these messages appear under info rather than
     * debug or verbose.
     */
    public static void d(String Tag, String debugInfo) {
        if (isDebug()) {
            Log.i(Tag, "rowan----" + debugInfo);
        }
    }

    public static void e(String Tag, String errorInfo) {
        if (isDebug()) {
            Log.e(Tag, "rowan----" + errorInfo);
        }
    }

    /**
     * Aliases that forward to d and e, following the same debug switch.
     */
    public static void logDebug(String Tag, String debugInfo) { d(Tag, debugInfo); }

    public static void logError(String Tag, String errorInfo) { e(Tag, errorInfo); }

    public static void i(String Tag, String errorInfo) {
        if (isDebug()) {
            Log.i(Tag, "rowan----" + errorInfo);
        }
    }
    public static void v(String Tag, String errorInfo) {
        if (isDebug()) {
            Log.i(Tag, "rowan----" + errorInfo);
        }
    }

    public static void w(String Tag, String errorInfo) {
        if (isDebug()){
            Log.w(Tag, "rowan----" + errorInfo);
        }
    }

    public static void openDebug() {
        debugEnabled = true;
    }
}
