/*
 * Holds one file's upload parameters: the local path, upload token, storage key, MIME type and two
 * slice sizes, all copied from a Builder. buildTask() requires a non-empty fileKey and throws
 * InvalidParameterException otherwise. The other fields may stay unset, and the slice sizes then
 * keep -1. UploadTask reads localFile and fileKey directly and may replace localFile with a
 * resized copy.
 */
package com.gartedor.tools.upload;

import android.text.TextUtils;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * There is no equals override, so UploadTask's duplicate check matches only the same instance.
 */
public class UploadFile {


    public static class Builder {

        /**
         * 要上传文件的本地路径
         */
        private File localFile;

        private String token;

        private String fileKey;

        /**
         * 分组上传时，
         * 一组的总大小
         */
        private long sliceLimit = -1;

        /**
         * 分组上传时，
         * 每一块文件的大小
         */
        private long sliceSize = -1;


        private String mimeType;


        /**
         * The fileKey check comes after localFile and token are copied, but a failing check throws
         * before the new object is returned, so no partly filled UploadFile reaches the caller.
         */
        public UploadFile buildTask() {
            UploadFile task = new UploadFile();
            task.localFile = this.localFile;
            task.token = this.token;

            if (TextUtils.isEmpty(fileKey)) {
                throw new InvalidParameterException("必须设置 fileKey");
            }
            task.fileKey = this.fileKey;
            task.sliceLimit = this.sliceLimit;
            task.sliceSize = this.sliceSize;
            task.mimeType = mimeType;
            return task;
        }

        public Builder fileKey(String key) {
            this.fileKey = key;
            return this;
        }

        public Builder localFile(File localFile) {
            this.localFile = localFile;
            return this;
        }

        public Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }


        public Builder sliceLimit(long sliceLimit) {
            this.sliceLimit = sliceLimit;
            return this;
        }

        public Builder sliceSize(long sliceSize) {
            this.sliceSize = sliceSize;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

    }




    /**
     * 要上传文件的本地路径
     */
    protected File localFile;

    protected String token;

    protected String fileKey;

    /**
     * 分组上传时，
     * 一组的总大小
     */
    private long sliceLimit = -1;

    /**
     * 分组上传时，
     * 每一块文件的大小
     */
    private long sliceSize = -1;


    private String mimeType;


    public String getFileKey() {
        return fileKey;
    }

    public File getLocalFile() {
        return localFile;
    }



    @Override
    public String toString() {

        // localFile must be set before toString() is called, because its absolute path is read
        // without a check.
        return "UploadFile:" + this.localFile.getAbsolutePath() + "\n"
                + "token:" + token + "\n"
                + "fileKey:" + fileKey + "\n"
                + "mimeType:" + mimeType + "\n"
                + "sliceLimit:" + sliceLimit + "  sliceSize:" + sliceSize;
    }
}
