/*
 * Image view that gives touch feedback. On press it applies a light-gray MULTIPLY color filter,
 * which darkens the image. The filter is cleared on release or cancel. Normal touch handling still
 * runs afterwards.
 */
package com.gartedor.easyandroid.ui.imageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 按下时图片变暗，抬起或取消时恢复
 */
public class TouchOverlayImageView extends AppCompatImageView {

    private int overlayColor = Color.LTGRAY;

    public TouchOverlayImageView(Context context) {
        super(context);
    }

    public TouchOverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchOverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // MULTIPLY with LTGRAY scales each channel down, so white areas become gray and
                // dark areas stay dark.
                setColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            // ACTION_MOVE falls through to no change, so the image stays dark while the finger
            // moves. The filter is removed only when UP or CANCEL reaches this view.
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
        }
        // Delegated so click and long-click handling keep working.
        return super.onTouchEvent(event);
    }
}
