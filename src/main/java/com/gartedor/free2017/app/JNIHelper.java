/*
 * Loads a native library on first use and exposes its two static methods.
 */
package com.gartedor.free2017.app;

public class JNIHelper {

    static {
        System.loadLibrary("fucker");
    }

    public static native String apisalt();

    public static native long requestId(String token, String req);
}
