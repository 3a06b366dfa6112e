/*
 * Handler that always runs on the main thread and holds its target only weakly, so queued messages
 * do not keep the target alive.
 */
package com.gartedor.free2017.app.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有目标的 Handler, 目标被回收后 getRef() 返回 null
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> ref;

    public WeakHandler(T ref) {
        // Uses the main looper no matter which thread constructs it.
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(ref);
    }

    public T getRef() {
        return ref.get();
    }

    @Override
    public void handleMessage(Message msg) {
        // No handling here. Subclasses override this and must check getRef for null.
        super.handleMessage(msg);
    }
}
