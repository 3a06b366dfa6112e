/*
 * Sets a new password for a phone account whose number and SMS code were verified beforehand and
 * passed in as arguments. parseArguments stores both values and initViews shows the number. The
 * confirm button runs validateInput and then submitNewPassword, which sends phone, code and the
 * trimmed password through AccountApi. On success the login screen opens with the phone number as
 * login id and this activity closes; on error only the button's progress stops.
 */
package com.gartedor.free2017.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.api.account.AccountApi;
import com.gartedor.free2017.network.api.response.SingleResponse;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.view.ProgressButton;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

/**
 * 重置密码
 */

public class ResetPwdFragment extends BaseFragment implements View.OnClickListener {

    public static final String EXTRA_SMS_PHONE = "extra_sms_phone";
    public static final String EXTRA_SMS_CODE = "extra_sms_code";

    private EditText phoneEdit;
    private EditText pwdEdit;
    private ProgressButton confirmButton;
    private String smsCode;
    private String phone;

    public ResetPwdFragment() {
    }

    @Override
    public int getLayout() {
        return R.layout.frag_reset_pwd;
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.reset_pwd_et_phone_number);
        pwdEdit = (EditText) findViewById(R.id.reset_pwd_et_1);
        confirmButton = (ProgressButton) findViewById(R.id.reset_pwd_btn_confirm);
        confirmButton.setOnClickListener(this);

        // A successful parseArguments sets both values, so this just prefills the phone field; the
        // request later uses the stored phone value, not the text in this field.
        if (smsCode != null && !TextUtils.isEmpty(phone))
            phoneEdit.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_pwd_btn_confirm:
                if (validateInput())
                    submitNewPassword();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean parseArguments() {
        boolean initSuccess;
        Bundle args = getArguments();
        // smsCode is read before phone, so an empty code means phone is never read. Failure closes
        // the activity without any message and returns false.
        if (args == null || TextUtils.isEmpty(smsCode = args.getString(EXTRA_SMS_CODE)) ||
                TextUtils.isEmpty(phone = args.getString(EXTRA_SMS_PHONE))) {
            initSuccess = false;
            getActivity().finish();
        } else
            initSuccess = true;
        return initSuccess;
    }

    /**
     * 校验输入
     *
     * @return 是否合法
     */
    private boolean validateInput() {
        boolean validate = false;
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastHelper.getInstance().showInfo(R.string.error_empty_new_pwd);
            pwdEdit.requestFocus();
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastHelper.getInstance().showInfo(R.string.error_invalidate_pwd_length);
            pwdEdit.requestFocus();
        } else
            validate = true;
        return validate;
    }

    /**
     * 提交新密码进行重置
     */
    private void submitNewPassword() {
        // Progress starts here rather than in onClick, so it only runs once validation has passed.
        confirmButton.startProgress();
        String pwd = pwdEdit.getText().toString().trim();
        ApiCallback<SingleResponse> callback = new ApiCallback<SingleResponse>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                confirmButton.stopProgress();
            }

            @Override
            public void onFinish(SingleResponse data) {
                super.onFinish(data);
                confirmButton.stopProgress();
                ToastHelper.getInstance().showInfo(R.string.set_pwd_success);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing LoginActivity in
                // the task instead of stacking a new one on top; the "extra_login_id" extra
                // carries the phone number.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_login_id", phone);
                startActivity(intent);
                getActivity().finish();
            }
        };

        AccountApi accountApi = new AccountApi();
        sendRequest(accountApi.setPwdByPhone(phone, smsCode, pwd, callback));
    }
}
