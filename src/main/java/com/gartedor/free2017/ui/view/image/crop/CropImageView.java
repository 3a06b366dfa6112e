/*
 * Shows a RotatedBitmap fitted and centered in the view, darkens everything outside a crop frame,
 * and lets the user drag the frame or one of its corners. layoutImage runs from setImage and on
 * each size change. It derives scale, imageRect and drawMatrix, then resets the frame to a
 * centered box at 80% of the image. The touch handlers edit cropRect in view pixels and keep it
 * within imageRect. getCropRectOnImage divides by scale to get image pixels, and getCroppedBitmap
 * draws the rotated source through a matrix into a new bitmap of that size, shrunk if it exceeds
 * the limits.
 */
package com.gartedor.free2017.ui.view.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示图片与裁剪框
 * <p>
 * The image (a RotatedBitmap, drawn upright) is fitted into the view. The crop frame can be moved
 * by dragging inside it and resized by dragging a corner; in the square model it stays square.
 * Coordinates of the frame are view pixels; getCroppedBitmap maps them back to the bitmap.
 */
public class CropImageView extends View {

    /**
     * Touch modes chosen on ACTION_DOWN: NONE ignores the gesture, MOVE drags the whole frame, and
     * RESIZE moves one corner while the opposite corner stays fixed.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int RESIZE = 2;

    private RotatedBitmap rotatedBitmap;
    private boolean square = false;

    // 图片在控件中的显示区域与缩放比例
    private RectF imageRect = new RectF();
    /**
     * View pixels per image pixel. The same factor is used on both axes, so the aspect ratio is
     * kept.
     */
    private float scale = 1f;
    /**
     * Built as the rotation matrix from RotatedBitmap, then the scale, then the offset to the
     * top-left of imageRect. onDraw paints the source bitmap through it.
     */
    private Matrix drawMatrix = new Matrix();

    // 裁剪框
    private RectF cropRect = new RectF();

    private int touchMode = NONE;
    // 缩放时固定不动的对角
    private float anchorX;
    private float anchorY;
    /**
     * Previous touch point. MOVE steps by the difference from it, and it is updated on every move
     * event.
     */
    private float lastX;
    private float lastY;

    private float touchSlop;
    private float minCropSize;

    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint maskPaint = new Paint();
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // A touch counts as hitting a corner within 24dp of it on each axis, and resizing never
        // makes the frame smaller than 48dp per side.
        touchSlop = 24 * density;
        minCropSize = 48 * density;

        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Must be called before the view will draw or accept touches. If the view has no size yet,
     * layoutImage does nothing and the layout happens later in onSizeChanged.
     */
    public void setImage(RotatedBitmap rotatedBitmap, boolean square) {
        this.rotatedBitmap = rotatedBitmap;
        this.square = square;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * 计算图片的显示区域，裁剪框居中，占图片的 80%
     */
    private void layoutImage() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Waits until there is an image and a positive content size. Until then the previous rects
        // stay as they are.
        if (rotatedBitmap == null || rotatedBitmap.getBitmap() == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        int imageWidth = rotatedBitmap.getWidth();
        int imageHeight = rotatedBitmap.getHeight();
        // Fit-center: the smaller ratio makes the whole image fit. For example, a 1000x500 image
        // in a 500x500 area gives min(0.5, 1.0)=0.5, so the image is shown at 500x250 with 125px
        // free above and below.
        scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        float left = getPaddingLeft() + (viewWidth - imageWidth * scale) / 2;
        float top = getPaddingTop() + (viewHeight - imageHeight * scale) / 2;
        imageRect.set(left, top, left + imageWidth * scale, top + imageHeight * scale);

        // The rotation matrix is applied first, then the scale, then the offset of imageRect.
        drawMatrix.set(rotatedBitmap.getRotateMatrix());
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(left, top);

        float cropWidth = imageRect.width() * 0.8f;
        float cropHeight = imageRect.height() * 0.8f;
        if (square) {
            // In the square model the frame takes the shorter of the two 80% sides. For example, a
            // 500x250 image rect gives 400x200, which becomes 200x200.
            cropWidth = cropHeight = Math.min(cropWidth, cropHeight);
        }
        cropRect.set(imageRect.centerX() - cropWidth / 2, imageRect.centerY() - cropHeight / 2,
                imageRect.centerX() + cropWidth / 2, imageRect.centerY() + cropHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotatedBitmap == null || rotatedBitmap.getBitmap() == null) {
            return;
        }

        canvas.drawBitmap(rotatedBitmap.getBitmap(), drawMatrix, bitmapPaint);

        // 裁剪框外的部分变暗
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, maskPaint);
        // Full-width strips above and below the frame, plus side strips at the frame's height,
        // cover imageRect minus cropRect without darkening any area twice.
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, maskPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, maskPaint);

        canvas.drawRect(cropRect, framePaint);
        // The corner handles have a radius of three times the stroke width, which is 6dp with the
        // 2dp stroke.
        float radius = framePaint.getStrokeWidth() * 3;
        canvas.drawCircle(cropRect.left, cropRect.top, radius, handlePaint);
        canvas.drawCircle(cropRect.right, cropRect.top, radius, handlePaint);
        canvas.drawCircle(cropRect.left, cropRect.bottom, radius, handlePaint);
        canvas.drawCircle(cropRect.right, cropRect.bottom, radius, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused before setImage, so the gesture passes to other views.
        if (rotatedBitmap == null) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each corner row is {corner x, corner y, opposite x, opposite y}. The first
                // corner within touchSlop wins, and corners are tested before the interior.
                touchMode = NONE;
                // 按在某个角上时缩放，对角不动
                float[][] corners = {
                        {cropRect.left, cropRect.top, cropRect.right, cropRect.bottom},
                        {cropRect.right, cropRect.top, cropRect.left, cropRect.bottom},
                        {cropRect.left, cropRect.bottom, cropRect.right, cropRect.top},
                        {cropRect.right, cropRect.bottom, cropRect.left, cropRect.top}};
                for (float[] corner : corners) {
                    if (Math.abs(x - corner[0]) <= touchSlop && Math.abs(y - corner[1]) <= touchSlop) {
                        touchMode = RESIZE;
                        anchorX = corner[2];
                        anchorY = corner[3];
                        break;
                    }
                }
                // A press inside the frame but away from the corners moves it. A press anywhere
                // else returns false, so the rest of that gesture is not delivered to this view.
                if (touchMode == NONE && cropRect.contains(x, y)) {
                    touchMode = MOVE;
                }
                lastX = x;
                lastY = y;
                // Stops a scrolling parent from taking over once a move or resize has started.
                if (touchMode != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return touchMode != NONE;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    // MOVE uses the change since the last event, while RESIZE uses the absolute
                    // finger position measured against the anchor.
                    moveCropRect(x - lastX, y - lastY);
                } else if (touchMode == RESIZE) {
                    resizeCropRect(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;

            default:
                return true;
        }
    }

    private void moveCropRect(float dx, float dy) {
        // Limits the step so no edge passes imageRect. For example, with 10px between
        // cropRect.left and imageRect.left, a dx of -30 becomes -10.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /**
     * 拖动的角移到 (x, y)，不超出图片，不小于最小尺寸
     */
    private void resizeCropRect(float x, float y) {
        // The side of the anchor the finger is on decides the direction the frame grows, so
        // dragging past the anchor flips the frame to the other side.
        float dirX = x >= anchorX ? 1 : -1;
        float dirY = y >= anchorY ? 1 : -1;
        // 这个方向上最多能拉多大
        float maxWidth = dirX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxHeight = dirY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;

        // Each side is the finger's distance from the anchor, capped by the room left in that
        // direction and never less than minCropSize. When the room is smaller than minCropSize the
        // minimum wins, and the intersect below trims the frame back.
        float width = Math.max(minCropSize, Math.min(Math.abs(x - anchorX), maxWidth));
        float height = Math.max(minCropSize, Math.min(Math.abs(y - anchorY), maxHeight));
        if (square) {
            // In the square model the larger side sets the size, capped by the smaller room so
            // both sides fit. For example, width 120, height 90 and room 200 by 100 give 100x100
            // when minCropSize is below 100.
            width = height = Math.max(minCropSize, Math.min(Math.max(width, height), Math.min(maxWidth, maxHeight)));
        }

        float cornerX = anchorX + dirX * width;
        float cornerY = anchorY + dirY * height;
        cropRect.set(Math.min(anchorX, cornerX), Math.min(anchorY, cornerY),
                Math.max(anchorX, cornerX), Math.max(anchorY, cornerY));
        // 图片太小时裁剪框不能超出图片
        cropRect.intersect(imageRect);
    }

    /**
     * 裁剪框在（旋转后的）图片上的区域，单位是图片像素
     */
    public RectF getCropRectOnImage() {
        // Subtracts the image offset and divides by scale. For example, with scale 0.5 and
        // imageRect.left at 0, a frame from x=100 to 300 covers image x 200 to 600.
        return new RectF((cropRect.left - imageRect.left) / scale, (cropRect.top - imageRect.top) / scale,
                (cropRect.right - imageRect.left) / scale, (cropRect.bottom - imageRect.top) / scale);
    }

    /**
     * 裁剪出图片，超出 maxX * maxY 时等比缩小（不大于 0 时不限制）
     *
     * @return 新的图片，没有图片或裁剪框为空时返回 null
     */
    public Bitmap getCroppedBitmap(int maxX, int maxY) {
        // cropRect stays empty until the first layout, so this also returns null for a view that
        // was never sized.
        if (rotatedBitmap == null || rotatedBitmap.getBitmap() == null || cropRect.isEmpty()) {
            return null;
        }

        RectF crop = getCropRectOnImage();
        float outScale = 1f;
        // The width limit is applied first, and the height check uses the already reduced height,
        // so the smaller factor wins. For example, a 1000x800 crop with limits 500x300 gets 0.5
        // from the width, then 800*0.5=400 is over 300, so the factor becomes 0.375 and the output
        // is 375x300.
        if (maxX > 0 && crop.width() > maxX) {
            outScale = maxX / crop.width();
        }
        if (maxY > 0 && crop.height() * outScale > maxY) {
            outScale = maxY / crop.height();
        }
        // Rounding can give 0 for a tiny crop, so each side is at least 1 pixel.
        int outWidth = Math.max(1, Math.round(crop.width() * outScale));
        int outHeight = Math.max(1, Math.round(crop.height() * outScale));

        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        // Maps source pixels into the output: rotate, move the crop's top-left to the origin, then
        // scale. Pixels outside the crop fall outside the output bitmap.
        Matrix matrix = new Matrix(rotatedBitmap.getRotateMatrix());
        matrix.postTranslate(-crop.left, -crop.top);
        matrix.postScale(outScale, outScale);
        new Canvas(output).drawBitmap(rotatedBitmap.getBitmap(), matrix, bitmapPaint);
        return output;
    }
}
