/*
 * A SwipeRefreshLayout whose refresh spinner is drawn in the app's primary color. Both
 * constructors apply the color after the superclass setup, so views made in code and views
 * inflated from layouts look the same.
 */
package com.gartedor.free2017.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.gartedor.qiqu.R;

public class AppSwipeRefreshLayout extends SwipeRefreshLayout {

    public AppSwipeRefreshLayout(Context context) {
        super(context);
        applyColorScheme(context);
    }

    public AppSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColorScheme(context);
    }

    private void applyColorScheme(Context context) {
        setColorSchemeResources(
                R.color.colorPrimary);
    }
}
