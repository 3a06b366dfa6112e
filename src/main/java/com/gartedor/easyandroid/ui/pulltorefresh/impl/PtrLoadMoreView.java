/*
 * A footer view for pull-to-refresh lists that shows one of four states: an idle "load more"
 * prompt, a loading state with a spinning progress icon, a failed state with a warning icon, or a
 * final "no more" text. It is created by inflating a layout whose root is this class, and
 * onFinishInflate then finds the progress, text and icon children and puts the view in the idle
 * state. A tap on the view calls the registered LoadingMoreListener. The host moves it between
 * states through startLoadMore, onLoadMoreFinished and onLoadMoreFailed. The loading flag is the
 * one piece of shared state, and it stops a second load from starting while one is running.
 */
package com.gartedor.easyandroid.ui.pulltorefresh.impl;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedor.easyandroid.ui.AppResources;
import com.gartedor.easyandroid.ui.pulltorefresh.LoadMoreView;
import com.gartedor.easyandroid.ui.pulltorefresh.LoadingMoreListener;

public class PtrLoadMoreView extends LinearLayout implements LoadMoreView {

    private ImageView progressBar;
    private TextView textView;
    private ImageView iconView;

    private LoadingMoreListener loadMoreListener;

    /**
     * True from startLoadingView until stopLoadingView, loadingFailed or noMore runs; while it is
     * set, startLoadingView does nothing.
     */
    private boolean loading = false;

    public PtrLoadMoreView(Context context) {
        super(context);
    }

    public PtrLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static PtrLoadMoreView newInstance(Context context,
                                              ViewGroup viewGroup) {
        // The cast only works if the layout's root element is this class; attachToRoot is false,
        // so the parent only supplies layout params and the caller adds the view itself.
        return (PtrLoadMoreView) LayoutInflater.from(context).inflate(AppResources.layout.ptr_load_more_view, viewGroup, false);
    }

    @Override
    public View getWrappedView() {
        return this;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * loading failed
     */
    public void loadingFailed() {
        loading = false;
        // Stays enabled so that a tap on the view reaches the click listener again and can retry
        // the load.
        setEnabled(true);
        setText(AppResources.string.error_load_failed);
        showProgress(false);
        setIcon(AppResources.drawable.ic_warning);
        setVisibility(View.VISIBLE);
    }

    public void noMore() {
        noMore(AppResources.string.str_load_no_more);
    }

    public void noMore(@StringRes int resid) {
        loading = false;
        // Disabled so that taps no longer trigger the load-more listener; the background is also
        // cleared for this final state.
        setEnabled(false);
        setText(resid);
        showProgress(false);
        setIcon(-1);
        setVisibility(View.VISIBLE);
        setBackgroundDrawable(null);
    }

    public void noMore(String text) {
        loading = false;
        setEnabled(false);
        setText(text);
        showProgress(false);
        setIcon(-1);
        setVisibility(View.VISIBLE);
        setBackgroundDrawable(null);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These children exist only after inflation, so every setter below that uses these fields
        // depends on this having run; a view built only through a constructor leaves them null.
        progressBar = (ImageView) findViewById(AppResources.id.loading_layout_progressbar);
        textView = (TextView) findViewById(AppResources.id.loading_layout_textview);
        iconView = (ImageView) findViewById(AppResources.id.loading_layout_icon);

        // Calls the parent's setter directly, because this class's own override throws away any
        // listener passed to it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreListener != null)
                    loadMoreListener.onLoadingMore();
            }
        });

        // Every freshly inflated footer starts in the idle "load more" state.
        stopLoadingView();
    }

    @Override
    public void onLoadMoreFailed() {
        loadingFailed();
    }

    @Override
    public void onLoadMoreFinished() {
        stopLoadingView();
    }

    public void setIcon(int iconId) {
        // A negative id, such as the -1 callers pass, hides the icon instead of loading a
        // resource.
        if (iconId < 0) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(iconId);
        }
    }

    @Override
    public void setLoadMoreListener(LoadingMoreListener listener) {
        setOnLoadMoreListener(listener);
    }

    /**
     * Ignores outside click listeners, so the load-more listener installed in onFinishInflate is
     * the only click handling.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {

    }

    public void setOnLoadMoreListener(LoadingMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setText(int resid) {
        textView.setText(resid);
    }

    public void setText(String txt) {
        textView.setText(txt);
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void showProgress(boolean loading) {
        // Clearing first keeps repeated calls from stacking animations; the spinner then makes one
        // linear full turn about its centre every 700 ms and repeats until the next call.
        progressBar.clearAnimation();
        if (!loading) {
            progressBar.setVisibility(GONE);
        } else {
            RotateAnimation anim = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillAfter(true);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(700);
            anim.setRepeatCount(RotateAnimation.INFINITE);
            anim.setRepeatMode(RotateAnimation.RESTART);

            progressBar.startAnimation(anim);
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void startLoadMore() {
        startLoadingView();
    }

    public boolean startLoadingView() {

        boolean started = false;

        // Returns false when a load is already running, so repeated triggers start only one load.
        if (!loading) {
            loading = true;
            setText(AppResources.string.str_loading);

            showProgress(true);
            setIcon(-1);
            setVisibility(View.VISIBLE);

            started = true;
        }
        return started;
    }

    /**
     * Resets to the idle prompt; it is used at inflate time and after a successful load.
     */
    public void stopLoadingView() {
        loading = false;
        setEnabled(true);
        setText(AppResources.string.str_load_more);

        showProgress(false);
        setIcon(-1);
        setVisibility(View.VISIBLE);
    }
}
