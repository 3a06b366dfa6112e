/*
 * Shows short centered toasts through one shared Toast that is built once from the application
 * context with a custom layout. Each show call first sets the view background for the info, error
 * or success style, then sets the text and shows it, so a new message replaces the one on screen.
 * getInstance creates the helper on first use.
 */
package com.gartedor.free2017.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.gartedor.free2017.app.CoreApp;
import com.gartedor.qiqu.R;

public class ToastHelper {
	/**
	 * setStyle treats any value other than TYPE_ERROR or TYPE_SUCCESS as info.
	 */
	public static final int TYPE_INFO = 0;
	public static final int TYPE_ERROR = 1;
	public static final int TYPE_SUCCESS = 2;
	private static ToastHelper instance = null;

	private Toast toast;

	private ToastHelper() {
		if (toast == null) {
			createToast();
		}
	}

	/**
	 * Uses the application context rather than an activity, so the shared toast does not hold on
	 * to any screen.
	 */
	private void createToast() {
		Context ctx = CoreApp.getInstance().getApplicationContext();
		toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

		View toastRoot = LayoutInflater.from(ctx).inflate(R.layout.layout_toast_one, null);
		toast.setView(toastRoot);
	}

	private final void setToastText(int id) {
		if (toast == null)
			createToast();

		toast.setText(id);
		toast.show();
	}

	private final void setToastText(CharSequence show) {
		if (toast == null)
			createToast();

		toast.setText(show);
		toast.show();
	}

	public static final ToastHelper getInstance() {
		if (null == instance) {
			instance = new ToastHelper();
		}
		return instance;
	}

	/**
	 * Changes the background of the shared view, so the style stays until the next call sets
	 * another one.
	 */
	public ToastHelper setStyle(int type) {
		if (type == TYPE_SUCCESS) {
			toast.getView().setBackgroundResource(R.drawable.bg_toast_success);

		} else if (type == TYPE_ERROR) {
			toast.getView().setBackgroundResource(R.drawable.bg_toast_error);
		} else {
			toast.getView().setBackgroundResource(R.drawable.bg_toast_info);
		}
		return this;
	}

	/**
	 * Unlike the CharSequence overloads of showInfo and showSuccess, the error overloads do not
	 * skip empty text.
	 */
	public final ToastHelper showError(int id) {
		setStyle(TYPE_ERROR);
		setToastText(id);
		return this;
	}

	public final void showError(CharSequence show) {
		setStyle(TYPE_ERROR);
		setToastText(show);
	}

	public final void showInfo(int id) {
		setStyle(TYPE_INFO);
		this.setToastText(id);
	}

	public final void showInfo(CharSequence show) {
		// Empty or null text shows nothing and leaves the current style unchanged.
		if (TextUtils.isEmpty(show))
			return;

		setStyle(TYPE_INFO);
		this.setToastText(show);
	}

	public final void showSuccess(@StringRes int resId) {
		setStyle(TYPE_SUCCESS);
		setToastText(resId);
	}

	public final void showSuccess(CharSequence show) {
		if (TextUtils.isEmpty(show))
			return;

		setStyle(TYPE_SUCCESS);
		setToastText(show);
	}
}
