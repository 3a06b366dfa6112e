/*
 * Draws a ring with a progress arc and the percentage centred inside it. setProgressNoAnim clamps
 * the value and asks for a redraw. onDraw sizes the stroke, radius and text from the smaller side
 * of the view on every pass.
 */
package com.gartedor.free2017.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度，中间显示百分比
 */
public class CircleProgressView extends View {

    private int progress = 0;
    private Paint ringPaint;
    private Paint textPaint;
    private RectF ringRect = new RectF();

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 直接设置进度（0~100），不做动画
     */
    public void setProgressNoAnim(int percent) {
        // Clamped to 0 to 100, so 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        // For a 120 px square view, stroke is 10 and radius is 50. The stroke is centred on the
        // radius, so the ring's outer edge sits at 55, inside the 60 px half-size.
        float stroke = size / 12f;
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setStrokeWidth(stroke);

        // The full ring is drawn first in the 0x66ffffff colour, and the white progress arc is
        // then drawn over it on the same rectangle.
        ringPaint.setColor(0x66ffffff);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a sweep
        // of 90 degrees.
        canvas.drawArc(ringRect, -90, 360 * progress / 100f, false, ringPaint);

        textPaint.setTextSize(size / 4f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the text vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
