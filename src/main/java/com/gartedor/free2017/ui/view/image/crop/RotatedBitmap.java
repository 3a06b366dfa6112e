package com.gartedor.free2017.ui.view.image.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 旋转图
 */
class RotatedBitmap {

    // 原图
    private Bitmap bitmap;
    // 原图旋转角度
    private int rotation;

    /**
     * Java's % keeps the sign of the dividend, so 450 becomes 90 and -90 stays -90;
     * isOrientationChanged() works on either sign.
     */
    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 原图旋转后, 长宽可能会变化的, 这里用orientationChanged来表示长宽是否变化
     *
     * @return 旋转后的图的高, 注意是旋转后的, 会根据orientationChanged的变化而变化
     */
    public int getHeight() {
        if (bitmap == null) {
            return 0;
        } else {
            // Reports the height after rotation: at 90 or 270 degrees this is the bitmap's width,
            // and with no bitmap it is 0.
            return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
        }
    }

    /**
     * 获取旋转时需要用到的矩阵
     *
     * @return Rotate Matrix
     */
    public Matrix getRotateMatrix() {
        // By default this is an identity matrix
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            // We want to do the rotation at origin, but since the bounding
            // rectangle will be changed after rotation, so the delta values
            // are based on old & new width/height respectively.
            int deltaX = -(bitmap.getWidth() / 2);
            int deltaY = -(bitmap.getHeight() / 2);
            // Moves the bitmap centre to the origin, rotates there, then moves it to the centre of
            // the rotated bounds. For 400x300 at 90: translate (-200,-150), rotate, then translate
            // (150,200), because getWidth() is now 300 and getHeight() 400.
            matrix.preTranslate(deltaX, deltaY);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2, getHeight() / 2);
        }

        return matrix;
    }

    /**
     * 不考虑长宽变化的旋转角度
     *
     * @return rotation
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * 原图旋转后, 长宽可能会变化的, 这里用orientationChanged来表示长宽是否变化
     *
     * @return 旋转后的图的宽, 注意是旋转后的, 会根据orientationChanged的变化而变化
     */
    public int getWidth() {
        if (bitmap == null) {
            return 0;
        } else {
            return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
        }
    }

    /**
     * 判断图片旋转角度对应的长宽是否与原始的图片的长宽一致
     *
     * @return 如果不一致是true, 否则是false
     */
    public boolean isOrientationChanged() {
        // Integer division counts whole quarter turns: 90 and 270 give odd counts (true), 0 and
        // 180 give even counts (false), and 45 gives 0 (false).
        return (rotation / 90) % 2 != 0;
    }

    /**
     * Nulls the field so that later calls return 0 sizes and an identity matrix, and so that
     * calling recycle() again does nothing.
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Unlike the constructor, the value is stored without the % 360 step.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

}
