/*
 * Loads the image behind the given Uri, shrunk by powers of two and paired with its EXIF rotation,
 * hands it to CropImageView, and on Done stores the cropped bitmap in ImageMemoryCache before
 * finishing. parseInitData reads the extras and returns false when the Uri is missing, and
 * onCreate stops early when the screen is already finishing, so the rest of setup runs only with a
 * Uri. The loaded RotatedBitmap is kept in a field so onDestroy can recycle it. The cropped bitmap
 * is a separate bitmap that stays in the cache after this screen is gone.
 */
package com.gartedor.free2017.ui.view.image.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.view.image.ImageMemoryCache;
import com.gartedor.free2017.util.ImageUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.qiqu.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪
 * <p>
 * Extras: source_uri (Uri of the image), allow_crop_model (CropHelper.CROP_MODEL_*), max_x and
 * max_y (the largest size of the result). On done the cropped bitmap is put into ImageMemoryCache
 * under CropHelper.CROPPED_IMAGE_KEY and the screen returns RESULT_OK; an image that cannot be
 * read or cropped returns CropHelper.RESULT_ERROR.
 */
public class CropImageActivity extends ToolbarActivity implements View.OnClickListener {

    private static final String TAG = CropImageActivity.class.getSimpleName();

    // 读取原图时的最大边长，够裁剪出清晰的头像，又不占太多内存
    private static final int MAX_DECODE_SIZE = 2048;

    private Uri sourceUri;
    private int cropModel;
    private int maxX;
    private int maxY;

    private RotatedBitmap rotatedBitmap;
    private CropImageView cropImageView;

    @Override
    public int getLayout() {
        return R.layout.act_crop_image;
    }

    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        sourceUri = intent.getParcelableExtra(CropHelper.EXTRA_SOURCE_URI);
        // A missing crop model falls back to the free rectangle. The view gets square=true only
        // for CROP_MODEL_SQUARE, so any other value also behaves as free.
        cropModel = intent.getIntExtra(CropHelper.EXTRA_CROP_MODEL, CropHelper.CROP_MODEL_FREE);
        // Zero, the default, means no limit on that side, because getCroppedBitmap only scales
        // down when a limit is greater than zero.
        maxX = intent.getIntExtra(CropHelper.EXTRA_MAX_X, 0);
        maxY = intent.getIntExtra(CropHelper.EXTRA_MAX_Y, 0);
        // Only the Uri is required. The crop model and both size limits have defaults.
        return sourceUri != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setTitle(R.string.title_crop_image);

        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        findViewById(R.id.crop_btn_cancel).setOnClickListener(this);
        findViewById(R.id.crop_btn_done).setOnClickListener(this);

        // Decoding runs on the main thread before the image is shown. A null result means the
        // image could not be opened or decoded.
        rotatedBitmap = loadBitmap(sourceUri);
        if (rotatedBitmap == null) {
            setResult(CropHelper.RESULT_ERROR);
            finish();
            return;
        }
        cropImageView.setImage(rotatedBitmap, cropModel == CropHelper.CROP_MODEL_SQUARE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.crop_btn_done:
                onCropDone();
                break;
            default:
                break;
        }
    }

    private void onCropDone() {
        Bitmap cropped = null;
        try {
            // Allocating the output bitmap can run out of memory. In that case cropped stays null
            // and the screen ends with RESULT_ERROR.
            cropped = cropImageView.getCroppedBitmap(maxX, maxY);
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "crop failed: " + e.getMessage());
        }

        // RESULT_OK is set only when a bitmap exists and the cache accepted it, because the caller
        // reads the image back from the cache by CROPPED_IMAGE_KEY, not from the Intent.
        if (cropped != null && ImageMemoryCache.getInstance().put(CropHelper.CROPPED_IMAGE_KEY, cropped)) {
            Intent result = new Intent();
            result.putExtra(CropHelper.EXTRA_CROP_MODEL, cropModel);
            setResult(RESULT_OK, result);
        } else {
            setResult(CropHelper.RESULT_ERROR);
        }
        finish();
    }

    /**
     * 读取图片，按 EXIF 方向旋转；过大的图片按 2 的倍数缩小读取
     *
     * @return 读取失败时返回 null
     */
    private RotatedBitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            // The first pass with inJustDecodeBounds fills only outWidth and outHeight. That pass
            // consumes the stream, so it is closed and opened again for the real decode.
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Doubles the sample size until both sides fit within MAX_DECODE_SIZE. For example, a
            // 5000x3000 image gives 5000/2=2500, still too large, then 5000/4=1250, so sampleSize
            // 4 yields about 1250x750.
            int sampleSize = 1;
            while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return null;
            }

            int rotation = 0;
            // EXIF rotation is read only for file Uris, whose path can be opened as a File.
            // Content Uris and other schemes keep rotation 0.
            if ("file".equals(uri.getScheme())) {
                rotation = ImageUtils.getExifRotation(new File(uri.getPath()));
            }
            return new RotatedBitmap(bitmap, rotation);
        } catch (IOException | OutOfMemoryError | SecurityException e) {
            Logger.e(TAG, "load image failed: " + e.getMessage());
            return null;
        } finally {
            // Covers the second stream, and also the first stream when a failure happened before
            // it was replaced.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the source bitmap is recycled here. The cropped bitmap handed to ImageMemoryCache
        // is left alone.
        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
        }
    }
}
