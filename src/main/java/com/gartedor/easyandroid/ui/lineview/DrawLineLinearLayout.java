/*
 * A LinearLayout that paints configurable border lines through a DrawLineDelegate. Each
 * constructor builds the delegate from the given attributes. The lines are drawn in dispatchDraw,
 * after the children, so they sit above the child views. setDrawLine updates the sides and
 * requests a redraw.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DrawLineLinearLayout extends LinearLayout {

    /**
     * Created in every constructor before any drawing can happen.
     */
    private DrawLineDelegate drawLineDelegate;

    public DrawLineLinearLayout(Context context) {
        super(context);
        // No attributes, so the delegate defaults apply and only the bottom line is drawn.
        initDrawLine(context, null);
    }

    public DrawLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawLine(context, attrs);
    }

    public DrawLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawLine(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawLineLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawLine(context, attrs);
    }


    private void initDrawLine(Context context, AttributeSet attrs) {
        drawLineDelegate = new DrawLineDelegate();
        drawLineDelegate.init(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // dispatchDraw is used rather than onDraw because a ViewGroup may skip onDraw when it has
        // no background, while dispatchDraw runs on every draw pass.
        super.dispatchDraw(canvas);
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
            // The delegate does not repaint by itself, so this redraw makes the new sides appear.
            invalidate();
        }
    }
}
