package com.gartedor.tools.task;

import android.support.annotation.NonNull;

import com.gartedor.free2017.app.thread.BackgroundExecutor;
import com.gartedor.free2017.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A singleton that runs queued tasks one at a time on BackgroundExecutor. A failed task is rerun
 * while needRetry holds.
 */
public class TaskManager {

    private static final String TAG = TaskManager.class.getSimpleName();

    //所有任务的都存放在队列中
    private List<Task> queue;

    private Task current;

    // true while current is on the executor; only a current that has stopped is run again
    private boolean running;

    private static TaskManager instance;

    private TaskManager() {
        this.queue = Collections.synchronizedList(new ArrayList<Task>());
        this.current = null;
    }

    /**
     * 在后台线程中执行任务
     */
    private void runTask(@NonNull final Task task) {
        this.current = task;
        this.running = true;
        Logger.d(TAG, "runTask " + task.toString());
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // Its own task, not current, which a cancel or the next task may have changed.
                boolean ret = task.execute();
                if (ret) {
                    Logger.d(TAG, "onTaskFinished " + task.toString());
                    onRunFinished(task);
                } else {
                    Logger.d(TAG, "onTaskFailed " + task.toString());
                    onRunFailed(task);
                }

            }
        };
        BackgroundExecutor.getInstance().execute(run);
    }

    /**
     * 安排下一个任务
     */
    private void scheduleNext() {
        if (current == null) {
            if (!queue.isEmpty()) {
                Task next = queue.remove(0);
                // Null entries and tasks with no runs left are dropped, and the next entry is
                // tried.
                if(next!=null&&next.needRetry()){
                    runTask(next);
                }else {
                    scheduleNext();
                }
            }
        } else {
            // A failed task is still current, so it is rerun while it has runs left; a running
            // one is left to finish.
            if (!running && current.needRetry()) {
                runTask(current);
            }
        }
    }


    private synchronized void onRunFailed(Task task) {
        // A task canceled or replaced meanwhile no longer moves the queue.
        if (current != task) {
            return;
        }
        running = false;
        // A task with no runs left is dropped, so the queue moves on.
        if (current != null && !current.needRetry()) {
            current = null;
        }
        scheduleNext();
    }

    private synchronized void onRunFinished(Task task) {
        if (current != task) {
            return;
        }
        // Clearing current lets scheduleNext take the next queued task.
        current = null;
        scheduleNext();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public synchronized boolean addTask(Task task) {
        // Tasks already queued by equals are rejected; for DownloadTask this means the same URL
        // key.
        if(task!=null&&!queue.contains(task)){
            queue.add(task);
            scheduleNext();
            return true;
        }
        return false;
    }

    /**
     *   取消任务
     * @param task
     */
    public synchronized boolean cancelTask(Task task) {
        if(task==null){
            return false;
        }
        // Only the running task is canceled; a task still waiting in the queue stays there.
        if(current==task){
            task.cancel();
            current = null;
        }
        scheduleNext();
        return true;
    }
}
