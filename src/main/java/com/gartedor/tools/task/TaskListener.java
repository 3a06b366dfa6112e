package com.gartedor.tools.task;

/**
 * Start, finish and fail are called on the thread running execute(); cancel is called on the
 * caller's thread.
 */
public interface TaskListener<T extends Task> {

    /**
     * 任务开始时调用
     *
     * @param task
     */
    void onTaskStart(T task);

    /**
     * 任务被取消时调用
     *
     * @param task
     */
    void onTaskCanceled(T task);

    /**
     * 任务失败时调用
     *
     * @param task
     */
    void onTaskFailed(T task);

    /**
     * 任务执行成功后调用
     *
     * @param task
     */
    void onTaskFinished(T task);

}
