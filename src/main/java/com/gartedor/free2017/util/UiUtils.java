/*
 * Static helpers for views and dialogs. Most methods fill in a MaterialDialog.Builder with the
 * app's confirm and cancel labels and primary title color and return the built dialog unshown.
 * Titles are added only when given: a resource id above zero or non-empty text, except the
 * single-confirm dialogs, which fall back to a default tip title. Other helpers tint drawables and
 * icons, move an AppBarLayout to its collapsed or expanded offset, read scroll positions from
 * lists, and animate views sliding in or out.
 */
package com.gartedor.free2017.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.qiqu.R;

import java.io.ByteArrayOutputStream;

public class UiUtils {
	/**
	 * SRC_IN keeps the drawable's alpha shape and replaces its colors with tintColor; a null
	 * drawable is skipped.
	 */
	private static void tintDrawable(Drawable d, int tintColor) {
		if (null != d) {
			d.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
	}

	public static byte[] bmp2Bytes(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always JPEG at quality 50, so transparency is lost and the bytes are lossy.
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return baos.toByteArray();
	}

	public static MaterialDialog buildListDialog(Context ctx, @StringRes int titleId, CharSequence[] items,
										 MaterialDialog.ListCallback callback) {
		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx);
		// A titleId of 0 or less means no title is shown.
		if (titleId > 0)
			b.title(titleId).titleColorRes(R.color.colorPrimary).titleGravity(GravityEnum.CENTER);

		return b.items(items).itemsGravity(GravityEnum.CENTER).itemsCallback(callback).build();
	}

	public static Dialog buildPermissionGuideDialog(Context ctx, String permName,
													MaterialDialog.ButtonCallback callback) {
		String title = ctx.getResources().getString(R.string.title_permission_ask);
		// permName is inserted into the format placeholder of the guide message.
		String content = ctx.getResources().getString(R.string.permission_guid_message, permName);

		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx).content(content).positiveText(R.string.str_confirm).positiveColorRes(R.color.colorPrimary)
				.negativeText(R.string.str_cancel).negativeColorRes(R.color.gray).callback(callback).cancelable(false);
		if (!TextUtils.isEmpty(title)) {
			b.title(title);
			b.titleColorRes(R.color.colorPrimary);
		}
		return b.build();
	}

	public static MaterialDialog buildSimpleAlertDialog(Context ctx, int titleId,
												int msgId, MaterialDialog.ButtonCallback callback) {
		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx).content(msgId).positiveText(R.string.str_confirm).negativeText(R.string.str_cancel).negativeColorRes(R.color.gray)
				.callback(callback);
		if (titleId > 0) {
			b.title(titleId);
			b.titleColorRes(R.color.colorPrimary);
		}
		return b.build();
	}

	public static Dialog buildSimpleAlertDialog(Context ctx, String title, String message,
												MaterialDialog.ButtonCallback callback) {
		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx).content(message).positiveText(R.string.str_confirm).negativeText(R.string.str_cancel).negativeColorRes(R.color.gray)
				.callback(callback);
		if (!TextUtils.isEmpty(title)) {
			b.title(title);
			b.titleColorRes(R.color.colorPrimary);
		}
		return b.build();
	}

	public static Dialog buildSimpleInputDialog(Context ctx, String title, String desc,
												String hint, String prefill, int input, MaterialDialog.InputCallback callback) {
		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx).title(title).inputType(input).input(hint, prefill, callback);
		if (!TextUtils.isEmpty(title)) {
			b.title(title);
			b.titleColorRes(R.color.colorPrimary);
		}
		if (!TextUtils.isEmpty(desc)) {
			b.content(desc);
		}
		return b.build();
	}

	public static Dialog buildSimpleInputDialog(Context ctx, String title, String desc,
												String hint, String prefill, MaterialDialog.InputCallback callback) {
		// Defaults the input type to plain text.
		return buildSimpleInputDialog(ctx, title, desc, hint, prefill, InputType.TYPE_CLASS_TEXT, callback);
	}

	public static Dialog buildSimpleProgressDialog(Context ctx, int msgId,
												   boolean indeterminate) {
		return buildSimpleProgressDialog(ctx, msgId, indeterminate, null);
	}

	public static Dialog buildSimpleProgressDialog(Context ctx, int msgId,
												   boolean indeterminate, DialogInterface.OnCancelListener lis) {
		// progress(true, 0) always shows an indeterminate spinner; the indeterminate flag only
		// decides whether the user may cancel the dialog, and lis runs when that happens.
		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx).content(msgId).progress(true, 0).cancelable(indeterminate).cancelListener(lis);
		return b.build();
	}

	public static Dialog buildSimpleProgressDialog(Context ctx, String msg,
												   boolean indeterminate) {
		// Same as the resource-id version but takes literal text and has no cancel listener.
		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx).content(msg).progress(true, 0).cancelable(indeterminate);
		return b.build();
	}

	public static MaterialDialog buildSingleChoiceListDialog(Context ctx, @StringRes int titleId,
													 CharSequence[] items, int selection,
													 MaterialDialog.ListCallbackSingleChoice callback) {

		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx);
		if (titleId > 0)
			b.title(titleId).titleColorRes(R.color.colorPrimary).titleGravity(GravityEnum.CENTER);

		// selection is the index of the item checked when the dialog opens.
		return b.items(items).itemsGravity(GravityEnum.CENTER).itemsCallbackSingleChoice(selection, callback).build();
	}

	public static Dialog buildSingleConfirmDialog(Context ctx, @StringRes int titleId,
												  int msgId, MaterialDialog.ButtonCallback callback) {
		// Has only a confirm button, and autoDismiss closes the dialog once it is pressed.
		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx).content(msgId).positiveText(R.string.str_confirm).autoDismiss(true).callback(callback);
		if (titleId > 0) {
			b.title(titleId);
		} else {
			b.title(R.string.str_tip);
		}
		b.titleColorRes(R.color.colorPrimary);
		return b.build();
	}

	public static Dialog buildSingleConfirmDialog(Context ctx, String title, String message,
												  MaterialDialog.ButtonCallback callback) {
		MaterialDialog.Builder b = new MaterialDialog.Builder(ctx).content(message).positiveText(R.string.str_confirm).autoDismiss(true).callback(callback);
		if (!TextUtils.isEmpty(title)) {
			b.title(title);
		} else {
			b.title(R.string.str_tip);
		}
		b.titleColorRes(R.color.colorPrimary);
		return b.build();
	}

	public static void collapseAppBarLayout(CoordinatorLayout coor, AppBarLayout appBarLayout) {
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout
				.getLayoutParams();
		// A layout with no behavior is left unchanged.
		if (null != layoutParams.getBehavior()) {
			AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
			// An offset of minus the total scroll range places the app bar at its fully collapsed position.
			behavior.setTopAndBottomOffset(-appBarLayout.getTotalScrollRange());
		}
	}

	public static void expandAppBarLayout(CoordinatorLayout coor, AppBarLayout appBarLayout) {
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout
				.getLayoutParams();
		if (null != layoutParams.getBehavior()) {
			AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();

			behavior.setTopAndBottomOffset(0);
			// Passes a null target, dx 0, dy 1 and a fresh consumed array into the behavior after
			// the reset.
			behavior.onNestedPreScroll(coor, appBarLayout, null, 0, 1, new int[] { 0, 0 });
		}
	}

	public static int getRecyclerViewScrollPosition(RecyclerView recyclerView) {
		if (recyclerView != null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager != null) {
				// Child 0 is the first attached view, which may be partly off screen; with no
				// children it is null, getPosition then throws, and the catch below makes the
				// result 0.
				View topView = layoutManager.getChildAt(0);
				try {
					return layoutManager.getPosition(topView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Also returned when the view or its layout manager is null.
		return 0;
	}

	/**
	 * 得到ListView向下滚动到的位置（距离顶部多少像素）
	 */
	public static int getScrollY(AbsListView listView) {
		View c = listView.getChildAt(0); // 这是ListView中第一个Item View
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();

		// Assumes every row is as tall as the first visible one: position 3, height 100 and top
		// -40 give 40 + 300 = 340.
		return -top + firstVisiblePosition * c.getHeight();
	}

	/**
	 * listView是否已经滚动到了最底部
	 */
	public static boolean isScrollToBottom(ListView lv) {
		// An empty list also counts as the bottom, since both sides are then -1.
		return lv.getLastVisiblePosition() == lv.getCount() - 1;
	}

	/**
	 * listView是否已经滚动到了最顶部
	 */
	public static boolean isScrollToTop(ListView lv) {
		// Only the index is checked, so a partly scrolled first row still counts as the top.
		return lv.getFirstVisiblePosition() == 0;
	}

	public static void overlayBackgroundColor(View view, int targetColor) {
		// The background must be a GradientDrawable or the cast throws; a null background passes
		// the cast and is skipped.
		tintDrawable((GradientDrawable) view.getBackground(), targetColor);
	}

	public static void overlayFABIconColor(FloatingActionButton fab, int color) {
		// A FloatingActionButton is an ImageView, so the icon is tinted the same way.
		overlayImageIconColor(fab, color);
	}

	public static void overlayImageIconColor(ImageView imageView, int color) {
		imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	public static void overlayTextViewDrawable(TextView textView, int tintColor, int index) {
		// The array holds the left, top, right and bottom drawables, so index must be 0 to 3.
		Drawable[] ds = textView.getCompoundDrawables();
		if (ds != null && ds.length > index) {
			tintDrawable(ds[index], tintColor);
		}
	}

	public static void overlayTextViewDrawableLeft(TextView textView, int tintColor) {
		overlayTextViewDrawable(textView, tintColor, 0);
	}

	/**
	 * Slides the view back to its resting place when animShow is true, otherwise up by maxTop
	 * pixels, over 200 ms with deceleration.
	 */
	public static void quickReCall(View view, int maxTop, boolean animShow) {
		if (animShow)
			view.animate().translationY(0).setDuration(200)
					.setInterpolator(new DecelerateInterpolator());
		else
			view.animate().translationY(-maxTop).setDuration(200)
					.setInterpolator(new DecelerateInterpolator());
	}

	/**
	 * Like quickReCall but hides by moving the view down by maxBottom pixels.
	 */
	public static void quickReCallToBottom(View view, int maxBottom, boolean animShow) {
		if (animShow)
			view.animate().translationY(0).setDuration(200)
					.setInterpolator(new DecelerateInterpolator());
		else
			view.animate().translationY(maxBottom).setDuration(200)
					.setInterpolator(new DecelerateInterpolator());
	}
}
