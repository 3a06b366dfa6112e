/*
 * Keeps decoded bitmaps in memory under string keys through one shared LruCache, bounded by the
 * total bytes of the stored bitmaps rather than by entry count. The constructor calls init, which
 * builds a new cache and so drops any earlier entries. get, put and remove all go through that
 * cache, and put refuses empty keys and missing or recycled bitmaps.
 */
package com.gartedor.free2017.ui.view.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.gartedor.free2017.util.Logger;

/**
 * 图片 Bitmap 的内存缓存（单例）
 */
public class ImageMemoryCache {

    private final static String TAG = ImageMemoryCache.class.getSimpleName();

    /**
     * 单例
     */
    private static ImageMemoryCache instance;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static ImageMemoryCache getInstance() {
        if (instance == null) {
            instance = new ImageMemoryCache();
        }
        return instance;
    }

    /**
     * 缓存类
     */
    LruCache<String, Bitmap> cache;
    int maxSize = 0;

    private ImageMemoryCache() {
        // sizeOf counts each bitmap's bytes, so this limit is 16 MB.
        this.init(16 * 1024 * 1024);
    }

    public void clearAll() {
        this.cache.evictAll();
        System.gc();
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return this.cache.get(key);
    }

    public void init(int memoryCacheSize) {
        this.maxSize = memoryCacheSize;
        Logger.logDebug(TAG, "----- LruCache size is " + memoryCacheSize);
        // When a put pushes the byte total past maxSize, LruCache evicts least recently used
        // entries until the total fits; e.g. a 1000x1000 ARGB_8888 bitmap counts as 4,000,000
        // bytes against the 16 MB limit.
        this.cache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Returns true only when the bitmap was handed to the cache; an existing entry under the same
     * key is replaced.
     */
    public boolean put(String imgKey, Bitmap pic) {
        if (TextUtils.isEmpty(imgKey)) {
            Logger.logError(TAG, "error:put image imgkey=null");
            return false;
        }
        if (pic == null || pic.isRecycled()) {
            return false;
        }
        this.cache.put(imgKey, pic);
        return true;
    }

    public void removeByPrefix() {
    }

    public Bitmap remove(String imgKey) {
        if (imgKey == null) {
            return null;
        }
        return this.cache.remove(imgKey);
    }
}
