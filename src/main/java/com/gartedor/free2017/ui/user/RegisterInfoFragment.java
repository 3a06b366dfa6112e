/*
 * Collects a nickname, password and gender to finish a phone registration whose phone number and
 * SMS code arrive as fragment arguments. parseArguments fills phone and smsCode and closes the
 * host activity when either is missing. A tap on the register button runs validateInput, starts
 * progress on the button, then register re-reads the same fields and sends them with phone and
 * smsCode through AccountApi. On success the user is stored through UserManager, an
 * account-changed broadcast is sent and the activity closes; on failure the button's progress
 * stops and a failed attempt is logged.
 */
package com.gartedor.free2017.ui.user;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.account.AccountApi;
import com.gartedor.free2017.network.api.account.LoginResponse;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.view.ProgressButton;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

/**
 * 注册用户信息
 */

public class RegisterInfoFragment extends BaseFragment implements View.OnClickListener {
    public static final String EXTRA_SMS_PHONE = "extra_sms_phone";
    public static final String EXTRA_SMS_CODE = "extra_sms_code";

    private EditText nicknameEdit;
    private EditText passwordEdit;
    private RadioGroup genderGroup;
    private ProgressButton registerButton;

    /**
     * Set on the first gender change, so the gender alert dialog appears at most once per fragment
     * instance no matter how often the selection changes later.
     */
    private boolean genderAlertShown = false;

    /**
     * Filled by parseArguments and read by register and by the analytics calls inside its
     * callback.
     */
    String phone;
    String smsCode;

    public RegisterInfoFragment() {
    }

    @Override
    public int getLayout() {
        return R.layout.frag_register_info;
    }

    @Override
    public void initViews() {
        nicknameEdit = (EditText) findViewById(R.id.signup_info_tv_nickname);
        passwordEdit = (EditText) findViewById(R.id.signup_info_tv_pwd);
        genderGroup = (RadioGroup) findViewById(R.id.signup_info_gender_radio_group);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!genderAlertShown) {
                    genderAlertShown = true;
                    Dialog dialog = UiUtils.buildSingleConfirmDialog(getActivity(), R.string.str_tip,
                            R.string.dialog_msg_gender_select_alert, null);
                    showActivityDialog(dialog);
                }
            }
        });

        registerButton = (ProgressButton) findViewById(R.id.sign_up_btn_register);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_btn_register:
                // Progress starts only after every check passes, so a rejected form leaves the
                // button idle; validateInput has already shown the reason.
                if (validateInput()) {
                    registerButton.startProgress();
                    register();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean parseArguments() {
        boolean initSuccess;
        Bundle args = getArguments();
        // The assignments sit inside the condition and short-circuit: phone is read first, and
        // smsCode is read only when phone is non-empty, so an empty phone leaves smsCode null. On
        // failure the method shows an error, finishes the activity and returns false.
        if (args == null || TextUtils.isEmpty(phone = args.getString(EXTRA_SMS_PHONE))
                || TextUtils.isEmpty(smsCode = args.getString(EXTRA_SMS_CODE))) {
            initSuccess = false;
            ToastHelper.getInstance().showError(R.string.error_invalid_params);
            getActivity().finish();
        } else
            initSuccess = true;
        return initSuccess;
    }

    /**
     * 校验输入
     *
     * @return 输入合法性
     */
    private boolean validateInput() {
        // Checks run in the order nickname, password, gender and stop at the first problem, which
        // gets a toast and focus; both text fields are trimmed first.
        boolean validate = false;
        String username = nicknameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastHelper.getInstance().showInfo(R.string.error_empty_signup_name);
            nicknameEdit.requestFocus();
        } else {
            String pwd = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                ToastHelper.getInstance().showInfo(R.string.error_empty_signup_password);
                passwordEdit.requestFocus();
            } else if (pwd.length() < 6 || pwd.length() > 16) {
                ToastHelper.getInstance().showInfo(R.string.error_invalidate_signup_password);
                passwordEdit.requestFocus();
            } else {
                int genderRadioId = genderGroup.getCheckedRadioButtonId();
                // One of the two known buttons must be checked; getCheckedRadioButtonId gives -1
                // when nothing is selected, which fails here.
                if (genderRadioId != R.id.signup_info_radio_female && genderRadioId != R.id.signup_info_radio_male) {
                    ToastHelper.getInstance().showInfo(R.string.error_empty_signup_gender);
                    genderGroup.requestFocus();
                } else {
                    validate = true;
                }
            }
        }
        return validate;
    }

    /**
     * 用户注册
     */
    private void register() {
        String username = nicknameEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();
        int genderRadioId = genderGroup.getCheckedRadioButtonId();
        // Any checked id other than the male button is sent as female; validateInput has already
        // limited it to the two buttons.
        boolean isMale = genderRadioId == R.id.signup_info_radio_male;

        ApiCallback<LoginResponse> callback = new ApiCallback<LoginResponse>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                stopRegisterProgress();

                AnalyticsLogger.logRegisterByPhoneSetInfoFailed(phone, smsCode);
            }

            @Override
            public void onFinish(LoginResponse data) {
                super.onFinish(data);
                User user = data.getUser();
                // onLogin reports whether the user was saved; a false result is routed into
                // onError(0, null), so the button stops and the failure is logged just as for a
                // server error.
                boolean isSaved = UserManager.getInstance().onLogin(user);
                Logger.d("RegisterInfoFragment", "dev------保存用户信息 " + isSaved);
                if (isSaved) {
                    // The user id is logged as "NULL" when the response carries no user.
                    AnalyticsLogger.logRegisterByPhoneSetInfoSuccess(phone, smsCode, user != null ? user.getId() : "NULL");
                    Broadcasts.sendAccountChanged();
                    getActivity().finish();
                } else {
                    onError(0, null);
                }
            }
        };

        AccountApi accountApi = new AccountApi();
        sendRequest(accountApi.registerByPhone(phone, smsCode, username, pwd, isMale, callback));
    }

    private void stopRegisterProgress() {
        registerButton.stopProgress();
    }
}
