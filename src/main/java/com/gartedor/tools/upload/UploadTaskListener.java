/*
 * Extends the task callbacks with per-file results, which UploadTask.run reports after each upload
 * attempt.
 */
package com.gartedor.tools.upload;

import com.gartedor.tools.task.TaskListener;

public interface UploadTaskListener extends TaskListener {

    void onFileUploadedSuccess(UploadTask task, UploadFile file);

    void onFileUploadedFailed(UploadTask task,UploadFile file);
}
