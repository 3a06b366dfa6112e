/*
 * Draws up to maxImageCount images as a grid of equal cells on one custom View, without child
 * views. showImages records the list and sizes the bitmap array through setItemCount. It then
 * requests layout when the height no longer fits, and starts one Glide request per shown cell.
 * Each finished request lands in onBitmapLoaded, which stores the bitmap only if that cell still
 * shows the same URL, then invalidates. onMeasure derives the cell size from the given width, and
 * drawItems and indexAt walk the same cell geometry, so drawing and hit-testing agree.
 */
package com.gartedor.free2017.ui.view.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SquareImageGridLayout extends View {
    private int maxImageCount = 9;
    private int horizontalItemSpace = 8;
    private int verticalItemSpace = 8;
    private float imageRatio = 1.0f;
    private int columns = 3;
    private int imageCount = 0;
    private boolean clickable = true;
    /**
     * Number of cells actually laid out and drawn: the image count capped at maxImageCount.
     * Measuring, drawing, loading and hit-testing all loop over this.
     */
    private int displayCount = 0;
    private int defaultImageBgColor = 0xfffffe6c;
    private String countText = null;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private boolean placeholderShown = false;
    private String gifLabel = "GIF";
    private boolean logEnabled = true;

    public interface OnImageItemClickListener {
        //点击后的回调
        void onImageItemClicked(View view, int itemIndex, ArrayList<Image> images);
    }

    private Paint placeholderPaint;
    private TextPaint textPaint;
    private Paint circlePaint;
    /**
     * One slot per displayed cell, indexed like images; a null slot is drawn as a placeholder.
     */
    private Bitmap[] bitmaps;
    /**
     * Cell size in pixels. It is first estimated from the screen width in readAttributes, so loads
     * can start before measuring, then recomputed from the real width in onMeasure.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Position and time of the last ACTION_DOWN, compared on ACTION_UP to decide whether the
     * gesture was a tap.
     */
    private long touchDownTime = 0;
    private float touchDownX = 0;
    private float touchDownY;
    private OnImageItemClickListener itemClickListener;
    private Rect textBounds;
    private ArrayList<Image> images;

    private Rect destRect;

    /**
     * Key passed to the last showImages call that loaded; a repeat call with the same key and no
     * empty slots is skipped.
     */
    private String lastImagesKey;

    public SquareImageGridLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public SquareImageGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SquareImageGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareImageGridLayout(Context context, AttributeSet attrs, int defStyleAttr
            , int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Returns the cell index under (x, y), or -1 for padding, gaps or points past the last cell.
     * Cell i sits at row i / columns and column i % columns; e.g. with 3 columns, 8 px spaces, 100
     * px cells and no padding, index 4 is row 1, column 1, spanning x and y 108..208. Edges are
     * inclusive, so with zero spacing a shared edge goes to the lower index.
     */
    private int indexAt( float x, float y) {
        int offsetX = horizontalItemSpace;
        int offsetY = verticalItemSpace;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int x2, x1, y2, y1;
        for (int i = 0; i < displayCount; i++) {
            int rowIndex = i / columns;
            int colIndex = i % columns;
            x1 = paddingLeft + itemWidth * colIndex + offsetX * colIndex;
            x2 = x1 + itemWidth;
            y1 = paddingTop + itemHeight * rowIndex + offsetY * rowIndex;
            y2 = y1 + itemHeight;
            if (x1 <= x && x <= x2 && y1 <= y && y <= y2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads only the first displayCount images, which the list always has because displayCount is
     * capped by its size.
     */
    private void loadAllImages() {
        for (int i = 0; i < displayCount; i++) {
            loadImage(i, images.get(i));
        }
    }

    private void loadImage(int index, Image image) {
        // 尺寸不合法时不加载
        if (itemWidth <= 0 || itemHeight <= 0) {
            return;
        }
        String imgUrl = image.getPreviewImageUrl();
        int w = itemWidth;
        int h = itemHeight;
        // Fits the requested size to the image's aspect ratio inside the cell: e.g. a 1200x600
        // image in a 300x300 cell asks for 300x150, while a portrait or square one keeps the
        // height and scales the width. Unknown dimensions keep the full cell size.
        if (image.width > 0 && image.height > 0) {
            if (image.width > image.height) {
                h = (int) ((float) (image.height * itemWidth) / image.width);
            } else {
                w = (int) ((float) (image.width * itemHeight) / image.height);
            }
        }
        // Each request gets a fresh ImageLoadTarget carrying its index and URL, so the result can
        // be matched back to its cell after the list changes.
        Glide.with(getContext())
                .load(imgUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .override(w, h) // 按格子大小加载
                .into(new ImageLoadTarget(index, imgUrl));
    }

    private void logError(String msg) {
        if (logEnabled) {
            Log.e("TEST", "imgfeed-----SquareImageGridLayout-----" + msg);
        }
    }

    private void logWarning(String msg) {
        if (logEnabled) {
            Log.w("TEST", "imgfeed----SquareImageGridLayout---" + msg);
        }
    }

    /**
     * Drops results whose index is out of range for the current list or array, or whose URL no
     * longer matches the image in that slot, as happens when showImages replaced the list while a
     * request was running.
     */
    private void onBitmapLoaded(int index, String url, Bitmap bitmap) {
        if (images != null && images.size() > index && bitmaps != null && bitmaps.length > index) {
            if (!TextUtils.equals(images.get(index).getPreviewImageUrl(), url)) {
                logError("取消刷新图片，已经回收");
                return;
            }
            bitmaps[index] = bitmap;
            invalidate();
        }
    }

    /**
     * Styleable values are read by their position in R.styleable.SquareImageGridLayout, so these
     * indexes must follow that attribute order.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.SquareImageGridLayout);
            columns = typedArray.getInteger(2, 3);
            maxImageCount = typedArray.getInteger(3,
                    9);
            horizontalItemSpace = typedArray
                    .getDimensionPixelSize(0, 8);
            verticalItemSpace = typedArray
                    .getDimensionPixelSize(1, 8);
            imageRatio = typedArray.getFloat(4, 1.0f);
            defaultImageBgColor = typedArray.getColor(6, 0xffffffff);
            // An explicit white from the attributes is treated like no color and replaced by the
            // default.
            if (defaultImageBgColor == 0xffffffff) {
                defaultImageBgColor = 0xfffffe6c;
            }

            clickable = typedArray.getBoolean(7, true);
            typedArray.recycle();
        }
        placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        placeholderPaint.setStyle(Paint.Style.FILL);
        placeholderPaint.setColor(0xfff4f4f4);//#f4f4f4
        // Screen-width estimate: e.g. a 1080 px screen, no padding, 8 px spacing and 3 columns
        // give (1080 - 16) / 3 = 354 px wide and, at ratio 1.0, 354 px high.
        itemWidth = (DisplayUtils.getScreenWidth(context) - getPaddingLeft() - getPaddingRight() - horizontalItemSpace * (columns - 1)) / columns;
        itemHeight = (int) (itemWidth * imageRatio);
    }

    private void drawItems(Canvas canvas) {
        if (displayCount <= 0) {
            return;
        }
        int offsetX = horizontalItemSpace;
        int offsetY = verticalItemSpace;
        int paddingLeft = getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        int x2, x1, y2, y1;
        for (int i = 0; i < displayCount; i++) {
            int rowIndex = i / columns;
            int colIndex = i % columns;
            x1 = paddingLeft + offsetX * colIndex + itemWidth * colIndex;
            x2 = x1 + itemWidth;
            y1 = paddingTop + offsetY * rowIndex + itemHeight * rowIndex;
            y2 = y1 + itemHeight;
            int left = x1;
            int top = y1;
            // bitmaps has displayCount slots, because setItemCount allocates it with that length.
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null) { //画占位图
                canvas.drawRect(left, top, left + itemWidth, top + itemHeight, placeholderPaint);
                continue;
            }
            if (destRect == null) {
                destRect = new Rect();
            }

            // A bitmap of exactly cell size is drawn as is. Otherwise the longer side decides: a
            // bitmap smaller than the cell along that side is centered at its natural size, and a
            // larger one is scaled to fill that side with its ratio kept. E.g. a 600x300 bitmap in
            // a 300x300 cell becomes 300x150, placed 75 px below the cell top.
            if (itemWidth == bitmap.getWidth() && itemHeight == bitmap.getHeight()) {
                destRect.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
            } else {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                if (w > h) {
                    if (itemWidth > w) {
                        left = left + (itemWidth - w) / 2;
                        top = top + (itemHeight - h) / 2;
                        x2 = left + w;
                        y2 = top + h;
                    } else {
                        int h2 = (int) ((float) h / w * itemWidth);
                        top = top + (itemHeight - h2) / 2;
                        x2 = left + itemWidth;
                        y2 = top + h2;
                    }
                } else if (w < h) {
                    if (itemHeight > h) {
                        left = left + (itemWidth - w) / 2;
                        top = top + (itemHeight - h) / 2;
                        x2 = left + w;
                        y2 = top + h;
                    } else {
                        int w2 = (int) ((float) w / h * itemHeight);
                        left = left + (itemWidth - w2) / 2;
                        x2 = left + w2;
                        y2 = top + itemHeight;
                    }
                } else {
                    x2 = left + itemWidth;
                    y2 = top + itemHeight;
                }
                destRect.set(left, top, x2, y2);
            }
            // A null source rect draws the whole bitmap scaled into destRect.
            canvas.drawBitmap(bitmap, null, destRect, null);
            // left and top are now the shifted origin of destRect, so the center handed over is
            // the middle of the drawn image, not of the cell.
            if (images.get(i).isgif()) {
                drawGifBadge(canvas, left + destRect.width() / 2, top + destRect.height() / 2, left,
                        top, destRect);
            }
        }
    }

    /**
     * The text paint and label bounds are created once and reused. The badge is a circle whose
     * radius equals the label's width, drawn as a translucent dark fill and then a 2 px white
     * ring. textBounds.top is negative for glyphs above the baseline, so subtracting it moves the
     * baseline down and centers the label vertically.
     */
    private void drawGifBadge(Canvas canvas, float x, float y, float left, float top, Rect destRect) {
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 8f));// 文字大小
            textPaint.setColor(0xffffffff);
            textBounds = new Rect();
            textPaint.getTextBounds(gifLabel, 0, gifLabel.length(), textBounds);
        }
        if (circlePaint == null) {
            circlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        }

        circlePaint.setColor(0xa0333333);
        circlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, textBounds.width(), circlePaint);
        circlePaint.setColor(0xffffffff);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);// 圆圈描边宽度
        canvas.drawCircle(x, y, textBounds.width(), circlePaint);

        canvas.drawText(gifLabel, 0, gifLabel.length(),
                left + (destRect.width() - textBounds.width()) / 2,
                top + (destRect.height() - textBounds.top) / 2, textPaint);

    }

    private void onItemClicked(int index) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onImageItemClicked(this, index, images);
        }
    }

    /**
     * Rows are displayCount / columns rounded up, with gaps only between rows; e.g. 7 images in 3
     * columns with 354 px cells and 8 px spacing give 3 rows and 3 * 354 + 2 * 8 = 1078 px, plus
     * padding. With no images the height is just the padding.
     */
    private int getDesiredHeight() {
        int rowCount = (int) Math.ceil((float) displayCount / (float) columns);
        int h = this.getPaddingTop() + this.getPaddingBottom() + itemHeight * rowCount;
        h += Math.max(rowCount - 1, 0) * verticalItemSpace; // 不算第一行
        return h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        logWarning("onDraw");
        super.onDraw(canvas);
        this.drawItems(canvas);
    }

    /**
     * Takes the size from the width spec whatever its mode and ignores the height spec, so the
     * view always gets its computed grid height. Cell sizes recomputed here are used by later
     * loads.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        logWarning("onMeasure");
        int w = MeasureSpec.getSize(widthMeasureSpec);
        itemWidth = (w - getPaddingLeft() - getPaddingRight() - horizontalItemSpace * (columns - 1)) / columns;
        itemHeight = (int) (itemWidth * imageRatio);
        int h = getDesiredHeight();
        setMeasuredDimension(w, h);
    }

    /**
     * ACTION_DOWN is consumed only when it lands on a cell, which is what makes the matching
     * ACTION_UP arrive here. A click needs movement under 20 px on both axes and under 500 ms
     * between down and up. The index comes from the down position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickable) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                int index = this.indexAt(touchDownX, touchDownY);
                if (index >= 0) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                long time = System.currentTimeMillis();
                if (Math.abs(event.getX() - touchDownX) < 20 && Math.abs(event.getY() - touchDownY) < 20) {
                    if (time - touchDownTime < 500) {
                        int clickedIndex = this.indexAt(touchDownX, touchDownY);
                        // 点击空白处不响应
                        if (clickedIndex >= 0) {
                            this.onItemClicked(clickedIndex);
                            return true;
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setDefaultImageBgColor(int defaultImageBgColor) {
        this.defaultImageBgColor = defaultImageBgColor;
    }

    /**
     * Stores the value only; cell sizes pick it up on the next onMeasure.
     */
    public void setHorizontalItemSpace(int horizontalItemSpace) {
        this.horizontalItemSpace = horizontalItemSpace;
    }

    public void setImageClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Stores the ratio only; itemHeight follows on the next onMeasure.
     */
    public void setImageRatio(float ratio) {
        this.imageRatio = ratio;
    }

    /**
     * Values of zero or below become 1; the cap takes effect at the next setItemCount.
     */
    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount <= 0 ? 1 : maxImageCount;
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setVerticalItemSpace(int verticalItemSpace) {
        this.verticalItemSpace = verticalItemSpace;
    }

    /**
     * 展示多张图片<br>
     * 同一 key 且图片都还在时，不重复加载
     *
     * @param images    图片列表
     * @param imagesKey 图片列表的标识
     */
    public void showImages(ArrayList<Image> images, String imagesKey) {
        // A null or empty list only requests layout; the previous list, count and bitmaps stay as
        // they were.
        if (images == null || images.isEmpty()) {
            this.requestLayout();
        } else {
            //判断是否已经显示了所有图片
            boolean needShow = false;
            // Reloads when there is no list yet, the key changed, or any slot is still empty. With
            // the same key and all slots filled, the method returns early, so the passed list is
            // not stored.
            if (this.images == null || !TextUtils.equals(imagesKey, lastImagesKey)) {
                needShow = true;
            } else {
                //判断是否缓存还在
                if (bitmaps == null) {
                    needShow = true;
                } else {
                    for (int i = 0; i < bitmaps.length; ++i) {
                        if (bitmaps[i] == null) {
                            needShow = true;
                            logError("图片被回收了，需要重新加载 " + i);
                            break;
                        }
                    }
                }
            }
            if (!needShow) {
                logWarning("已经绘制图片，无需重新绘制");
                return;
            }
            logWarning("showImages");
            lastImagesKey = imagesKey;
            this.images = images;
            this.setItemCount(this.images.size());
            // Layout is requested only when the current height differs from the height the new
            // count needs.
            if (getHeight() != getDesiredHeight()) {
                this.requestLayout();
            }
            // Loads use the current itemWidth, which is still the screen-width estimate if the
            // view has not been measured yet.
            this.loadAllImages();
        }
    }

    /**
     * Each non-empty list gets a new, empty bitmap array, which drops the previous list's bitmaps.
     * countText keeps the full count even when it exceeds displayCount.
     */
    private void setItemCount(int count) {
        imageCount = count;
        displayCount = Math.min(count, maxImageCount);
        countText = count + "";
        if (displayCount > 0) {
            bitmaps = new Bitmap[displayCount];
        }
    }

    /**
     * Glide target that passes the loaded bitmap, with the cell index and URL captured when the
     * request was made, to onBitmapLoaded.
     */
    private class ImageLoadTarget extends SimpleTarget<Bitmap> {
        private int position;
        private String url;

        public ImageLoadTarget(int position, String url) {
            this.position = position;
            this.url = url;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            onBitmapLoaded(position, url, resource);
        }
    }
}
