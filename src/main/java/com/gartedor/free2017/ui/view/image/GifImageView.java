/*
 * An image view that shows still images, GIF previews and playable GIFs loaded with Glide.
 * showImage chooses a path from the Image. Still images and previews load straight into the view,
 * while a full GIF load goes to a GifLoadTarget whose result comes back through onGifLoaded. The
 * flags isGif, loading and started, together with the held gifDrawable, decide what onDraw paints
 * on top: a loading caption during a full GIF load, or a round GIF badge while no GIF runs. A
 * short tap on the badge calls restartGif, and detaching stops playback. The URL stored under
 * tag_image_view_url marks the latest request, so repeat calls and late results for an older URL
 * are ignored.
 */
package com.gartedor.free2017.ui.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.qiqu.R;

import java.lang.ref.WeakReference;

public class GifImageView extends AppCompatImageView {

    private static final String TAG = GifImageView.class.getSimpleName();

    private TextPaint gifTextPaint;
    private TextPaint loadingTextPaint;
    private Rect gifTextBounds;
    private Rect loadingTextBounds;
    private final String gifLabel = "GIF";
    private Paint circlePaint;
    /**
     * Drawable from the last completed full GIF load. It is kept after playback ends so a later
     * full request can restart it without reloading, and only stopGif drops it.
     */
    private GlideDrawable gifDrawable;
    private boolean isGif = false;
    /**
     * started turns true once a full GIF is handed over for playback. loading stays true from a
     * full GIF request until its result is played or another path resets it.
     */
    private boolean started = false;
    private boolean loading = false;
    private long touchDownTime = 0;
    private Image image = null;
    private String loadingText = "加载中...";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Asks showImage for full playback of the current image unless a GIF is already running.
     * showImage then either restarts the held drawable or starts a new load.
     */
    private void restartGif() {
        if (image != null) {
            if (gifDrawable == null || !gifDrawable.isRunning()) {
                showImage(image, true, false);
            }
        }
    }

    /**
     * The paint and text bounds are created on the first draw and reused afterwards. gifTextBounds
     * therefore stays null until the badge has been drawn once, and until then isTouchInsideBadge
     * reports no hit.
     */
    private void drawGifBadge(Canvas canvas) {
        if (gifTextPaint == null) {
            gifTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            gifTextPaint.setTextSize(DisplayUtils.sp2px(getContext(), 15));
            gifTextPaint.setColor(Color.WHITE);
            gifTextBounds = new Rect();
            gifTextPaint.getTextBounds(gifLabel, 0, gifLabel.length(), gifTextBounds);
        }

        if (circlePaint == null) {
            circlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        }

        circlePaint.setColor(0xA0333333);
        circlePaint.setStyle(Paint.Style.FILL);
        // The badge is a translucent dark disk with a white 4 px ring. Its radius equals the width
        // of the GIF text, so its diameter is twice that width.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, gifTextBounds.width(), circlePaint);

        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, gifTextBounds.width(), circlePaint);

        // bounds.top is negative (the text's height above the baseline), so (height - top) / 2
        // centers the glyphs vertically. For example, with height 100 and top -14 the baseline is
        // at 57 and the text spans 43 to 57.
        canvas.drawText(gifLabel, 0, gifLabel.length(),
                (getWidth() - gifTextBounds.width()) / 2,
                (getHeight() - gifTextBounds.top) / 2,
                gifTextPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the running GIF and drops the held drawable before detaching. The loading flag is
        // left as it is.
        stopGif();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw gif
        if (isGif) {
            if (loading) {
                drawLoadingText(canvas);
            } else if (gifDrawable == null || !gifDrawable.isRunning()) {
                drawGifBadge(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // Consuming a down inside the badge keeps the rest of the gesture in this view,
                // which the ACTION_UP check needs. Presses elsewhere go to the default handling.
                if (isTouchInsideBadge(event)) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Counts as a tap only for a GIF, and only when the up comes within 150 ms of the
                // down and still inside the badge. A slower press falls through to the default
                // handling.
                if (isGif && System.currentTimeMillis() - touchDownTime < 150 && isTouchInsideBadge(event)) {
                    restartGif();
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * The hit area is a square whose side equals the GIF text width, centered on the view, so it
     * lies inside the drawn circle. For example, text width 30 in a 200 x 100 view gives left 85,
     * top 35, right 115, bottom 65, while the circle's radius is 30.
     */
    private boolean isTouchInsideBadge(MotionEvent event) {
        if (gifTextBounds != null) {
            float x = event.getX();
            float y = event.getY();
            int width = gifTextBounds.width();

            int left = getWidth() / 2 - width / 2;
            int top = getHeight() / 2 - width / 2;
            int right = left + width;
            int bottom = top + width;

            return x >= left && x <= right && y >= top && y <= bottom;
        } else {
            return false;
        }
    }

    /**
     * Draws the caption twice at the view's center: first in grey, then in white shifted 5 px left
     * and up, so the grey copy reads as a shadow. The bounds are measured once and use the same
     * vertical centering as the badge text.
     */
    private void drawLoadingText(Canvas canvas) {
        if (loadingTextPaint == null) {
            loadingTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            loadingTextPaint.setTextSize(DisplayUtils.sp2px(getContext(), 15));
            loadingTextPaint.setColor(0xA0777777);
            loadingTextBounds = new Rect();
            loadingTextPaint.getTextBounds(loadingText, 0, loadingText.length(), loadingTextBounds);
        }

        loadingTextPaint.setColor(0xFF777777);
        canvas.drawText(loadingText, 0, loadingText.length(),
                (getWidth() - loadingTextBounds.width()) / 2,
                (getHeight() - loadingTextBounds.top) / 2,
                loadingTextPaint);

        loadingTextPaint.setColor(Color.WHITE);
        canvas.drawText(loadingText, 0, loadingText.length(),
                (getWidth() - loadingTextBounds.width()) / 2f - 5f,
                (getHeight() - loadingTextBounds.top) / 2f - 5f,
                loadingTextPaint);
    }

    /**
     * @param image         要显示的图片
     * @param defaultSource 是否先保证加载到原图再显示
     */
    public void showImage(Image image, boolean defaultSource, boolean fullCache) {
        // A null image clears the tag and the bitmap but leaves the flags and any held drawable as
        // they are.
        if (image == null) {
            setTag(R.id.tag_image_view_url, null);
            setImageBitmap(null);
            return;
        }

        isGif = image.isgif();
        this.image = image;

        if (isGif) {
            if (defaultSource) {
                // A drawable kept from an earlier load is reused without a new request: it is
                // restarted if stopped and left alone if running.
                if (gifDrawable != null) {
                    if (!gifDrawable.isRunning()) {
                        setImageDrawable(gifDrawable);
                        // Plays ten loops; after that the drawable stops and onDraw shows the
                        // badge again.
                        gifDrawable.setLoopCount(10);
                        gifDrawable.start();
                        Logger.w(TAG, "已经加载了，重新开始播放就好了");
                    } else {
                        Logger.d(TAG, "dbg-----已经播放，返回");
                    }
                    started = true;
                    loading = false;
                } else {
                    // Unless a load is already pending and not started, the state is reset to
                    // loading and redrawn.
                    if (!started && loading) {

                    } else {
                        started = false;
                        loading = true;
                        invalidate();
                    }

                    // The tag is set before the request so that onGifLoaded can reject results for
                    // earlier URLs. The result goes to a GifLoadTarget instead of into the view,
                    // and only source data is cached on disk.
                    setTag(R.id.tag_image_view_url, image.url);
                    Glide.with(getContext())
                            .load(this.image.url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new GifLoadTarget(this.image.url, this));
                }
            } else {
                // In preview mode, clears both flags and stops and drops the played GIF, which may be
                // another image's; it redraws only if a flag was set.
                boolean needInvalidate = started || loading;
                started = false;
                loading = false;
                if (needInvalidate) {
                    invalidate();
                }
                stopGif();
                // Skips the request when the preview URL is already the tagged one, so binding the
                // same item again does not reload it.
                Object tag = getTag(R.id.tag_image_view_url);
                if (tag != null && tag.equals(image.url2)) {
                    Logger.w(TAG, "相同的GIf预览图片，不需要加载");
                } else {
                    if (!TextUtils.isEmpty(image.url2)) {
                        setTag(R.id.tag_image_view_url, image.url2);
                        Glide.with(getContext())
                                .load(image.url2)
                                .placeholder(R.drawable.image_loading_placeholder)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(this);
                    } else {
                        // With no preview URL, Glide's request for this view is cleared and the
                        // tag removed.
                        Glide.clear(this);
                        setTag(R.id.tag_image_view_url, null);
                    }
                }
            }
        } else {
            // Still images use the same tag check to avoid reloading. A leftover loading flag is
            // reset and the view redrawn, so a later full GIF request starts from a reset state.
            Object tag = getTag(R.id.tag_image_view_url);
            if (tag != null && tag.equals(image.url)) {
                Logger.w(TAG, "相同的普通图片，不需要加载");
            } else {
                if (loading) {
                    loading = false;
                    started = false;
                    invalidate();
                }
                setTag(R.id.tag_image_view_url, image.url);
                // fullCache adds centerCrop, so the image fills the view and the overflow is
                // cropped.
                if (fullCache) {
                    Glide.with(getContext())
                            .load(image.url)
                            .placeholder(R.drawable.image_loading_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .dontAnimate()
                            .into(this);
                } else {
                    Glide.with(getContext())
                            .load(image.url)
                            .placeholder(R.drawable.image_loading_placeholder)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(this);
                }
            }
        }
    }


    /**
     * Ignores a null result. It also ignores a result whose URL no longer matches the tag, which
     * happens when the view was given another image while this load was pending.
     */
    private void onGifLoaded(String url, GlideDrawable drawable) {
        if (drawable == null) {
            return;
        }
        Object tag = getTag(R.id.tag_image_view_url);
        if (tag == null || !tag.equals(url)) {
            Logger.w(TAG, "dbg------图片以及更换");
            return;
        }
        // Only a GifDrawable is played and kept. Any other drawable is logged and not shown, and
        // loading stays true, so the caption keeps being drawn.
        if (!(drawable instanceof GifDrawable)) {
            Logger.e(TAG, "dbg------不是GIFDrawable");
        } else {
            loading = false;
            started = true;
            setImageDrawable(drawable);
            drawable.setLoopCount(10);
            drawable.start();
            gifDrawable = drawable;
            invalidate();
            Logger.d(TAG, "dbg-----加载完成 " + url);
        }
    }

    /**
     * Acts only when the held drawable is a GifDrawable: it stops it, drops the reference and
     * clears started. The shown drawable and loading are left unchanged.
     */
    public void stopGif() {
        if (gifDrawable != null && gifDrawable instanceof GifDrawable) {
            GifDrawable drawable = (GifDrawable) gifDrawable;

            Logger.d(TAG, "dbg-------释放GIF " + drawable.isRunning());

            drawable.stop();
            gifDrawable = null;
            started = false;
        }
    }

    /**
     * Holds the view through a weak reference, so a pending Glide request does not keep the view
     * reachable. The URL it carries is checked against the tag when the result arrives.
     */
    private static class GifLoadTarget extends SimpleTarget<GlideDrawable> {

        private String url;
        private WeakReference<GifImageView> viewRef;

        public GifLoadTarget(String url, GifImageView view) {
            this.url = url;
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
            if (viewRef != null) {
                if (viewRef.get() != null) {
                    viewRef.get().onGifLoaded(url, resource);
                }
            }
        }
    }

}
