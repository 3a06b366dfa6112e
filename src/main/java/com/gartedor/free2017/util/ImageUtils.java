/*
 * Bitmap helpers that load images from files at reduced size, crop square thumbnails, rotate by
 * EXIF orientation, draw a text watermark, save to PNG or JPEG and tell the media scanner about
 * saved files. The file loaders first decode with inJustDecodeBounds to get dimensions without
 * pixels. They set an integer inSampleSize only when the shrink factor exceeds 2, then decode for
 * real. optimizeImageSize then scales to the exact target size and passes the result to
 * rotateImage, which takes the angle from getExifRotation. Intermediate bitmaps are recycled once
 * they are replaced, and rotateImage recycles the bitmap passed to it when it rotates.
 */
package com.gartedor.free2017.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.gartedor.free2017.app.CoreApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    public static boolean addImageToGallery(String filepath) {

        // An empty path returns false. Otherwise the broadcast is sent and true is returned
        // without checking that the file exists.
        if (TextUtils.isEmpty(filepath))
            return false;

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filepath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        CoreApp.getInstance().getApplicationContext().sendBroadcast(mediaScanIntent);

        return true;
    }

    public static Bitmap addWaterMark(Bitmap bitmap,String text){
        if (!TextUtils.isEmpty(text)){
            try{
                Bitmap resultBitmap = bitmap;
                // Draws into the bitmap passed in rather than a copy, so it must be mutable. A
                // Canvas on an immutable bitmap throws, and the catch then returns the bitmap
                // untouched.
                Canvas canvas = new Canvas(resultBitmap);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setTextSize(20);
                Rect rect = new Rect();
                p.getTextBounds(text, 0, text.length(), rect);
                int tx = 10;
                // The baseline sits one text height above the bottom; for example, a bitmap 200 px
                // high with 15 px text bounds gives a baseline at 185.
                int ty = bitmap.getHeight() - rect.height();
                p.setColor(0xFF777777);
                canvas.drawText(text, tx, ty, p);
                float offsetx = 2f;
                float offsety = 2f;
                p.setColor(0xFFFFFFFF);
                // The white pass is drawn 2 px up and left of the grey one, so the grey shows as a
                // shadow behind it.
                canvas.drawText(text, tx - offsetx, ty - offsety, p);
                return resultBitmap;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static int getBitmapByteSize(Bitmap bitmap) {
        // From API 19 the allocation size is reported, which can exceed the pixel data when a
        // larger buffer is reused. Earlier versions use rowBytes * height; for example, a 100x100
        // ARGB_8888 bitmap gives 400 * 100 = 40000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        } else
            return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * A null file, unreadable EXIF data or any orientation other than the three plain rotations
     * (mirrored ones included) gives 0.
     */
    public static int getExifRotation(File file) {
        if (file == null) return 0;

        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // We only recognize a subset of orientation tag values
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED)) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                default:
                    return 0;
            }
        } catch (IOException e) {
            //Error getting Exif data from Image
            Logger.e(TAG, "Error getting Exif data");
            return 0;
        }
    }

    /**
     * Centre-crops a square with side wh. If both sides already fit within wh, the full image is
     * returned uncropped. For example, a 1000x3000 image with wh 200 gives scale 1000/200 = 5; the
     * decoder rounds inSampleSize down to a power of two, 4, and yields 250x750, which is cropped
     * at (25, 275) to 200x200.
     */
    public static Bitmap getImageThumb(final String imagePath, int wh) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        BitmapFactory.decodeFile(imagePath, options);
        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;

        options.inJustDecodeBounds = false;
        // RGB_565 uses half the memory of ARGB_8888 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        //先计算大小是否适合
        if (wh >= outWidth && wh >= outHeight) {
            //完整读入内存
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            return bitmap;
        }
        float scale = 1f;
        if (outWidth < outHeight) {
            scale = (float) outWidth / wh;
        } else {
            scale = (float) outHeight / wh;
        }
        if (scale > 2) {
            options.inSampleSize = (int) scale;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } else {
            //完整读入内存
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        //这个种图片可能采样，也可能没有完整读入内存
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int dx = (width - wh) / 2;
        int dy = (height - wh) / 2;
        // Negative offsets mean a side is shorter than wh. For example, 100x500 with wh 200 is
        // cropped to 100x200, so the result is not always square.
        if (dx < 0) {
            dx = 0;
        }
        if (dy < 0) {
            dy = 0;
        }
        //临时位图
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, dx, dy, Math.min(wh, width), Math.min(wh, height));
        // createBitmap can return the same object when the crop covers the whole bitmap, so only a
        // distinct source is recycled.
        if (newBitmap != bitmap) {
            bitmap.recycle();
        }
        bitmap = newBitmap;
        Logger.d(TAG, "rowan-------创建缩略图，原图尺寸是 " + width + ":" + height + "    缩略图尺寸是 " + wh + "    解析位置是 " + dx + ":" + dy + "    最终图片尺寸是 " + bitmap.getWidth() + ":" + bitmap.getHeight());
        return bitmap;
    }

    public static boolean isGif(String url) {
        // The check is case-sensitive and needs the string to end in ".gif"; "a.GIF" or a URL with
        // a query after the extension gives false.
        return TextUtils.isEmpty(url) ? false : url.endsWith(".gif");
    }

    /**
     * Returns true if either decoded dimension exceeds either limit, so this amounts to max(image
     * side) > min(width, height). For example, a 1500x1000 image against 1080 and 1920 gives true
     * because 1500 > 1080. An undecodable file reports -1 sizes and gives false.
     */
    public static boolean needOptimizeImageSize(File file, int width, int height) {
        boolean needSize = false;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        Logger.i(TAG, "rowan-------needOptimizeImageSize SIZE " + opts.outWidth + ":" + opts.outHeight + "    " + width + "  " + height);

        //尺寸比手机大的时候需要裁剪
        best_news:
        {
            if (opts.outHeight > width) {
                needSize = true;
                break best_news;
            }
            if (opts.outHeight > height) {
                needSize = true;
                break best_news;
            }
            if (opts.outWidth > width) {
                needSize = true;
                break best_news;
            }
            if (opts.outWidth > height) {
                needSize = true;
                break best_news;
            }
        }
        return needSize;
    }

    public static Bitmap optimizeImageSize(File file, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = null;
        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

        // comparedWidth为较长一边，comparedHeight为较短一边
        int comparedWidth = opts.outHeight;
        int comparedHeight = opts.outWidth;
        if (opts.outWidth > opts.outHeight) {
            comparedWidth = opts.outWidth;
            comparedHeight = opts.outHeight;
        }
        StringBuffer info = new StringBuffer();
        info.append("原图分辨率是 " + opts.outWidth + ":" + opts.outHeight + "\n源文件大小是 " + file.length() + "   路径是 " + file.getAbsolutePath() + "  ");
        float percent = 1f;
        info.append("\n图片比例是 其他比例");
        best_news:
        {
            //较长一边超出限制时，按较长一边缩放
            if (comparedWidth >= maxHeight) {
                // For example, 4000x3000 with maxWidth 1080 and maxHeight 1920 gives percent
                // 4000/1920 ≈ 2.083 and a target of 1920x1440. When no limit is hit, percent stays
                // 1 and the size is unchanged.
                percent = (float) comparedWidth / maxHeight;
                break best_news;
            }
            //较短一边超出限制时，按较短一边缩放
            if (comparedHeight > maxWidth) {
                percent = (float) comparedHeight / maxWidth;
                break best_news;
            }
        }
        //矫正后的尺寸
        int newWidth = (int) (opts.outWidth / percent);
        int newHeight = (int) (opts.outHeight / percent);
        info.append("\n最终计算出来的缩放比是" + percent + "\n最终理想分辨率是 " + newWidth + ":" + newHeight);

        bitmap = null;
        // 利用inSampleSize参数对图片进行缩放
        if (percent > 2) {
            opts = new BitmapFactory.Options();
            // A percent of 2.083 truncates to inSampleSize 2, so the decode is 2000x1500 and
            // createScaledBitmap then makes the exact 1920x1440. At percent 2 or below the file is
            // decoded at full size with default options.
            opts.inSampleSize = (int) percent;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        } else {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        if (bitmap == null) {
            return null;
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        //节省 只是正确到分辨率
        if (!bitmap.equals(scaledBitmap) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = scaledBitmap;

        // If no usable scaled bitmap is left, the file is decoded again at full size.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        Logger.i(TAG, "rowan-----图片缩放调试信息 " + info.toString());
        //按照Exif信息旋转图片
        bitmap = rotateImage(bitmap, file);
        return bitmap;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (null == bitmap || bitmap.isRecycled()) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = width;
        int newHeight = height;
        float scale = 1f;
        // The side picked by orientation is scaled to its limit, keeping the aspect ratio; for
        // example, 2000x1000 with limits 1000x1000 becomes 1000x500. The input is not recycled,
        // and it is returned as is when it already fits.
        if (height > maxHeight || width > maxWidth) {
            if (width >= height) {
                scale = (float) maxWidth / width;
                newWidth = maxWidth;
                newHeight = (int) (height * scale);
            } else {
                scale = (float) maxHeight / height;
                newHeight = maxHeight;
                newWidth = (int) (width * scale);
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            Logger.d(TAG, "rowan----缩放图片，原尺寸是 " + width + ":" + height + "   缩放后的尺寸是 " + newWidth + ":" + newHeight + "  缩放比例是 " + scale);
        }

        return bitmap;
    }

    /**
     * Null gives null, and a rotation of 0 returns the same object. Otherwise a rotated copy is
     * returned and the input is recycled, so callers must not touch the original afterwards.
     */
    public static Bitmap rotateImage(Bitmap bitmap, File imgFile) {
        if (!(bitmap == null)) {
            int rotation = getExifRotation(imgFile);
            if (rotation != 0) {
                //Check if rotation required
                //Rotation required
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }
        } else {
            return null;
        }
        return bitmap;
    }

    /**
     * 保存图片到文件
     */
    public static boolean saveImage(final Bitmap bitmap, final File file, boolean highQuality) {
        Logger.d(TAG, "rowan-----saveImage " + file.getAbsolutePath() + "   is-high " + highQuality + "   FORMAT " + (highQuality ? "PNG" : "JPEG"));
        boolean result = false;
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            if (highQuality) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "----saveImage failed 1 " + e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger.e(TAG, "----saveImage failed 2" + e.getMessage());
                    // Returning here overrides the earlier result, so a failed flush or close
                    // reports false even after a successful compress.
                    return false;
                }
            }
        }

        return result;
    }
}
