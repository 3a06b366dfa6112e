/*
 * A ViewPager that catches any exception thrown by the stock touch-interception check, prints its
 * stack trace and returns false, so that event is not intercepted and stays with the children.
 */
package com.gartedor.free2017.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BNViewPager extends ViewPager {
    public BNViewPager(Context context) {
        super(context);
    }

    public BNViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
