/*
 * Downloads one URL over HTTP GET into a local file, as a task that the task framework can run,
 * retry and cancel. The Builder collects the name, URL, target file and type, and create() derives
 * a key from the URL that equals() compares, so a queue that checks contains() treats two tasks
 * for the same URL as one. run() streams the response body to the file and reports the running
 * byte count to a DownloadTaskListener after each chunk. Between chunks it checks the inherited
 * status, so a cancel ends the copy.
 */
package com.gartedor.tools.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.StringEncoder;
import com.gartedor.tools.task.Task;
import com.gartedor.tools.task.TaskListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;

public class DownloadTask extends Task {

    public static class Builder extends Task.Builder {


        @NonNull
        private File file;
        @NonNull
        private String url;
        private int type;
        private String name;

        @Override
        protected Task create() {
            DownloadTask task = new DownloadTask();
            task.name = this.name;
            task.url = this.url;
            task.saveFile = this.file;
            task.type = this.type;
            // The key is computed once here and equals() compares it, so tasks built with
            // identical URLs match.
            task.urlKey = StringEncoder.encode(this.url);
            // The cast holds because listener() rejects every other type. If no listener was set,
            // downloadListener stays null.
            task.downloadListener = (DownloadTaskListener) listener;
            return task;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder saveFile(File file) {
            this.file = file;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        @Override
        public Task.Builder listener(TaskListener listener) {
            // instanceof is false for null, so passing null throws just as passing any other
            // listener type does.
            if (!(listener instanceof DownloadTaskListener)) {
                throw new InvalidParameterException("DownloadTask 的 Listener必须是 DownloadTaskListener");
            }
            return super.listener(listener);
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

    }
    private String name;
    @NonNull
    public File saveFile;
    @NonNull
    private String url;
    private int type;
    private DownloadTaskListener downloadListener;


    @NonNull
    private String urlKey;

    private DownloadTask(){

    }

    @Override
    protected boolean run() {
        // Without a URL or a target file, the task fails at once, before any connection is opened.
        if(TextUtils.isEmpty(url)||saveFile==null){
            return false;
        }
        boolean res = false;
        try {
            Logger.d("DownloadTask","runRequest "+url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // The limits are five seconds to connect and twenty seconds for each blocking read; a
            // timeout throws into the outer catch, which returns false.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            Logger.d("DownloadTask", "response code " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                // FileOutputStream replaces any existing file at saveFile, so each retry writes
                // the file from the start.
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(this.saveFile));
                byte[] bs = new byte[1024];
                int len = 0;
                long total =0;
                // stop reading once the task has been canceled
                while ((len = in.read(bs)) != -1&&status!=STATUS_CANCELED) {
                    // total is the running byte count: with full 1024-byte reads, a 2500-byte body
                    // reports 1024, then 2048, then 2500.
                    total += len;
                    outputStream.write(bs, 0, len);
                    if(this.downloadListener!=null){
                        downloadListener.notifyDownloading(this,this.saveFile,total);
                    }
                }
                // Set after the loop; a loop stopped by a cancel leaves the file short, so it fails.
                res = status != STATUS_CANCELED;
                // Errors while closing are printed and fail the task: the file may be short.
                try{
                    connection.disconnect();
                    outputStream.flush();
                    outputStream.close();
                    in.close();
                }catch (Exception e){
                    e.printStackTrace();
                    res = false;
                }
                Logger.d("DownloadTask", "下载完成 " + total);
                return res;
            } else {
                try{
                    connection.disconnect();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance matches first; otherwise two DownloadTasks are equal when their URL
        // keys are equal, whatever their file, name or type.
        if(super.equals(obj)) return true;
        if(obj!=null&&obj instanceof  DownloadTask){
            return TextUtils.equals(((DownloadTask) obj).urlKey,this.urlKey);
        }else {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public File getSaveFile() {
        return saveFile;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
