/*
 * An ImageView that tints every drawable passed to setImageDrawable by multiplying it with an
 * overlay color. The color is read from the layout's styleable attributes and defaults to light
 * gray.
 */
package com.gartedor.free2017.ui.view.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartedor.qiqu.R;

public class OverlayImageView extends ImageView{

    private int overlayColor = Color.LTGRAY;

    public OverlayImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OverlayImageView);

            // Index 0 of the OverlayImageView styleable; the light gray already in the field stays
            // when the attribute is missing.
            overlayColor = typedArray.getColor(0, overlayColor);

            typedArray.recycle();
        }
        // The super constructor set the layout's drawable before overlayColor had its value, so it
        // is tinted again here.
        setImageDrawable(getDrawable());
    }

    /**
     * Removes the tint from the current drawable only; the next setImageDrawable applies
     * overlayColor again.
     */
    public void clearOverlayColor() {
        Drawable d = getDrawable();
        if (d != null) {
            d.clearColorFilter();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // mutate keeps the filter off other drawables that share the same state. MULTIPLY
            // scales each channel, so with light gray (204 of 255) a white pixel becomes 204 and
            // black stays black.
            drawable.mutate().setColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Only stores the color; the shown drawable keeps its old tint until the next
     * setImageDrawable.
     */
    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }
}
