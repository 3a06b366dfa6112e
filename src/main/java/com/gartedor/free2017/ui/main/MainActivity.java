/*
 * Hosts the three tabs of the main screen and drives app-update prompts, permission checks and a
 * throttled refresh of the logged-in user. onCreate reads an optional UpdateInfo extra, opens tab
 * 0 through initTabs, registers account and connectivity receivers and sets up the permission
 * checker. onFirstResume then either offers the update or, when no newer version exists, shows the
 * one-time principle dialog. switchTab swaps fragments under tags built from the tab index, hiding
 * keepable ones and removing the others. Download events from UpdateManager reach the activity
 * through a weakly held listener and are posted to the UI thread to show, advance or hide the
 * download view.
 */
package com.gartedor.free2017.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.app.config.ApiConfig;
import com.gartedor.free2017.app.permission.PermissionChecker;
import com.gartedor.free2017.app.permission.PermissionRequest;
import com.gartedor.free2017.app.permission.PermissionResult;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.broadcast.ActionReceiver;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.data.config.SignInConfig;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.user.UserApi;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.base.fragment.ScrollableFragment;
import com.gartedor.free2017.ui.search.SearchActivity;
import com.gartedor.free2017.ui.user.EditUserProfileActivity;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.NetworkUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;
import com.gartedor.tools.update.ApkDownloadView;
import com.gartedor.tools.update.UpdateInfo;
import com.gartedor.tools.update.UpdateManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class MainActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Intent extra key under which a Parcelable UpdateInfo is passed in; onCreate reads it and
     * onFirstResume hands it to handleUpdateInfo.
     */
    public static final String CHECK_UPDATE_INFO = "extra_update_info";
    private AppBarLayout appBarLayout;
    private BroadcastReceiver networkReceiver = null;

    private TextView channelTab;
    private TextView topicTab;
    private TextView meTab;

    /**
     * Time of the last back press that showed the exit hint, compared against an 800 ms window in
     * onBackPressed.
     */
    private long lastBackPressTime;
    /**
     * Both start at -1, so the first switchTab always proceeds and finds no previous fragment
     * under the tag main_page_-1.
     */
    private int previousTab = -1;
    private int currentTab = -1;


    /**
     * Fragment of the selected tab; onTabClicked scrolls it to the top when its tab is tapped
     * again.
     */
    private ScrollableFragment currentFragment;

    private UpdateInfo updateInfo;

    /**
     * Replaced on each handleUpdateInfo call that receives a non-null UpdateInfo, and released in
     * onDestroy.
     */
    private UpdateManager updateManager;

    private PermissionChecker permissionChecker;

    private ChannelTabsFragment channelFragment;
    private TopicListFragment topicFragment;

    /**
     * Inflated from a ViewStub the first time a download starts and null until then, so progress
     * updates arriving before that are dropped.
     */
    private ApkDownloadView updateView;

    @Override
    protected boolean isLoadingEnabled() {
        return false;
    }

    /**
     * Marks a tab as selected by tinting its top compound drawable with the primary color, or
     * clearing the tint, and by setting the view's activated state.
     */
    private void setTabActive(TextView view, boolean active) {
        Drawable[] drawables = view.getCompoundDrawables();
        if (drawables != null && drawables.length >= 1) {
            Drawable drawable = drawables[1];
            if (drawable != null) {
                if (active) {
                    drawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                } else {
                    drawable.clearColorFilter();
                }
            }
        }
        view.setActivated(active);
    }

    @Override
    public int getLayout() {
        return R.layout.act_main;
    }

    /**
     * Returns true whenever info reports a version newer than the installed one, even when no
     * dialog is shown, and this return value is what suppresses the principle dialog in
     * onFirstResume. With needCheck the update dialog always appears; without it the dialog
     * appears only on Wi-Fi. For any non-null info, newer or not, the check time is saved and a
     * fresh UpdateManager with its listener is created.
     */
    public boolean handleUpdateInfo(UpdateInfo info, boolean needCheck) {
        if (info != null) {
            SecondaryConfig.getInstance().save("last_update_app_info_time", System.currentTimeMillis());

            updateManager = new UpdateManager(thisActivity(), true);
            updateManager.setUpdateListener(new ActivityUpdateListener(this, info.getFileSize()));
            if (info.hasNewVersion(AppUtils.getVersionCode(thisActivity()))) {
                if (needCheck) {
                    showDialog(updateManager.getUpdateDialog(thisActivity(), info));
                    return true;
                } else {
                    if (NetworkUtils.isWifi(thisActivity())) {
                        showDialog(updateManager.getUpdateDialog(thisActivity(), info));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps listener states to the download view on the UI thread. State 0 (download started) shows
     * the view with the new version name, while 1 (success) and -2 (cancel) hide it. State -1
     * (failure) shows an error toast before hiding it, and other values do nothing.
     */
    private void onUpdateStateChanged(final UpdateInfo info, final File file, final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case -2:
                        setUpdateViewVisible(false);
                        break;

                    case -1:
                        ToastHelper.getInstance().showError(R.string.error_apk_download_failed);
                        setUpdateViewVisible(false);
                        break;

                    case 1:
                        setUpdateViewVisible(false);
                        break;

                    case 0:
                        showUpdateView(info.getNewVersionName());
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Posts a progress refresh only when the download view already exists; the total comes from
     * the UpdateInfo file size.
     */
    private void onDownloadProgress(final UpdateInfo info, final File file, final long progress) {
        if (updateView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView.refreshProgress(progress, info.getFileSize());
                }
            });
        }
    }

    /**
     * Inflates the stub only once: after inflation the stub leaves the hierarchy, so later calls
     * reuse the cached updateView instead of looking the stub up again.
     */
    private void showUpdateView(String newVersionName) {
        if (updateView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.main_update_view_stub);
            if (stub == null) {
                return;
            }
            updateView = (ApkDownloadView) stub.inflate();
        }

        if (updateView != null) {
            setUpdateViewVisible(true);
            updateView.refreshVersion(newVersionName);
        }
    }

    /**
     * Animates only on a real change, so repeated show or hide calls do not replay the center_in
     * or center_out animation.
     */
    private void setUpdateViewVisible(boolean visible) {
        if (updateView != null) {
            if (visible) {
                if (updateView.getVisibility() != View.VISIBLE) {
                    updateView.clearAnimation();
                    updateView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.center_in));
                    updateView.setVisibility(View.VISIBLE);
                }
            } else {
                if (updateView.getVisibility() == View.VISIBLE) {
                    updateView.clearAnimation();
                    updateView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.center_out));
                    updateView.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    protected int getMenuResId() {
        // The profile menu is used only on tab 2 with a logged-in user; every other case,
        // including a logged-out user on tab 2, gets the main menu.
        int result = R.menu.menu_main;
        switch (currentTab) {
            case 2:
                if (UserManager.getInstance().isLogin()) {
                    result = R.menu.menu_me;
                }
                break;
        }
        return result;
    }

    /**
     * Does nothing if position is already current. Channel and topic fragments are created once
     * and kept, so leaving them only hides them, while the user center fragment is rebuilt on each
     * visit and removed when left. The previous fragment is found by the tag main_page_ plus the
     * old index, so previousTab and currentTab must be updated before these tags are built; each
     * newly added fragment gets the same kind of tag.
     */
    private void switchTab(int position) {
        Logger.d(TAG, "tang-----切换Tab " + previousTab + "  " + currentTab);
        String title = getString(R.string.app_name);
        if (currentTab != position) {
            if (position == 0) {
                if (channelFragment == null) {
                    channelFragment = new ChannelTabsFragment();
                    channelFragment.setKeepable(true);
                }
                currentFragment = channelFragment;
            } else if (position == 1) {
                if (topicFragment == null) {
                    topicFragment = new TopicListFragment();
                    topicFragment.setKeepable(true);
                }
                currentFragment = topicFragment;
                title = getString(R.string.title_topic);

            }  else if (position == 2) {
                currentFragment = new UserCenterFragment();
                currentFragment.setKeepable(false);
                title = getString(R.string.title_me);
            }

            previousTab = currentTab;
            currentTab = position;

            setTitle(title);

            // The app bar is flat on tabs 0 and 2 and raised by 3 dp on the topic tab.
            float elevation = position == 0 || position == 2 ? 0 : DisplayUtils.dip2px(3f);
            ViewCompat.setElevation(appBarLayout, elevation);

            FragmentManager fragmentManager = getSupportFragmentManager();
            ScrollableFragment previousFragment = (ScrollableFragment) fragmentManager.findFragmentByTag("main_page_" + previousTab);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (previousFragment != null) {
                if (previousFragment.isKeepable()) {
                    transaction.hide(previousFragment);
                } else {
                    transaction.remove(previousFragment);
                }
                previousFragment.onHidden();
            }
            if (currentFragment != null) {
                if (currentFragment.isAdded()) {
                    transaction.show(currentFragment);
                } else {
                    transaction.add(R.id.main_fragment_container, currentFragment, "main_page_" + currentTab);
                }
                currentFragment.onShown();
            }
            // commitAllowingStateLoss avoids the IllegalStateException that commit would throw if
            // the switch happens after the activity state has been saved.
            transaction.commitAllowingStateLoss();

            setTabActive(channelTab, position == 0);
            setTabActive(topicTab, position == 1);
            setTabActive(meTab, position == 2);
            // Rebuilds the options menu, whose resource depends on the current tab.
            invalidateOptionsMenu();
        }
    }


    /**
     * Tapping the active tab scrolls its content to the top instead of switching.
     */
    private void onTabClicked(int position) {
        if (currentTab == position) {
            if (currentFragment != null) {
                currentFragment.scrollToTop();
            }
        } else {
            switchTab(position);
        }
    }

    /**
     * Each connectivity change resets the network status kept by ApiConfig, and debug builds also
     * show a toast. The receiver is stored so onDestroy can unregister it.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    if (Logger.isDebug()) {
                        ToastHelper.getInstance().showInfo("网络变化");
                    }
                    ApiConfig.resetNetStatus();
                }
            }
        };
        this.registerReceiver(networkReceiver, filter);
    }

    protected void initTabs() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        channelTab = (TextView) findViewById(R.id.main_tab_channel);
        topicTab = (TextView) findViewById(R.id.main_tab_topic);
        meTab = (TextView) findViewById(R.id.main_tab_me);

        channelTab.setOnClickListener(this);
        topicTab.setOnClickListener(this);
        meTab.setOnClickListener(this);

        // Opens the channel tab as the initial page.
        switchTab(0);
    }

    private void showPrincipleDialogIfNeeded() {
        // The flag is saved before the dialog is posted, so a later call finds it set and skips
        // the dialog, even if the delayed dialog never appears.
        if (!SecondaryConfig.getInstance().readBoolean("show_app_principle_main_154")) {
            SecondaryConfig.getInstance().save("show_app_principle_main_154", true);

            appBarLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = AppUtils.buildPrincipleDialog(MainActivity.this);
                    if (dialog != null) {
                        showDialog(dialog);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Refreshes the logged-in user at most every 12 hours outside debug builds. For example, a
     * call 5 hours after the last saved refresh gives 18000 seconds, which is below 43200, so it
     * returns early. The timestamp is saved only when onLogin accepts the returned user, so a
     * failed or rejected refresh is tried again on the next call.
     */
    private void refreshUserInfo() {
        if (UserManager.getInstance().isLogin()) {
            long lastUpdateTimeMills = SignInConfig.getInstance().readLong("update_user_info_time_v154");
            long diffTimeSeconds = (System.currentTimeMillis() - lastUpdateTimeMills) / 1000l;
            if (!Logger.isDebug() && diffTimeSeconds < (long) 12 * 60 * 60) {
                return;
            }

            ApiCallback<DataResponse<User>> callback = new ApiCallback<DataResponse<User>>() {
                @Override
                public void onExecuteRequest(DataResponse<User> response) {
                    super.onExecuteRequest(response);
                    User user = response.getData();
                    if (user != null) {
                        boolean res = UserManager.getInstance().onLogin(user);
                        Logger.d(TAG, "tang------Update用户信息 " + res);
                        if (res) {
                            Broadcasts.sendAccountChanged();
                            SignInConfig.getInstance().save("update_user_info_time_v154",
                                    System.currentTimeMillis());
                        }
                    }
                }
            };

            executeRequest(new UserApi().getUserInfo(UserManager.getInstance().getLoginUserID(), true, callback));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are not restored: initTabs adds fresh ones under the same tags.
        super.onCreate(null);

        // Optional UpdateInfo passed by whoever started this activity; updateInfo stays null when
        // the extra is absent.
        Intent data = getIntent();
        if (data != null) {
            updateInfo = data.getParcelableExtra(CHECK_UPDATE_INFO);
        }

        initTabs();

        // Logging out or changing account can switch tab 2 between the profile menu and the main
        // menu, so the menu is rebuilt.
        registerBroadcastListener(new ActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String actionName = intent.getAction();
                if (TextUtils.equals(Broadcasts.ACTION_ACCOUNT_LOGOUT, actionName) ||
                        TextUtils.equals(Broadcasts.ACTION_ACCOUNT_CHANGED, actionName)) {
                    invalidateOptionsMenu();
                }
            }
        }, Broadcasts.ACTION_ACCOUNT_LOGOUT, Broadcasts.ACTION_ACCOUNT_CHANGED);

        registerNetworkReceiver();

        permissionChecker = new PermissionChecker(this);
        // Requests storage read and phone state permissions; onResume rechecks all of them on
        // every resume.
        permissionChecker.init(new PermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE, true),
                new PermissionRequest(Manifest.permission.READ_PHONE_STATE, true));

        refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the connectivity receiver and releases the update manager, dropping the
        // reference to it.
        if (networkReceiver != null) {
            this.unregisterReceiver(networkReceiver);
        }
        if (updateManager != null) {
            updateManager.onDestroy();
            updateManager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.act_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;

            case R.id.act_me_edit:
                // Editing the profile needs a logged-in user; otherwise the click is consumed
                // without calling the superclass.
                if (!UserManager.getInstance().isLogin()) {

                    return true;
                }
                EditUserProfileActivity.start(this, UserManager.getInstance().getLoginUser());
                break;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        // The principle dialog appears only when handleUpdateInfo reports no newer version, so the
        // two dialogs are not both offered on the first resume.
        if (!handleUpdateInfo(updateInfo, false)) {
            showPrincipleDialogIfNeeded();
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 800 ms leave through the default handling. For example, a press at 0
        // ms shows the hint and returns to tab 0, and a second press at 500 ms exits. A second
        // press at 1000 ms instead shows the hint again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 800) {
            ToastHelper.getInstance().showInfo(R.string.double_back_quit);
            lastBackPressTime = System.currentTimeMillis();

            if (currentTab != 0) {
                switchTab(0);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_channel:
                onTabClicked(0);
                break;
            case R.id.main_tab_topic:
                onTabClicked(1);
                break;
            case R.id.main_tab_me:
                onTabClicked(2);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the checker returns a dialog for a mandatory permission, declining that dialog
        // finishes the activity; for other permissions the dialog is shown without that callback.
        if (permissionChecker != null) {
            PermissionResult result = permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (result != null) {
                if (result.getDialog() != null) {
                    PermissionRequest request = result.getPermission();
                    if (request != null && request.isMust()) {
                        result.setOnDialogCallback(new PermissionResult.DialogCallback() {
                            @Override
                            public void onPositive(Dialog dialog) {
                            }

                            @Override
                            public void onNegative(Dialog dialog) {
                                finish();
                            }
                        });
                    }
                    showDialog(result.getDialog());
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (permissionChecker != null) {
            permissionChecker.checkAllPermissions();
        }
    }

    /**
     * Forwards UpdateManager events to the activity as numeric states. It holds the activity only
     * through a WeakReference, which does not stop the activity from being collected, and each
     * callback does nothing once the reference is cleared.
     */
    private static class ActivityUpdateListener implements UpdateManager.UpdateListener {

        private WeakReference<MainActivity> activityRef;
        /**
         * Number of whole 10000-byte blocks reached at the previous progress callback.
         */
        int lastReportedStep = 0;

        long fileSize = 0;

        public ActivityUpdateListener(MainActivity activity, long fileSize) {
            this.activityRef = new WeakReference<>(activity);
            this.fileSize = fileSize;
        }

        @Override
        public void onHasNewVersion(UpdateInfo updateInfo) {

        }

        @Override
        public void onCheckStart() {

        }

        @Override
        public void onCheckFinished(UpdateInfo updateInfo) {

        }

        @Override
        public void onDownloadStart(UpdateInfo updateInfo, File target) {
            // State 0 makes the activity show the download view.
            if (activityRef.get() != null) {
                activityRef.get().onUpdateStateChanged(updateInfo, null, 0);
            }
        }

        @Override
        public void onDownloading(UpdateInfo updateInfo, File target, long downloadedLength) {
            // Report progress only per 10000 bytes step or when the download is complete
            if (downloadedLength == fileSize || (downloadedLength / 10000) > lastReportedStep) {
                // For a 25000-byte file, 4096 bytes stays in block 0 and is not reported, while
                // 12288 reaches block 1 and is. 16384 is still block 1 and is not reported, 20480
                // reaches block 2 and is, and 25000 is reported because it equals the file size.
                lastReportedStep = (int) (downloadedLength / 10000);
                Logger.d(TAG, "下载中.... " + lastReportedStep + "/" + fileSize);
                if (activityRef.get() != null) {
                    activityRef.get().onDownloadProgress(updateInfo, target, downloadedLength);
                }
            } else {
                lastReportedStep = (int) (downloadedLength / 10000);
            }

        }

        @Override
        public void onDownloadSuccess(UpdateInfo updateInfo, File file) {
            if (activityRef.get() != null) {
                activityRef.get().onUpdateStateChanged(updateInfo, file, 1);
            }
        }

        @Override
        public void onDownloadCancel(UpdateInfo updateInfo) {
            if (activityRef.get() != null) {
                activityRef.get().onUpdateStateChanged(updateInfo, null, -2);
            }
        }

        @Override
        public void onDownloadFailed(UpdateInfo updateInfo) {
            if (activityRef.get() != null) {
                activityRef.get().onUpdateStateChanged(updateInfo, null, -1);
            }
        }
    }
}
