/*
 * An EditText that paints configurable border lines over its own content by handing the work to a
 * DrawLineDelegate. Every constructor creates and initializes the delegate from the attributes it
 * is given. onDraw adds the lines after the normal text drawing. setDrawLine changes the sides and
 * repaints.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

public class DrawLineEditText extends EditText {


    /**
     * Set by every constructor, so it is non-null once construction finishes.
     */
    private DrawLineDelegate drawLineDelegate;

    public DrawLineEditText(Context context) {
        super(context);
        // Null attrs leave the delegate at its defaults, which draw only the bottom line.
        initDrawLine(context, null);
    }

    public DrawLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawLine(context, attrs);
    }

    public DrawLineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawLine(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawLineEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawLine(context, attrs);
    }


    private void initDrawLine(Context context, AttributeSet attrs) {
        drawLineDelegate = new DrawLineDelegate();
        drawLineDelegate.init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws first, so the lines end up on top of the text and background.
        super.onDraw(canvas);
        if (drawLineDelegate != null)
            drawLineDelegate.onDrawLine(this, canvas);
    }

    /**
     * 重新设置绘制的边框
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setDrawLine(boolean left, boolean top, boolean right, boolean bottom) {
        if (drawLineDelegate != null) {
            drawLineDelegate.setDrawLine(left, top, right, bottom);
            // Needed because the delegate only stores the new flags and does not repaint by
            // itself.
            invalidate();
        }
    }

}
