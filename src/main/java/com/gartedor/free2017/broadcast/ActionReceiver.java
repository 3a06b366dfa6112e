/*
 * A base broadcast receiver that drops any intent without an action, logs the rest together with
 * their extras, and passes them to the subclass.
 */
package com.gartedor.free2017.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gartedor.free2017.util.Logger;

/**
 * 广播接收辅助类
 */
public abstract class ActionReceiver extends BroadcastReceiver {

    private final static String TAG = ActionReceiver.class.getSimpleName();

    /**
     * Only called with a non-null intent whose action is not empty.
     */
    public abstract void handleAction(Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        Logger.d(TAG, "收到广播 " + intent.getAction() + "  " + intent.getExtras());

        handleAction(intent);

    }
}
