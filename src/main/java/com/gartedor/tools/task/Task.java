/*
 * Base for units of work that TaskManager runs: a subclass supplies run(), and execute() wraps it
 * with a run counter, status updates and listener calls. Builder subclasses make the concrete task
 * in create(), and build() then copies the retry limit and the listener onto it. needRetry()
 * compares the runs made so far with that limit, and TaskManager uses it to decide whether a
 * failed task runs again. cancel() sets a status that run() implementations can poll.
 */
package com.gartedor.tools.task;

import com.gartedor.free2017.util.Logger;

import java.security.InvalidParameterException;

abstract public class Task {

    private static final String TAG = Task.class.getSimpleName();

    public static abstract class Builder {
        /**
         * 重试次数
         */
        protected int retryTimes = 1;
        protected TaskListener listener;

        final public Task build() {
            // create() may return null, and in that case build() also returns null.
            Task task = create();
            if (task != null) {
                // retryTimes becomes the total run limit: with retryTimes(3), execute may run
                // three times before needRetry() turns false.
                task.maxRetries = retryTimes;
                task.listener = listener;
            }
            return task;
        }

        abstract protected Task create();

        public Builder listener(TaskListener listener){
            this.listener =listener;
            return this;
        }

        public Builder retryTimes(int times) {
            if (times <= 0) {
                throw new InvalidParameterException("retryTimes must >0");
            }
            this.retryTimes = times;
            return this;
        }
    }

    public int STATUS_CANCELED = -1;
    /**
     * 空闲状态
     */
    public int STATUS_IDLE = 0;
    /**
     * 正在执行
     */
    public int STATUS_RUNNING = 1;

    /**
     * 执行成功
     */
    public int STATUS_SUCCESS = 2;

    /**
     * 执行失败
     */
    public int STATUS_FAILED = 3;

    abstract protected boolean run();

    /**
     * 该接口不可以被外部调用
     *
     * @return
     */
    boolean execute() {
        runCount++;
        Logger.d(TAG, "task run " + runCount);
        if (listener != null) {
            listener.onTaskStart(this);
        }
        // SUCCESS or FAILED is stored only when a listener is set. Without one, status stays at
        // STATUS_RUNNING after run().
        status = STATUS_RUNNING;
        boolean result = run();
        if (listener != null) {
            if (result) {
                status = STATUS_SUCCESS;
                listener.onTaskFinished(this);
            } else {
                status = STATUS_FAILED;
                listener.onTaskFailed(this);
            }
        }
        return result;
    }

    /**
     * 该接口不可以被外部调用
     *
     * @return
     */
    boolean cancel() {
        // The status is set to canceled even when canCancel() refuses, so a run() that polls it
        // still stops; only the listener call and the return value depend on canCancel().
        status = STATUS_CANCELED;
        if (canCancel()) {
            if (listener != null) {
                listener.onTaskCanceled(this);
            }
            return true;
        } else {
            return false;
        }
    }

    protected boolean canCancel() {
        return true;
    }


    protected int status = STATUS_IDLE;


    private int runCount = 0;
    /**
     * 最多执行次数，默认只执行一次
     */
    private int maxRetries = 1;

    protected TaskListener listener;

    public int getStatus() {
        return status;
    }

    public boolean needRetry() {
        return runCount < maxRetries;
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }
}
