/*
 * Static wrapper around LocalBroadcastManager, bound to the application context. Broadcasts sent
 * here reach only receivers registered through it in the same process.
 */
package com.gartedor.free2017.broadcast;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.gartedor.free2017.app.CoreApp;

/**
 * 应用内广播
 */
public class BroadcastManager {

    private static LocalBroadcastManager getManager() {
        return LocalBroadcastManager.getInstance(CoreApp.getInstance());
    }

    public static void registerBroadcast(ActionReceiver receiver, String... actions) {
        // With no actions, the filter matches nothing, so the receiver never fires.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        getManager().registerReceiver(receiver, filter);
    }

    public static void unregisterBroadcast(ActionReceiver receiver) {
        // Removes the receiver for every action it was registered with.
        getManager().unregisterReceiver(receiver);
    }

    /**
     * Sends a bare intent that carries only the action.
     */
    public static void sendAction(String action) {
        sendBroadcast(new Intent(action));
    }

    public static void sendBroadcast(Intent intent) {
        getManager().sendBroadcast(intent);
    }
}
