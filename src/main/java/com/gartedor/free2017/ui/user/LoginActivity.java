/*
 * Drives the login screen: a password login that posts the trimmed id and password through
 * AccountApi, plus Weibo and QQ authorization flows whose tokens are then sent to the bind
 * endpoint. Both paths end the same way: the returned user goes to UserManager.onLogin, an
 * account-changed broadcast is sent, RESULT_OK is set and the activity finishes. Third-party
 * results come back through onActivityResult, which forwards each one to the Weibo SsoHandler, if
 * one exists, and to Tencent's static dispatcher with the shared qqAuthListener. Each auth step
 * opens a progress dialog first, and the cancel, error and completion branches close it with
 * clearDialog.
 */
package com.gartedor.free2017.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.broadcast.ActionReceiver;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.account.AccountApi;
import com.gartedor.free2017.network.api.account.LoginResponse;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.view.ProgressButton;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录页面，账号可以是用户名或者手机号
 */
public class LoginActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Intent extra that prefills the login id; parseInitData reads it on first launch and
     * onNewIntent reads it when the activity is reused.
     */
    public static final String EXTRA_LOGIN_ID = "extra_login_id";
    private String logTag = LoginActivity.class.getSimpleName();
    private ProgressButton loginButton;
    private EditText etUsername;
    private EditText etPassword;
    /**
     * Finishes this screen on any account-changed broadcast, including the one this activity sends
     * after its own successful login; the isDestroyed check skips instances already torn down.
     */
    private ActionReceiver accountActionReceiver = new ActionReceiver() {
        @Override
        public void handleAction(Intent intent) {
            if (isDestroyed()) return;

            switch (intent.getAction()) {
                case "com.free2017.broadcast.account.changed":
                    finish();
                    break;
            }
        }
    };

    /**
     * Created on the first Weibo login and reused afterwards; onActivityResult only forwards to it
     * once it is non-null.
     */
    SsoHandler mSsoHandler = null;
    /**
     * Kept as one instance because the same object is passed both to tencent.login and to
     * Tencent.onActivityResultData.
     */
    private QqAuthListener qqAuthListener = new QqAuthListener();
    private String presetLoginId;

    /**
     * 显示登录提示框
     *
     * @param message 提示信息
     */
    private void showAlert(String message) {
        showDialog(UiUtils.buildSimpleAlertDialog(this, getString(R.string.str_tip), message, null));
    }

    /**
     * Sends a third-party id and token to the server; as called below, uniqueId is the Weibo uid
     * or QQ openid and accountSource is "3" for Weibo and "5" for QQ. When the server reports a
     * new user, SetPwdForBindActivity is opened before this screen finishes.
     */
    private void bindAccount(String accountSource, String uniqueId, String token) {
        ApiCallback<LoginResponse> callback = new ApiCallback<LoginResponse>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);

                Logger.e(logTag, "login failed:" + errorMessage);
                clearDialog();
                ToastHelper.getInstance().showError(R.string.login_failed);
            }

            @Override
            public void onFinish(LoginResponse result) {
                super.onFinish(result);

                User user = result.getUser();
                // The boolean from onLogin decides the outcome; false is routed to onError with
                // code 0, so the dialog is cleared and the failure toast shown.
                boolean isSaved = UserManager.getInstance().onLogin(user);

                Logger.d(logTag, "dbg------保存用户信息 " + isSaved);

                if (isSaved) {
                    Broadcasts.sendAccountChanged();
                    clearDialog();
                    // Started before finish() so the password screen opens on top as this one
                    // closes.
                    if (result.isNewUser()) {
                        SetPwdForBindActivity.start(thisActivity(), user);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();

                } else {
                    onError(0, null);
                }
            }
        };
        AccountApi api = new AccountApi();
        executeRequest(api.bindAccount(accountSource, uniqueId, token, callback));
    }

    /**
     * Indeterminate (progress(true, 0)) and cancelable; the auth callbacks dismiss it through
     * clearDialog.
     */
    private void showProgressDialog(int resId) {
        MaterialDialog dialog = new MaterialDialog.Builder(thisActivity())
                .content(getString(resId))
                .progress(true, 0).cancelable(true)
                .build();
        showDialog(dialog);
    }

    private void initViews() {

        loginButton = (ProgressButton) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        etUsername = (EditText) findViewById(R.id.login_et_username);
        etPassword = (EditText) findViewById(R.id.login_et_password);

        findViewById(R.id.login_tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.register_by_phone).setOnClickListener(this);

        // A prefilled id moves focus straight to the password field.
        if (!TextUtils.isEmpty(presetLoginId)) {
            etUsername.setText(presetLoginId);
            etPassword.requestFocus();
        }

        // 更新微博与QQ视图
        if (AppConfig.getInstance().enableWeiboLogin()) {
            View vw = findViewById(R.id.login_btn_weibo);
            vw.setVisibility(View.VISIBLE);
            vw.setOnClickListener(this);
        }

        if (AppConfig.getInstance().enableQQLogin()) {
            View vw = findViewById(R.id.login_btn_qq);
            vw.setVisibility(View.VISIBLE);
            vw.setOnClickListener(this);
        }
    }

    /**
     * Checks the trimmed id first and then the password, focusing the first empty field; returns
     * true only when both are non-empty, so whitespace-only input counts as empty.
     */
    private boolean validateInput() {
        boolean pass = false;
        String loginId = etUsername.getText().toString().trim();
        if (TextUtils.isEmpty(loginId)) {
            ToastHelper.getInstance().showInfo(R.string.error_empty_login_id);
            etUsername.requestFocus();

        } else {
            String pwd = etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                ToastHelper.getInstance().showInfo(R.string.error_empty_password);
                etPassword.requestFocus();

            } else {
                pass = true;
            }
        }
        return pass;
    }

    private void doLogin() {
        if (!validateInput())
            return;

        // Re-read and trimmed exactly as validateInput did, so the sent password has leading and
        // trailing spaces removed.
        final String loginId = etUsername.getText().toString().trim();
        final String pwd = etPassword.getText().toString().trim();

        loginButton.startProgress();
        ApiCallback<LoginResponse> callback = new ApiCallback<LoginResponse>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                // Stopping the spinner re-enables the form for another attempt.
                loginButton.stopProgress();

                AnalyticsLogger.logLoginByAuthFailed(1, loginId);
            }

            @Override
            public void onFinish(LoginResponse result) {
                super.onFinish(result);

                User user = result.getUser();
                boolean isSaved = UserManager.getInstance().onLogin(user);

                Logger.d(logTag, "dbg------保存用户信息 " + isSaved);

                if (isSaved) {
                    Broadcasts.sendAccountChanged();
                    setResult(Activity.RESULT_OK);
                    finish();

                    // Logged after finish() is requested; a null user logs an empty id.
                    AnalyticsLogger.logLoginByAuthSuccess(1, user != null ? user.getId() : "");
                } else {
                    onError(0, null);
                }
            }

            @Override
            public boolean onToastMsg(String msg) {
                try {
                    JSONObject json = new JSONObject(msg);
                    int error_code = json.optInt("code");
                    String error_msg = json.getString("msg");
                    if (error_code == 40004 && !TextUtils.isEmpty(error_msg)) {
                        showAlert(error_msg);
                        return true;
                    }

                    AnalyticsLogger.logLoginByAuthFailed(1, loginId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.onToastMsg(msg);
            }
        };
        AccountApi api = new AccountApi();
        executeRequest(api.login(loginId, pwd, callback));

        // Logged as soon as the request is queued, not when it completes.
        AnalyticsLogger.logLoginByStart(1);
    }

    private void loginWithWeibo() {

        AnalyticsLogger.logLoginByStart(3);

        showProgressDialog(R.string.start_auth);

        AuthInfo authInfo = new AuthInfo(this, AppConfig.getInstance().getWeiboAppID(),
                AppConfig.getInstance().getWeiboRedirectURL(), "");
        // The handler built on the first call keeps its original AuthInfo; later calls only run
        // authorize again.
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(this, authInfo);
        }
        mSsoHandler.authorize(new WeiboAuthCallback());
    }

    /**
     * QQ登录与绑定
     */
    private void loginWithQq() {

        AnalyticsLogger.logLoginByStart(2);

        // If createInstance returns null, the flow stops before any dialog is shown.
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        if (tencent == null) {
            ToastHelper.getInstance().showError("使用QQ登录失败，请稍后重试");
            return;
        }

        showProgressDialog(R.string.start_auth);

        // Requests the get_user_info scope; the result reaches qqAuthListener, including through
        // onActivityResult.
        tencent.login(this, "get_user_info", qqAuthListener);
    }

    /**
     * Opens the screen for a result, so the fragment sees RESULT_OK after a successful login; no
     * login id extra is set here.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent it = new Intent(fragment.getActivity(), LoginActivity.class);
        fragment.startActivityForResult(it, requestCode);
    }

    @Override
    public int getLayout() {
        return R.layout.act_login;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(logTag, "----oautho resultCode " + resultCode);

        // Every result is passed to both SDKs without checking the request code.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);

        // Any cancelled result, from whichever activity, closes the progress dialog.
        if (resultCode == RESULT_CANCELED) {
            clearDialog();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_btn_weibo: {
                loginWithWeibo();
                break;
            }
            case R.id.login_btn_qq: {
                loginWithQq();
                break;
            }
            case R.id.login_button:
                doLogin();
                break;
            case R.id.register_by_phone: {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            }
            // Only an id that AppUtils.isPhoneNumber accepts is passed on as extra_phone_no; any
            // other id opens the screen with nothing prefilled.
            case R.id.login_tv_forgot_password: {

                String loginId = etUsername.getText().toString().trim();
                boolean isPhone = AppUtils.isPhoneNumber(loginId);
                Intent intent = new Intent(this, FindPasswordActivity.class);
                if (isPhone) {
                    intent.putExtra("extra_phone_no", loginId);
                }
                startActivity(intent);
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A logged-in user skips the screen entirely; returning here means no views or receiver
        // are set up.
        if (UserManager.getInstance().isLogin()) {
            finish();
            return;
        }

        setTitle(R.string.str_login);

        initViews();

        registerBroadcastListener(accountActionReceiver, "com.free2017.broadcast.account.changed");

        AnalyticsLogger.logGotoLoginPage();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike initViews, a missing or empty extra leaves the current text alone and does not
        // move focus.
        if (intent != null) {
            String loginId = intent.getStringExtra(EXTRA_LOGIN_ID);
            if (!TextUtils.isEmpty(loginId)) {
                etUsername.setText(loginId);
            }
        }
    }

    @Override
    public boolean parseInitData() {
        // Always returns true; a missing extra just leaves presetLoginId null.
        if (getIntent() != null) {
            presetLoginId = getIntent().getStringExtra(EXTRA_LOGIN_ID);
        }
        return true;
    }

    private class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onCancel() {
            clearDialog();

            ToastHelper.getInstance().showInfo(R.string.cancel_weibo_login);

            AnalyticsLogger.logLoginByAuthCancel(3, null);
        }

        @Override
        public void onComplete(Bundle values) {
            Logger.d(logTag, "dbg------微博绑定回调");

            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // For an invalid session, the bundle's "code" value is logged, defaulting to an empty
            // string.
            if (accessToken.isSessionValid()) {

                showProgressDialog(R.string.start_login);

                bindAccount("3", accessToken.getUid(), accessToken.getToken());

                // Success is logged once the bind request is queued, before the server answers.
                AnalyticsLogger.logLoginByAuthSuccess(3, accessToken.getUid());

            } else {
                String code = values.getString("code", "");
                Logger.e(logTag, "dbg-----微博登录失败 " + code);
                clearDialog();
                ToastHelper.getInstance().showInfo(R.string.login_failed);

                AnalyticsLogger.logLoginByAuthFailed(3, accessToken.getUid());
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
            clearDialog();

            ToastHelper.getInstance().showInfo(R.string.login_failed);
            e.printStackTrace();

            AnalyticsLogger.logLoginByAuthFailed(3, null);
        }
    }

    private class QqAuthListener implements IUiListener {

        @Override
        public void onCancel() {
            Logger.d(logTag, "dbg----QQUIListener onCancel");
            clearDialog();

            AnalyticsLogger.logLoginByAuthCancel(2, null);
        }

        @Override
        public void onComplete(Object object) {
            Logger.d(logTag, "dbg----QQUIListener onComplete");
            // A null or non-JSON result is only logged.
            if (object != null
                    && object instanceof JSONObject) {

                Logger.d(logTag, "登录结果");

                final JSONObject jsonObject = (JSONObject) object;

                // Results without an openid key are ignored.
                if (jsonObject.has("openid")) {

                    try {
                        String openId = jsonObject.getString("openid");
                        String accessToken = jsonObject.getString("access_token");

                        // Empty values are turned into an exception so they share the catch path,
                        // which passes a UiError with code 0 to onError to close the dialog and
                        // log the failure.
                        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                            throw new Exception("openid或者 access_token为空");
                        }

                        showProgressDialog(R.string.start_login);

                        bindAccount("5", openId, accessToken);

                        AnalyticsLogger.logLoginByAuthSuccess(2, openId);

                    } catch (Exception e) {
                        e.printStackTrace();
                        UiError error = new UiError(0, e.getMessage(), "");
                        onError(error);
                    }

                } else {
                    Logger.d(logTag, "dbg----非QQ平台登录，忽略");
                    return;
                }

            } else {
                Logger.e(logTag, "qq login errror");
            }
        }

        @Override
        public void onError(UiError uiError) {
            Logger.d(logTag, "dbg----QQUIListener onError " + uiError.errorCode + ":" + uiError.errorMessage + "\n" + uiError.errorDetail);
            clearDialog();

            AnalyticsLogger.logLoginByAuthFailed(2, null);
        }

    }

}
