/*
 * Holds the app's broadcast action names and the methods that send them, all through
 * BroadcastManager.
 */
package com.gartedor.free2017.broadcast;

import android.content.Intent;

import com.gartedor.free2017.data.model.Feedback;
import com.gartedor.free2017.util.Logger;

/**
 * 所有的广播
 */
public class Broadcasts {

    private final static String TAG = Broadcasts.class.getSimpleName();

    public final static String ACTION_ACCOUNT_CHANGED = "com.free2017.broadcast.account.changed";
    public final static String ACTION_ACCOUNT_LOGOUT = "com.free2017.broadcast.account.logout";
    public final static String ACTION_FEEDBACK_PUBLISH = "com.free2017.broadcast.feedback.publish";

    /**
     * Sends only the action, with no extras, after a debug log.
     */
    private static void sendEmptyAction(String action) {
        Logger.d(TAG, "sendEmptyAction " + action);
        BroadcastManager.sendAction(action);
    }


    public static void sendAccountChanged() {
        sendEmptyAction(ACTION_ACCOUNT_CHANGED);
    }

    public static void sendAccountLogout() {
        sendEmptyAction(ACTION_ACCOUNT_LOGOUT);
    }

    /**
     * Attaches the feedback under the key "data", which receivers must read back with the same
     * key; unlike the empty-action senders, this path does not log.
     */
    public static void sendFeedbackPublished(Feedback data) {
        Intent intent = new Intent(ACTION_FEEDBACK_PUBLISH);
        intent.putExtra("data", data);
        BroadcastManager.sendBroadcast(intent);
    }
}
