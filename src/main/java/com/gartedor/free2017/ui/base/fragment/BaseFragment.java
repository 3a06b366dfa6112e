/*
 * Supplies common lifecycle plumbing for the app's fragments. onCreate validates arguments through
 * parseArguments and removes the fragment when they fail, onCreateView inflates getLayout() and
 * then calls initViews, and the first onResume calls onFirstResume once. Requests sent through
 * sendRequest carry getRequestTag() and are cancelled in onDetach, while receivers added by
 * addBroadcastReceiver are kept in a list and unregistered in onDestroy. The dialog helpers
 * delegate only when the host activity is a ToolbarActivity.
 */
package com.gartedor.free2017.ui.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.gartedor.net.http.request.RequestManager;
import com.gartedor.free2017.broadcast.ActionReceiver;
import com.gartedor.free2017.broadcast.BroadcastManager;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

/**
 * Fragment 功能基类
 *
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDestroy, so it is null outside that span.
     */
    protected Context mContext;
    protected View mContentView;

    /**
     * Created on the first addBroadcastReceiver call and set back to null by unregisterBroadcasts,
     * and holds each receiver once.
     */
    private ArrayList<ActionReceiver> broadcastReceivers = null;

    /**
     * Defaults to true; only setKeepable changes it, and isKeepable reports it.
     */
    private boolean keepable = true;

    /**
     * 是否已经响应过 Resume
     */
    private boolean firstResumed;

    /**
     * 注销广播
     */
    private final void unregisterBroadcasts() {
        if (broadcastReceivers != null) {
            for (ActionReceiver receiver : broadcastReceivers) {
                BroadcastManager.unregisterBroadcast(receiver);
            }
            broadcastReceivers.clear();
            broadcastReceivers = null;
        }
    }

    /**
     * Does nothing when the fragment is detached or the host is not a ToolbarActivity, and
     * showActivityDialog follows the same rule.
     */
    protected void clearActivityDialog() {
        if (getActivity() != null && getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).clearDialog();
        }
    }

    protected void showActivityDialog(Dialog dialog) {
        if (getActivity() != null && getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).showDialog(dialog);
        }
    }

    protected void sendRequest(Request request) {
        // A null request is skipped without any message.
        if (request != null) {
            RequestManager.runRequest(request, getRequestTag());
        }
    }

    /**
     * @return 获取Fragment的布局
     */
    public abstract int getLayout();

    public abstract void initViews();

    /**
     * first showed, call after {@link #initViews()}
     */
    public void onFirstResume() {

    }

    /**
     * mContentView
     *
     * @param id id
     * @return mContentView.findViewById(id)
     */
    public View findViewById(int id) {
        // Only valid after onCreateView has set mContentView, because an earlier call dereferences
        // null.
        return mContentView.findViewById(id);
    }

    public boolean isKeepable() {
        return keepable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean success = parseArguments();
        if (!success) {
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved, at the cost of that removal possibly not being restored.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the layout's root are not applied from a
        // container. initViews runs only after mContentView is set, so it can use findViewById.
        mContentView = inflater.inflate(getLayout(), null);
        initViews();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcasts();
        mContext = null;
    }

    @Override
    public void onDetach() {
        // Cancels every request sent through sendRequest, since they all share this tag.
        RequestManager.cancelRequest(getRequestTag());
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstResumed is never reset, so onFirstResume runs once per fragment instance even
        // though onResume repeats.
        if (!firstResumed) {
            firstResumed = true;
            onFirstResume();
        }
    }

    /**
     * 解析参数
     *
     * @return true 解析出参数， false 没有解析出参数
     */
    public boolean parseArguments() {
        return true;
    }

    protected final boolean addBroadcastReceiver(ActionReceiver receiver, String... actions) {
        if (receiver == null)
            return false;
        if (broadcastReceivers == null)
            broadcastReceivers = new ArrayList<>();
        // Adding the same receiver twice stores it once, but it is still registered again with the
        // given actions.
        if (!broadcastReceivers.contains(receiver))
            broadcastReceivers.add(receiver);

        BroadcastManager.registerBroadcast(receiver, actions);
        return true;
    }

    /**
     * 设置是否可以被缓存
     *
     * @param keepable boolean true: 可以被缓存
     */
    public void setKeepable(boolean keepable) {
        this.keepable = keepable;
    }

    /**
     * hashCode() gives each fragment instance its own tag, which ties sendRequest to the cancel in
     * onDetach.
     */
    protected final Object getRequestTag() {
        return hashCode();
    }
}
