/*
 * Builds the user-center screen: profile header, score and daily sign-in, play setting, update
 * check, about, feedback and, in debug builds, an API host switch. refreshLoginState shows or
 * hides the account-only rows and sets their click handlers. It runs from initViews and again when
 * either the logout or the account-changed broadcast registered in onCreate arrives. Every
 * clickable row goes through the single onClick switch, which branches on the view id. Sign-in
 * state is stored per user in SignInConfig: doQiandao writes the time after a successful request,
 * and updateQiandaoState reads it to decide whether the button is enabled.
 */
package com.gartedor.free2017.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.app.config.ApiConfig;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.broadcast.ActionReceiver;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.config.SignInConfig;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.data.model.WebObject;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.user.UserApi;
import com.gartedor.free2017.ui.base.fragment.ScrollableFragment;
import com.gartedor.free2017.ui.common.ImagePreviewActivity;
import com.gartedor.free2017.ui.duanzi.UserDuanziListActivity;
import com.gartedor.free2017.ui.feedback.FeedbackActivity;
import com.gartedor.free2017.ui.setting.AboutActivity;
import com.gartedor.free2017.ui.shoucang.ShoucangActivity;
import com.gartedor.free2017.ui.user.LoginActivity;
import com.gartedor.free2017.ui.view.image.AvatarImageView;
import com.gartedor.free2017.ui.webview.WebViewActivity;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;
import com.gartedor.tools.update.UpdateInfo;
import com.gartedor.tools.update.UpdateManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class UserCenterFragment extends ScrollableFragment implements View.OnClickListener {
    
    private AvatarImageView avatar;
    private TextView nameView;
    /**
     * Kept so that an update tap during a download is refused and so that onDestroy can release
     * it; null until the first check.
     */
    private UpdateManager updater;

    private View checkUpdateView;
    private TextView versionView;
    private TextView debugHostView;

    @Override
    public int getLayout() {
        return R.layout.frag_main_me;
    }

    @Override
    public void initViews() {
        avatar = (AvatarImageView)findViewById(R.id.user_center_avatar);
        nameView = (TextView) findViewById(R.id.user_center_name);

        checkUpdateView = findViewById(R.id.user_center_check_update);
        checkUpdateView.setOnClickListener(this);

        // These fields are declared in the sign-in section below, and they must be bound before
        // refreshLoginState uses them.
        scoreLayout = findViewById(R.id.user_center_score);
        scoreView = (TextView) findViewById(R.id.user_center_tv_score);
        qiandaoButton = (TextView) findViewById(R.id.user_center_btn_qiandao);

        findViewById(R.id.user_center_about).setOnClickListener(this);
        // 版本信息
        versionView = (TextView) findViewById(R.id.user_center_check_update_version);
        // The version label is set once, from the installed app's version name.
        versionView.setText(AppUtils.getVersionName(getContext()));

        debugHostView = (TextView) findViewById(R.id.user_center_debug_set_host);

        // 其它选项
        findViewById(R.id.user_center_feedback).setOnClickListener(this);
        findViewById(R.id.user_center_play_setting).setOnClickListener(this);

        playSettingView = (TextView) findViewById(R.id.tv_user_center_play_setting);

        // Runs only after every field it uses has been found; playSettingView must be set before
        // updatePlaySettingText.
        refreshLoginState();
        updatePlaySettingText();

        // The host switch row is shown and clickable only in debug builds, and it starts with the
        // host parsed from the current API URL.
        if(Logger.isDebug()) {
            debugHostView.setVisibility(View.VISIBLE);
            String host = getApiHostName();
            debugHostView.setText("当前Host "+host);
            debugHostView.setOnClickListener(this);
        }
    }

    private void showLogoutDialog() {
        MaterialDialog dialog = UiUtils.buildSimpleAlertDialog(getContext(), R.string.title_logout, R.string.dialog_msg_logout, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                UserManager.getInstance().logout();
            }
        });
        showActivityDialog(dialog);
    }

    private void refreshLoginState() {
        // When logged in, shows the header background, score, my-posts, favourites and logout rows
        // and binds their clicks; when logged out, hides them and shows only the login row.
        if(UserManager.getInstance().isLogin()) {
            User user = UserManager.getInstance().getLoginUser();
            findViewById(R.id.user_center_head_bg).setVisibility(View.VISIBLE);
            avatar.setOnClickListener(this);
            scoreLayout.setVisibility(View.VISIBLE);
            scoreLayout.setOnClickListener(this);
            scoreView.setText(""+user.getScore());
            qiandaoButton.setOnClickListener(this);
            // Decides whether today's sign-in is still available for this user.
            updateQiandaoState();

            View myDuanziView = findViewById(R.id.user_center_mine_duanzi);
            myDuanziView.setVisibility(View.VISIBLE);
            myDuanziView.setOnClickListener(this);

            View shoucangView = findViewById(R.id.user_center_shoucang);
            shoucangView.setVisibility(View.VISIBLE);
            shoucangView.setOnClickListener(this);

            View logoutView = findViewById(R.id.user_center_logout);
            logoutView.setVisibility(View.VISIBLE);
            logoutView.setOnClickListener(this);

            avatar.showAvatar(user.getAvatar());
            nameView.setText(user.getName());

            findViewById(R.id.user_center_notlogin).setVisibility(View.GONE);
        } else {
            scoreLayout.setVisibility(View.GONE);
            // With the listener cleared, doQiandao cannot be reached while logged out.
            qiandaoButton.setOnClickListener(null);
            findViewById(R.id.user_center_mine_duanzi).setVisibility(View.GONE);
            findViewById(R.id.user_center_head_bg).setVisibility(View.GONE);
            findViewById(R.id.user_center_logout).setVisibility(View.GONE);
            findViewById(R.id.user_center_shoucang).setVisibility(View.GONE);

            View notLoginView = findViewById(R.id.user_center_notlogin);
            notLoginView.setVisibility(View.VISIBLE);
            notLoginView.setOnClickListener(this);
        }
    }


    /* ---------------------------------------------------------------------------------------------
     * 签到
     *
    -----------------------------------------------------------------------------------------------*/

    private TextView qiandaoButton;
    private TextView scoreView;
    private View scoreLayout;

    /**
     * 检查当前签到状态
     */
    private void updateQiandaoState() {
        User user = UserManager.getInstance().getLoginUser();
        if(user != null) {
            // The key includes the user id, so each account on the device has its own last sign-in
            // time.
            long lastQiandaoTime = SignInConfig.getInstance().readLong("last_qiandao_time" + user.getId());
            boolean hasQiandao = false;
            if (lastQiandaoTime >= 0) {
                // today is midnight of the current day. The user counts as signed in when the
                // stored time falls between that midnight and the present moment. For example, a
                // sign-in at 08:00 checked at 10:00 the same day disables the button, while one
                // from the evening before leaves it enabled.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.SECOND, 0);
                long today = calendar.getTimeInMillis();

                Calendar current = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE,59);
                calendar.set(Calendar.SECOND,59);
                long now = current.getTimeInMillis();

                hasQiandao = (today <= lastQiandaoTime && now >= lastQiandaoTime);
            }
            qiandaoButton.setEnabled(!hasQiandao);
            qiandaoButton.setText(hasQiandao?R.string.str_has_qiandao:R.string.str_qiandao);
            // The score text here has the 分 suffix, unlike the plain number set in
            // refreshLoginState.
            scoreView.setText(user.getScore() + "分");
        }
    }

    private TextView playSettingView;
    private void updatePlaySettingText() {
        // A value that matches neither constant leaves the text unchanged.
        int settingType = ApiConfig.getPlaySetting();
        if(settingType == ApiConfig.PLAY_ALWAYS) {
            playSettingView.setText(R.string.play_always);
        } else if(settingType == ApiConfig.PLAY_ONLY_WIFI) {
            playSettingView.setText(R.string.play_only_wifi);
        }
    }

    private void showPlaySettingDialog() {
        String[] items = new String[2];
        items[0] = getContext().getString(R.string.play_always);
        items[1] = getContext().getString(R.string.play_only_wifi);

        // Stays -1 when the stored setting matches neither option.
        int index = -1;
        int settingId = ApiConfig.getPlaySetting();
        if(settingId == ApiConfig.PLAY_ALWAYS) {
            index = 0;
        } else if(settingId == ApiConfig.PLAY_ONLY_WIFI) {
            index = 1;
        }

        MaterialDialog dialog = UiUtils.buildSingleChoiceListDialog(getContext(), R.string.option_play_setting, items, index, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // Item positions follow the items array: 0 means play always and 1 means Wi-Fi
                // only. The label is refreshed right after the setting is saved.
                if(which == 0) {
                    ApiConfig.playAlways();
                } else if(which == 1) {
                    ApiConfig.playOnlyWifi();
                }
                updatePlaySettingText();
                // Returning true accepts the selection in the MaterialDialog single-choice
                // callback.
                return true;
            }
        });
        showActivityDialog(dialog);
    }

    private String getApiHostName() {
        // Parses the configured API URL and keeps only its host part. A malformed URL gives an
        // empty string after its stack trace is printed.
        String urlStr = ApiConfig.getAPIHost();
        String name;
        try {
            URL url = new URL(urlStr);
            name = url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
            name = "";
        }
        return name;
    }

    private String[] hosts = {"192.168.0.108","203.0.113.10"};
    /**
     * Counts switch taps; the count is taken modulo the number of hosts so that repeated taps
     * cycle through them in order.
     */
    private int hostIndex = 0;

    private void switchDebugHost() {
        // With two hosts, taps 1, 2 and 3 pick indexes 0, 1 and 0; hostIndex keeps growing and
        // only the remainder is used.
        int index = hostIndex % hosts.length;
        hostIndex ++;
        String host = hosts[index];
        ApiConfig.changeHost(host);
        debugHostView.setText("当前IP："+host);
    }


    // --------------------------------------------------------------------------------------------
    // 检查更新
    //
    // --------------------------------------------------------------------------------------------
    private void checkUpdate() {
        AnalyticsLogger.logCheckUpdateByUser();

        // A new check is refused while an earlier updater is still downloading; otherwise a fresh
        // UpdateManager replaces any old one.
        if(updater != null && updater.isDownloading()) {
            ToastHelper.getInstance().showInfo("正在下载最新包，请稍等");
        } else {
            updater = new UpdateManager(getActivity(),false);
            updater.setUpdateListener(new UpdateManager.UpdateListener() {
                @Override
                public void onHasNewVersion(UpdateInfo info) {
                    // The update info is passed on only while this fragment is attached and not
                    // being removed, and only when the host activity is a MainActivity.
                    boolean bad = isDetached() || isRemoving();
                    if(!bad) {
                        FragmentActivity activity = getActivity();
                        if(activity != null && activity instanceof MainActivity) {
                            ((MainActivity)activity).handleUpdateInfo(info,true);
                        }
                    }
                }

                @Override
                public void onCheckFinished(UpdateInfo info) {
                    // Closes the progress dialog opened in onCheckStart; a null info means no
                    // newer version was found.
                    clearActivityDialog();
                    if( info == null) {
                        ToastHelper.getInstance().showInfo("已经是最新版本");
                    }
                }

                @Override
                public void onCheckStart() {
                    showActivityDialog(UiUtils.buildSimpleProgressDialog(getContext(), "正在检查更新", false));
                }

                // The download callbacks are empty; this screen reacts only to the check itself.
                @Override
                public void onDownloadStart(UpdateInfo info, File target) {

                }

                @Override
                public void onDownloadSuccess(UpdateInfo info, File file) {

                }

                @Override
                public void onDownloading(UpdateInfo info, File file, long sizeLoaded) {

                }

                @Override
                public void onDownloadFailed(UpdateInfo info) {

                }

                @Override
                public void onDownloadCancel(UpdateInfo info) {

                }
            });
            // The listener is set before checkUpdate, so onCheckStart can show the progress
            // dialog.
            updater.checkUpdate();

        }
    }

    private void doQiandao() {
        // Disabled before sending so repeated taps cannot queue more sign-in requests; it is
        // enabled again only on error.
        qiandaoButton.setEnabled(false);

        ApiCallback callback = new ApiCallback<DataResponse<Integer>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                qiandaoButton.setEnabled(true);
            }

            @Override
            public void onFinish(DataResponse<Integer> response) {
                super.onFinish(response);
                // The response holds the new total score, which is written into the logged-in user
                // and then handed back through UserManager.onLogin.
                int score = response.getData();
                User user = UserManager.getInstance().getLoginUser();
                user.setScore(score);
                UserManager.getInstance().onLogin(user);
                // Saving the time under the per-user key makes updateQiandaoState show the button
                // as used until the next midnight.
                SignInConfig.getInstance().save("last_qiandao_time" + user.getId(), System.currentTimeMillis());
                scoreView.setText(score+"分");
                qiandaoButton.setEnabled(false);
                qiandaoButton.setText(R.string.str_has_qiandao);
            }
        };

        UserApi api = new UserApi();
        sendRequest(api.qiandao(UserManager.getInstance().getLoginUserID(),callback));
        AnalyticsLogger.logQianDao();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.user_center_notlogin:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.user_center_mine_duanzi:
                startActivity(new Intent(getActivity(), UserDuanziListActivity.class));
                break;
            case R.id.user_center_logout:
                showLogoutDialog();
                break;
            // The avatar URL is wrapped as a one-image list and opened in the preview at index 0.
            case R.id.user_center_avatar:
                User user = UserManager.getInstance().getLoginUser();
                ArrayList<Image> images = new ArrayList<>();
                images.add(new Image(user.getAvatar()));
                ImagePreviewActivity.start(getActivity(),images,0,"头像预览",false);
                break;
            case R.id.user_center_check_update:
                checkUpdate();
                break;
            case R.id.user_center_about:
                // A configured about-page URL opens in the web view; an empty one falls back to
                // the built-in AboutActivity.
                String aboutPageUrl = AppConfig.getInstance().getAboutPageUrl();
                if(!TextUtils.isEmpty(aboutPageUrl)) {
                    WebViewActivity.start(getActivity(),new WebObject.Builder().title(getString(R.string.title_about)).url(aboutPageUrl).build(),false);
                } else {
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                }
                break;
            case R.id.user_center_btn_qiandao:
                doQiandao();
                break;
            case R.id.user_center_score:
                // With no score-page URL configured the tap does nothing; otherwise the URL is
                // passed through buildClientUrl before it is opened.
                String scorePageUrl = AppConfig.getInstance().getScorePageUrl();
                if(!TextUtils.isEmpty(scorePageUrl)) {
                    scorePageUrl = AppUtils.buildClientUrl(getActivity(), scorePageUrl);
                    WebViewActivity.start(getActivity(),new WebObject.Builder().url(scorePageUrl).title(getString(R.string.title_my_score)).build(),false);
                }
                break;
            case R.id.user_center_play_setting:
                showPlaySettingDialog();
                break;
            case R.id.user_center_shoucang:
                startActivity(new Intent(getActivity(), ShoucangActivity.class));
                break;
            case R.id.user_center_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.user_center_debug_set_host:
                switchDebugHost();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the logout and the account-change broadcasts rerun refreshLoginState, so the screen
        // follows the account without being recreated.
        addBroadcastReceiver(new ActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                switch (intent.getAction()) {
                    case Broadcasts.ACTION_ACCOUNT_LOGOUT:
                    case Broadcasts.ACTION_ACCOUNT_CHANGED:
                        refreshLoginState();
                        break;
                }
            }
        }, Broadcasts.ACTION_ACCOUNT_LOGOUT, Broadcasts.ACTION_ACCOUNT_CHANGED);
    }

    @Override
    public void onDestroy() {
        // The updater is cleaned up first, before the fragment's base teardown.
        if(updater != null) { updater.onDestroy(); }
        super.onDestroy();
    }

    @Override
    public void scrollToTop() {
        // Scrolls only when the root view is a NestedScrollView; any other root is left as it is.
        if(mContentView instanceof NestedScrollView) {
            NestedScrollView scrollView = (NestedScrollView) mContentView;
            scrollView.smoothScrollTo(0,0);
        }
    }
}
