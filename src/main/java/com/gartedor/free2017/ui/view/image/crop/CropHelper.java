package com.gartedor.free2017.ui.view.image.crop;

import android.content.Intent;

/**
 * 图片裁剪页面（CropImageActivity）的参数与结果
 * <p>
 * The crop screen is started for result with REQUEST_CROP. On RESULT_OK the cropped bitmap is in
 * ImageMemoryCache under CROPPED_IMAGE_KEY, and the result Intent carries the crop model.
 */
public class CropHelper {

    public static final int REQUEST_CROP = 6709;
    /**
     * 图片读取或裁剪失败
     */
    public static final int RESULT_ERROR = 404;

    public static final String EXTRA_SOURCE_URI = "source_uri";
    public static final String EXTRA_CROP_MODEL = "allow_crop_model";
    public static final String EXTRA_MAX_X = "max_x";
    public static final String EXTRA_MAX_Y = "max_y";

    /**
     * 裁剪结果在 ImageMemoryCache 中的 key
     */
    public static final String CROPPED_IMAGE_KEY = "crpped_image_memory";

    /**
     * 任意比例的矩形
     */
    public static final int CROP_MODEL_FREE = 1;
    /**
     * 正方形（头像）
     */
    public static final int CROP_MODEL_SQUARE = 2;

    public static int getCropModel(Intent result) {
        return result.getIntExtra(EXTRA_CROP_MODEL, CROP_MODEL_FREE);
    }
}
