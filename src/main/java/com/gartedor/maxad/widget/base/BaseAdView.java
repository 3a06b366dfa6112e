/*
 * Base for the ad views: a FrameLayout that routes all four constructors to init, lets subclasses
 * draw an ad through showAd and reset through clear, and measures to zero size while GONE.
 * onGotoBackground and onGotoForeground do nothing here; subclasses override them to pause and
 * resume work.
 */
package com.gartedor.maxad.widget.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gartedor.maxad.model.BaseAd;

public abstract class BaseAdView extends FrameLayout {

    public BaseAdView(@NonNull Context context) {
        super(context);
        // init runs inside this constructor, before a subclass's own field initializers run. A
        // subclass field that is set in init must have no initializer, or the initializer would
        // overwrite the value afterwards.
        init(context);
    }

    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    abstract public void clear();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 隐藏（关闭）的广告不占位置：RecyclerView 的行即使 GONE 也会按测量的高度排版
        if (getVisibility() == GONE) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onGotoBackground() {}

    public void onGotoForeground() {}

    // 每个构造方法都会调用，子类在这里创建自己的视图
    public void init(Context context) {}

    abstract public void showAd(BaseAd ad);

}
