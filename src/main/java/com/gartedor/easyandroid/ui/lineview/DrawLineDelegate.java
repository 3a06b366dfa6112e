/*
 * Keeps the border-line settings for one host view and paints up to four edge lines onto its
 * canvas. init reads color, sides and margins from XML attributes, keeping the field defaults for
 * any that are missing, and then builds the paint. The host view calls onDrawLine during its draw
 * pass. setDrawLine only swaps which sides are drawn, so the caller must invalidate the view to
 * see the change. The paint exists only after init has run.
 */
package com.gartedor.easyandroid.ui.lineview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gartedor.easyandroid.ui.AppResources;

public class DrawLineDelegate {
    /**
     * Default ARGB line color, kept when the attribute is absent.
     */
    private int lineColor = 0xffd8d8d8;
    private boolean drawTopLine = false;
    /**
     * With no attributes, only the bottom line is drawn.
     */
    private boolean drawBottomLine = true;
    private boolean drawLeftLine = false;
    private boolean drawRightLine = false;
    private Paint linePaint = null;

    /**
     * -1 means no margin: onDrawLine applies a margin only when it is >= 0, so -1 leaves the line
     * spanning the whole edge; -1 also stays the value when the attribute is missing.
     */
    private int lineLeftMargin = -1, lineTopMargin = -1, lineRightMargin = -1, lineBottomMargin = -1;


    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // With null attrs this block is skipped and every field keeps its default.
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    AppResources.DrawLineWidgetStyleable.DrawLineWidget);
            lineColor = ta.getColor(AppResources.DrawLineWidgetStyleable.DrawLineWidget_dlw_lineColor, lineColor);
            drawTopLine = ta.getBoolean(AppResources.DrawLineWidgetStyleable.DrawLineWidget_drawTopLine, drawTopLine);
            drawBottomLine = ta.getBoolean(AppResources.DrawLineWidgetStyleable.DrawLineWidget_drawBottomLine, drawBottomLine);
            drawLeftLine = ta.getBoolean(AppResources.DrawLineWidgetStyleable.DrawLineWidget_drawLeftLine, drawLeftLine);
            drawRightLine = ta.getBoolean(AppResources.DrawLineWidgetStyleable.DrawLineWidget_drawRightLine, drawRightLine);

            lineLeftMargin = ta.getDimensionPixelSize(AppResources.DrawLineWidgetStyleable.DrawLineWidget_lineLeftMargin, lineLeftMargin);
            lineTopMargin = ta.getDimensionPixelSize(AppResources.DrawLineWidgetStyleable.DrawLineWidget_lineTopMargin, lineTopMargin);
            lineRightMargin = ta.getDimensionPixelSize(AppResources.DrawLineWidgetStyleable.DrawLineWidget_lineRightMargin, lineRightMargin);
            lineBottomMargin = ta.getDimensionPixelSize(AppResources.DrawLineWidgetStyleable.DrawLineWidget_lineBottomMargin, lineBottomMargin);
            // Recycled only after every value has been read, because the TypedArray must not be
            // used after recycle.
            ta.recycle();
        }
        // The paint is built only here, from the color read above, even with every side off, since
        // setDrawLine may turn one on later.
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Margins shorten lines along their own axis only: left and right margins trim the top and
     * bottom lines, and top and bottom margins trim the left and right lines. For example, with
     * width 100, lineLeftMargin 16 and lineRightMargin -1, the bottom line runs from x=16 to x=100
     * at y=height-1.
     */
    public void onDrawLine(View view, Canvas canvas) {
        if (drawTopLine || drawBottomLine || drawLeftLine || drawRightLine) {
            canvas.save();

            int width = view.getWidth();
            int height = view.getHeight();

            // Start from the full view bounds in the view's own coordinates.
            int left = 0, right = width, top = 0, bottom = height;

            if (lineLeftMargin >= 0) {
                left += lineLeftMargin;
            }

            if (lineRightMargin >= 0) {
                right -= lineRightMargin;
            }

            if (lineTopMargin >= 0) {
                top += lineTopMargin;
            }

            if (lineBottomMargin >= 0) {
                bottom -= lineBottomMargin;
            }

            // The lines sit one pixel in from each edge (y=1, height-1, x=1, width-1) and are not
            // moved by the margins, which only set where each line starts and ends.
            if (drawTopLine)
                canvas.drawLine(left, 1, right, 1, linePaint);
            if (drawBottomLine)
                canvas.drawLine(left, height - 1, right, height - 1, linePaint);
            if (drawLeftLine)
                canvas.drawLine(1, top, 1, bottom, linePaint);
            if (drawRightLine)
                canvas.drawLine(width - 1, top, width - 1, bottom, linePaint);
            canvas.restore();
        }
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
        // Only stores the flags; the color, margins and paint stay as init set them.
        this.drawLeftLine = left;
        this.drawTopLine = top;
        this.drawRightLine = right;
        this.drawBottomLine = bottom;
    }
}
