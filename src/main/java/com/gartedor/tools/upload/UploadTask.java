/*
 * Uploads a list of UploadFile entries one after another through the Qiniu SDK when the task
 * framework runs it. Files can be added only while the task is idle. run() uploads them in list
 * order and reports each file's outcome to an UploadTaskListener, and the task returns true
 * however many files failed. Large non-GIF images are first shrunk into a temporary JPEG, which
 * then replaces the entry's local file.
 */
package com.gartedor.tools.upload;

import android.graphics.Bitmap;
import android.net.Uri;

import com.gartedor.free2017.app.config.ApiConfig;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.gartedor.free2017.util.FileUtils;
import com.gartedor.free2017.util.ImageUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.tools.task.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadTask extends Task {

    private List<UploadFile> files = new ArrayList<>();
    private UploadTaskListener uploadListener;

    @Override
    protected boolean run() {
        // 列表中的文件一个一个上传
        for (UploadFile file : files) {
            boolean uploaded = uploadFile(file);
            if(uploaded){
                if(uploadListener!=null){
                    uploadListener.onFileUploadedSuccess(this,file);
                }
            }else {
                if(uploadListener!=null){
                    uploadListener.onFileUploadedFailed(this,file);
                }
            }
        }
        return true;
    }

    protected boolean uploadFile(UploadFile file) {
        boolean result = false;
        try{
            // Only images that needOptimizeImageSize flags against a 720 by 1080 bound are
            // resized; GIFs are sent as they are.
            if(!ImageUtils.isGif(file.localFile.getAbsolutePath())&&ImageUtils.needOptimizeImageSize(file.localFile,720,1080)){
                Bitmap bitmap = ImageUtils.optimizeImageSize(file.localFile,720,1080);
                File optimizeFile = new File(FileUtils.getTempDir(),System.currentTimeMillis()+".jpg");
                ImageUtils.saveImage(bitmap,optimizeFile,false);
                // Reassigning localFile changes the UploadFile itself, so getLocalFile() and any
                // later run see the temporary copy.
                file.localFile = optimizeFile;
            }
            Logger.d("UploadFileTask", "mika-----上传文件 "+file.localFile + "   文件大小 "+file.localFile.length());
            // syncPut blocks this thread. Any exception above, including from resizing, leaves
            // result false.
            // 上传到接口服务器所在的主机（固定区域，不向七牛查询），并关闭 SDK 的上传统计
            com.qiniu.android.collect.Config.isRecord = false;
            com.qiniu.android.collect.Config.isUpload = false;
            // Only the authority of the API host, meaning the host and optional port, is used as
            // the single upload host.
            String upHost = Uri.parse(ApiConfig.getAPIHost()).getEncodedAuthority();
            UploadManager uploadManager = new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{upHost})).build());
            // The isOK() result of the SDK response decides each file's outcome.
            result= uploadManager.syncPut(file.localFile,file.fileKey,file.token,null).isOK();
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把要上传的文件加入队列中，
     * 如果任务执行，就会上传
     *
     * @param file
     * @return true 成功添加到任务列表中
     * false 没有添加到任务列表中，
     * 这种情况可能是因为文件已经在上传列表中
     */
    public boolean addTask(UploadFile file) {
        boolean result = false;
        // Once execute() has moved the status off idle, adds are refused, so the list stays fixed
        // for the run.
        if (status == STATUS_IDLE) {
            if (!files.contains(file)) {
                synchronized (files) {
                    files.add(file);
                }
                result = true;
            }
        }
        return result;
    }

    public List<UploadFile> getFileList() {
        return files;
    }

    /**
     * The listener is stored twice: the typed copy gets per-file events from run(), and the base
     * copy gets start and end events from execute().
     */
    public void setTaskListener(UploadTaskListener listener) {
        this.uploadListener = listener;
        super.setTaskListener(listener);
    }
}
