/*
 * An AppCompatImageView that shows the image at a URL as a circle. showImage asks Glide for a
 * center-cropped bitmap, cached on disk in both source and transformed form. The bitmap goes to a
 * BitmapImageViewTarget on this view whose setResource is overridden.
 */
package com.gartedor.free2017.ui.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class CircleImageView extends AppCompatImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showImage(String url) {
        // 以位图加载，再包装成圆形 Drawable 显示
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(new BitmapImageViewTarget(CircleImageView.this) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Instead of showing the plain bitmap, wraps it with this view's resources
                        // so it gets the display density. setCircular then rounds it with a radius
                        // of half its shorter side.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(CircleImageView.this.getResources(), resource);
                        drawable.setCircular(true);
                        CircleImageView.this.setImageDrawable(drawable);
                    }
                });
    }
}
