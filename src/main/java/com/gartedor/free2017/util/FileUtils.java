/*
 * Returns app directories, creating each one when it does not exist, and copies one file to
 * another. getTempDir uses a temp folder under the external cache and falls back to the internal
 * cache when that is unavailable. getImageGalleryDir uses a folder named after the app under the
 * shared Pictures directory.
 */
package com.gartedor.free2017.util;

import android.content.Context;
import android.os.Environment;

import com.gartedor.free2017.app.CoreApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与目录
 */
public class FileUtils {

    /**
     * 临时文件目录，优先使用外部缓存目录（QQ 分享需要能读取到图片），没有时使用内部缓存目录
     */
    public static File getTempDir() {
        Context context = CoreApp.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir = new File(dir, "temp");
        if (!dir.exists()) {
            // The File is returned whether or not mkdirs succeeded.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 保存图片的相册目录：Pictures/应用名
     */
    public static File getImageGalleryDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppUtils.getAppName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
