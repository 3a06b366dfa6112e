/*
 * Base activity that builds its screen from a layout id and wires up a Toolbar found by a fixed
 * view id. onCreate first asks parseInitData; on false it shows an error toast and finishes
 * without setting content. Otherwise it calls beforeSetContentView, sets the content from
 * getLayout and sets up the toolbar. That setup calls onToolbarReady, builds the menu from
 * getMenuResId, sends item clicks to onMenuItemClick and navigation clicks to onBackPressed.
 * onResume tells the first resume apart from later ones, activity results are passed on to
 * ActivityResultManager, and the title, subtitle and menu helpers do nothing when there is no
 * toolbar.
 */
package com.gartedor.free2017.ui.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.gartedor.free2017.share.ActivityResultManager;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public abstract class ToolbarActivity extends BaseDialogActivity implements Toolbar.OnMenuItemClickListener {

	protected static final String TAG = ToolbarActivity.class.getSimpleName();

	/**
	 * Held per instance, so a recreated activity counts its first resume again.
	 */
	private boolean resumedOnce = false;
	protected Toolbar toolbar;

	@Override
	protected void onResume() {
		super.onResume();
		if (!resumedOnce) {
			resumedOnce = true;
			onFirstResume();
		} else {
			onSubsequentResume();
		}
	}

	private void updateMenu() {
		int id = getMenuResId();
		// Ids of zero or below, such as the default -1, clear the menu instead of inflating one.
		if (id > 0) {
			inflateMenu(id);
		} else {
			clearMenu();
		}
	}

	protected void inflateMenu(@MenuRes int menuResId) {
		if (toolbar != null) {
			// Clearing first keeps a repeated inflate, such as one from invalidateOptionsMenu,
			// from adding duplicate items.
			toolbar.getMenu().clear();
			toolbar.inflateMenu(menuResId);
		}
	}

	public abstract int getLayout();

	protected void setStatusBarColorRes(@ColorRes int colorId) {
		if (AppUtils.isAboveLollipop()) {
			// setStatusBarColor only takes effect with this flag set, and setStatusBarColor(int) does
			// not add it.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(colorId));
		}
	}

	public void beforeSetContentView() {
	}

	protected void setStatusBarColor(@ColorInt int color) {
		if (AppUtils.isAboveLollipop()) {
			getWindow().setStatusBarColor(color);
		}
	}

	/**
	 * 设置ToolBar背景，白色背景时使用浅色状态栏
	 * 
	 * @param colorId
	 *            背景颜色资源
	 */
	protected void setToolbarBackground(@ColorRes int colorId) {
		int color = getResources().getColor(colorId);
		if (toolbar != null) {
			toolbar.setBackgroundResource(colorId);
			// The test compares the resolved ARGB value, so only opaque white (0xFFFFFFFF) takes
			// this branch; there the toolbar shadow is removed and the title uses the primary
			// colour.
			if (color == Color.WHITE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				toolbar.setElevation(0);
				toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					View decor = getWindow().getDecorView();
					int flags = decor.getSystemUiVisibility();
					// OR-ing keeps the other visibility flags and adds dark status bar icons for
					// the light background.
					flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
					decor.setSystemUiVisibility(flags);
				}
			}
		}
		// Runs even without a toolbar, so the status bar still takes the colour.
		setStatusBarColorRes(colorId);
	}

	protected MenuItem findMenuItem(int itemId) {
		if (toolbar != null && toolbar.getMenu() != null) {
			return toolbar.getMenu().findItem(itemId);
		}
		return null;
	}

	protected void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.activity_toolbar_id);
		setupToolbar();
	}

	protected void setupToolbar() {

		if (toolbar == null) {
			return;
		}

		// Subclasses get this hook before the menu is built and the listeners are attached.
		onToolbarReady();

		updateMenu();
		toolbar.setOnMenuItemClickListener(this);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	protected int getMenuResId() {
		return -1;
	}

	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();
		// Keeps the toolbar menu in step with getMenuResId whenever the options menu is
		// invalidated.
		updateMenu();
	}

	protected void clearMenu() {
		if (toolbar != null) {
			toolbar.getMenu().clear();
		}
	}

	protected void onFirstResume() {

	}

	protected void onSubsequentResume() {

	}

	protected void onToolbarReady() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On failure the content is never set, so toolbar stays null and the toolbar helpers do
		// nothing.
		if (!parseInitData()) {
			ToastHelper.getInstance().showError(R.string.error_invalid_params);
			finish();
		} else {
			beforeSetContentView();
			setContentView(getLayout());
			initToolbar();
		}

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	public boolean parseInitData() {
		return true;
	}

	public void setSubtitle(int subtitle) {
		if (toolbar != null) {
			toolbar.setSubtitle(subtitle);
		}
	}

	public void setSubtitle(String subtitle) {
		if (toolbar != null) {
			toolbar.setSubtitle(subtitle);
		}
	}

	@Override
	public void setTitle(@StringRes int titleId) {
		if (toolbar != null) {
			toolbar.setTitle(titleId);
		}
	}

	public void setTitle(String title) {
		if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

	public final ToolbarActivity thisActivity() {
		return this;
	}

}
