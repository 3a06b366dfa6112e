/*
 * Defers a fragment's data load until three conditions hold together: the user-visible hint is
 * true, the view has been created and no load has started yet. checkLazyInit is called from both
 * onResume and setUserVisibleHint, so whichever arrives last starts the load. getInitData runs on
 * BackgroundExecutor, and then message 1 is posted to LazyHandler, which calls refreshInitView and
 * onInitFinished.
 */
package com.gartedor.free2017.ui.base.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartedor.free2017.app.thread.BackgroundExecutor;
import com.gartedor.free2017.app.thread.WeakHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 懒加载的Fragment
 * 当Fragment对用户可见且视图已创建后，才在后台线程加载数据，完成后在主线程刷新界面。
 */
public abstract class LazyFragment extends BaseFragment {

    private static final String TAG = LazyFragment.class.getSimpleName();
    private boolean viewCreated = false;

    // 标志位，标志Fragment是否已经触发懒加载。
    private AtomicBoolean lazyInited = new AtomicBoolean(false);
    private LazyHandler handler = new LazyHandler(this);

    protected void checkLazyInit() {
        if (getUserVisibleHint() && !isLazyInited() && viewCreated) {
            // The flag is set before the task is queued, so a second checkLazyInit call in the
            // meantime does not start another load. Calling setIsLazyInited(false) later lets the
            // next check load again.
            setIsLazyInited(true);
            // 耗时操作在后台线程执行，完成后通知主线程刷新界面。
            Runnable initTask = new Runnable() {
                @Override
                public void run() {
                    getInitData();
                    handler.sendEmptyMessage(1);
                }
            };
            BackgroundExecutor.getInstance().execute(initTask);
        }
    }

    /**
     * 填充各控件的数据
     */
    public abstract void refreshInitView();

    /**
     * 耗时的操作
     */
    public abstract void getInitData();

    public boolean isLazyInited() {
        return lazyInited.get();
    }

    public void setIsLazyInited(boolean status) {
        lazyInited.set(status);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super.onCreateView, so checkLazyInit only passes once initViews has prepared
        // the views.
        viewCreated = true;
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onInitFinished() {
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLazyInit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkLazyInit();
    }

    private void dispatchInitialization() {
        refreshInitView();
        onInitFinished();
    }

    private static class LazyHandler extends WeakHandler<LazyFragment> {

        public LazyHandler(LazyFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getRef() == null) return;

            if (msg.what == 1) {
                // Only message 1 triggers the refresh, and it is skipped when getRef() returns
                // null.
                getRef().dispatchInitialization();
            }
            super.handleMessage(msg);
        }
    }
}
