/*
 * A button-like frame that stacks a centered text label and a centered spinner image and shows one
 * of them at a time. Layout attributes style the label once, at construction. startProgress hides
 * the label, spins the image endlessly and turns clicks off. stopProgress undoes each of those
 * steps, and isProcessing reports which state is current.
 */
package com.gartedor.free2017.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedor.qiqu.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProgressButton extends FrameLayout{

    private TextView label;
    private ImageView spinner;
    /**
     * True from startProgress until the next stopProgress. Because it is an AtomicBoolean,
     * isProcessing sees the latest value from any thread.
     */
    private AtomicBoolean processing = new AtomicBoolean(false);

    public ProgressButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * Both children are added before the attributes are read, because applyAttributes writes into
     * the label. The spinner is added second, so it draws above the label.
     */
    private void initViews(Context context, AttributeSet attrs) {
        label = new TextView(context);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER;
        this.addView(label, tp);

        spinner = new ImageView(context);
        LayoutParams sp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sp.gravity = Gravity.CENTER;
        spinner.setImageResource(R.mipmap.ic_progress_white);
        this.addView(spinner, sp);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
            applyAttributes(typedArray);
            typedArray.recycle();
        }

        spinner.setVisibility(GONE);
        label.setVisibility(VISIBLE);
    }

    /**
     * Reads by index into the ProgressButton styleable: 0 is the text color, 1 the text size and 2
     * the text. The size default of 15 is in pixels, since getDimensionPixelSize returns pixels
     * and the label is sized in COMPLEX_UNIT_PX.
     */
    private void applyAttributes(TypedArray typedArray) {
        int defaultTextColor = Color.WHITE;
        int defaultTextSize = 15;
        int textColor = typedArray.getColor(0, defaultTextColor);
        int textSize = typedArray.getDimensionPixelSize(1, defaultTextSize);
        String text = typedArray.getString(2);
        label.setText(text);
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public boolean isProcessing() {
        return processing.get();
    }

    /**
     * While the spinner runs the view is not clickable, so taps do not trigger a click until
     * stopProgress.
     */
    public void startProgress() {
        label.setVisibility(GONE);
        spinner.setVisibility(VISIBLE);
        setClickable(false);
        processing.set(true);

        // One full turn about the spinner's own center every 700 ms, at constant speed and
        // repeating forever. Only clearAnimation in stopProgress ends it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        spinner.startAnimation(rotateAnimation);
    }

    /**
     * Reverses startProgress step by step, and clearing the animation is what halts the endless
     * rotation. Calling it while idle leaves the same idle state.
     */
    public void stopProgress() {
        label.setVisibility(VISIBLE);
        spinner.clearAnimation();
        spinner.setVisibility(GONE);
        setClickable(true);
        processing.set(false);
    }


}
