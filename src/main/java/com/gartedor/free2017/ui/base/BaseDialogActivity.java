/*
 * Base activity that ties a single dialog, network requests and broadcast receivers to the
 * activity's lifetime. Requests go through RequestManager under a tag taken from this instance's
 * hash code, and receivers are kept in a list as they register. onDestroy unregisters those
 * receivers, cancels the tagged requests and cancels the dialog. showDialog and clearDialog can be
 * called from any thread; off the main looper they post their work with runOnUiThread. The
 * destroyed flag is created in onCreate, so clearDialog and the pre-API-17 isDestroyed path need
 * onCreate to have run first.
 */
package com.gartedor.free2017.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.Request;
import com.gartedor.net.http.request.RequestManager;
import com.gartedor.easyandroid.ui.base.BaseActivity;
import com.gartedor.free2017.broadcast.ActionReceiver;
import com.gartedor.free2017.broadcast.BroadcastManager;
import com.gartedor.free2017.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseDialogActivity extends BaseActivity {

	private static final String TAG = BaseDialogActivity.class.getSimpleName();

	private ArrayList<ActionReceiver> broadcastListeners = null;
	/**
	 * 当前正在显示或要显示的Dialog
	 */
	private Dialog currentDialog;
	/**
	 * Set to false in onCreate and to true at the very end of onDestroy; once it is true,
	 * clearDialog returns without touching the dialog.
	 */
	private AtomicBoolean destroyed;

	private boolean isDialogShowing() {
		return currentDialog != null && currentDialog.isShowing();
	}

	/**
	 * 注销自行添加的广播接收者<br>
	 */
	private final void unregisterBroadcastListeners() {
		// Null means nothing has been registered since creation or since the last teardown;
		// registerBroadcastListener creates the list on first use.
		if (this.broadcastListeners != null) {
			Iterator<ActionReceiver> iterator = this.broadcastListeners.iterator();
			while (iterator.hasNext()) {
				ActionReceiver actionReceiver = iterator.next();
				BroadcastManager.unregisterBroadcast(actionReceiver);
			}
			this.broadcastListeners.clear();
			// Dropping the list lets a later registerBroadcastListener start a fresh one.
			this.broadcastListeners = null;
		}
	}

	protected void executeRequest(Request request) {
		if (request != null) {
			// Tagging with getRequestTag lets cancelRequests drop every request this activity
			// started; a null request is ignored.
			RequestManager.runRequest(request, getRequestTag());
		}
	}

	/**
	 * 是否显示加载栏，需要显示的Activity复写此方法并返回true<br>
	 * 
	 * @return false
	 */
	@Override
	protected boolean isLoadingEnabled() {
		return false;
	}

	/**
	 * 注册动态广播接收者，将自动管理广播的生命周期<br>
	 * 
	 * @param broadcastListener
	 *            接收者
	 * @param actions
	 *            广播可接受的action类型。
	 * @return 注册是否成功，不能注册重复的接收者。
	 */
	protected final boolean registerBroadcastListener(ActionReceiver broadcastListener, String... actions) {
		if (broadcastListener != null) {
			if (broadcastListeners == null) {
				broadcastListeners = new ArrayList<>();
			}
			// contains compares with equals, so registering an equal receiver a second time
			// returns false and does not register it again with BroadcastManager.
			if (!broadcastListeners.contains(broadcastListener)) {
				broadcastListeners.add(broadcastListener);
				BroadcastManager.registerBroadcast(broadcastListener, actions);
				return true;
			}

		}
		return false;
	}

	/**
	 * 取消当前显示的Dialog<br>
	 * 可以在子类需要的时候调用
	 */
	public void clearDialog() {

		if (destroyed.get()) {
			return;
		}

		// On the main thread the dialog is cancelled at once; otherwise the check and the cancel
		// are both posted, so isDialogShowing is read on the UI thread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			if (isDialogShowing()) {
				currentDialog.cancel();
			}
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isDialogShowing()) {
						currentDialog.cancel();
					}
				}
			});

		}

	}

	/**
	 * 获取指定请求的标记，用于取消
	 * 
	 * @return Activity HashCode
	 */
	protected final Object getRequestTag() {
		// The boxed hashCode is the same on every call for this instance, so the tag used in
		// runRequest matches the one used in cancelRequest.
		return hashCode();
	}

	/**
	 * 取消与此Activity相关的网络请求
	 */
	protected void cancelRequests() {
		RequestManager.cancelRequest(getRequestTag());
	}

	@Override
	public boolean isDestroyed() {
		// From API 17 the platform tracks destruction; before that, the local flag or a pending
		// finish is used instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return super.isDestroyed();
		} else {
			return destroyed.get() || isFinishing();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = new AtomicBoolean(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcastListeners();
		cancelRequests();
		clearDialog();
		// Set last, after clearDialog, because clearDialog reads this flag and would otherwise
		// leave the dialog showing.
		destroyed.set(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 打开对话框<br>
	 * 注意：不允许同时打开和持有两个对话框<br>
	 * 关闭对话框请使用clearDialog方法<br>
	 * 
	 * @param dialog
	 *            要显示的对话框
	 * @return 是否已显示或已提交到主线程显示
	 */
	public boolean showDialog(final Dialog dialog) {

		boolean result = false;

		// Off the main thread the whole sequence is posted and true is returned at once, meaning
		// only that it was queued; a null dialog or a destroyed activity is then just logged.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Any previous dialog is cancelled first, so currentDialog tracks at most one
					// dialog.
					clearDialog();
					if (dialog == null) {
						Logger.d(TAG, "showDialog failed:dialog is null");
						return;
					}

					if (isDestroyed()) {
						Logger.d(TAG, "showDialog failed: activity has been destroyed");
						return;
					}

					currentDialog = dialog;
					// A dialog that is already showing is only adopted as current, not shown
					// again.
					if (!dialog.isShowing()) {
						Logger.d(TAG, "show dialog...");
						dialog.show();
					}

				}
			});
			result = true;
		} else {
			clearDialog();
			if (dialog == null) {
				Logger.d(TAG, "showDialog failed:dialog is null");
			} else if (isDestroyed()) {
				Logger.d(TAG, "showDialog failed: activity has been destroyed");
			} else {
				currentDialog = dialog;
				if (!dialog.isShowing()) {
					Logger.d(TAG, "show dialog...");
					dialog.show();
				}
				result = true;
			}
		}
		return result;
	}
}
