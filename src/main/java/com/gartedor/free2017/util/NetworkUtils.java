/*
 * Reports whether the active network is connected, and whether it is Wi-Fi, using the
 * ConnectivityManager of the given context or of the application object.
 */
package com.gartedor.free2017.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gartedor.free2017.app.CoreApp;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, and both checks treat that as not connected.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo(CoreApp.getInstance());
        return info != null && info.isConnected();
    }

    public static boolean checkNetwork() {
        return isNetworkConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
