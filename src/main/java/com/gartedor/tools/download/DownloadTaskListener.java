/*
 * Adapts the generic task callbacks for downloads and ties them to a target object held only
 * weakly, so the listener does not keep that target alive. Each TaskListener method, and the
 * per-chunk progress hook, forwards to an overridable callback method and passes the target in.
 * Once the target has been collected, these calls do nothing. Subclasses override only the
 * callbacks they need, since every default is empty.
 */
package com.gartedor.tools.download;

import com.gartedor.tools.task.TaskListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadTaskListener<R, T extends DownloadTask> implements TaskListener<T> {

    private WeakReference<R> ref;

    public DownloadTaskListener(R target) {
        ref = new WeakReference<>(target);
    }

    private boolean hasTarget() {
        return ref != null && ref.get() != null;
    }

    protected R get() {
        return ref.get();
    }

    public void onCancelCallback(T task, R target) {

    }

    public void onDownloadingCallback(T task, File file, long total, R target) {

    }

    public void onFailedCallback(T task, R target) {

    }

    public void onStartedCallback(T task, R target) {

    }

    public void onSuccessCallback(T task, R target) {

    }

    @Override
    public void onTaskCanceled(T task) {
        if (hasTarget()) {
            onCancelCallback(task, get());
        }
    }

    @Override
    public void onTaskFailed(T task) {
        if (hasTarget()) {
            onFailedCallback(task, get());
        }
    }

    @Override
    public void onTaskFinished(T task) {
        if (hasTarget()) {
            onSuccessCallback(task, get());
        }
    }

    @Override
    public void onTaskStart(T task) {
        if (hasTarget()) {
            onStartedCallback(task, get());
        }
    }

     /**
      * Package-private, so within the shown code only DownloadTask's copy loop calls it, on the
      * thread that is running the task.
      */
     final void notifyDownloading(T task, File file, long total) {
        if (hasTarget()) {
            onDownloadingCallback(task, file, total, get());
        }
    }
}
