/*
 * Verifies a phone number with an SMS code and hands the pair to the host activity through
 * VerifyPhoneListener. The get-code button checks the number, locks the phone field, starts a
 * 30-second countdown driven by VerifyPhoneHandler messages and asks AccountApi for a code of the
 * kind chosen by verifyType; the SmsCode in the response is kept in smsCode. The next button
 * checks both fields and compares the entry with smsCode locally, and after a delay the handler
 * calls either notifyVerifySuccess or onVerifyCodeError. The countdown, the request callback and
 * isWaitingVerifyCode all share sendingCode.
 */
package com.gartedor.free2017.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.network.api.account.AccountApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.app.thread.WeakHandler;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.view.ProgressButton;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.NetworkUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验手机号码
 */

public class VerifyPhoneFragment extends BaseFragment implements View.OnClickListener {

    public static final String EXTRA_PHONE_NO = "extra_phone_no";
    public static final String EXTRA_VERIFY_TYPE = "extra_verify_type";

    /**
     * Values for EXTRA_VERIFY_TYPE: REGISTER uses the registration code request and logs register
     * analytics, and CHECK_USER, the default, uses the check-user request.
     */
    public static final int VERIFY_TYPE_REGISTER = 1;
    public static final int VERIFY_TYPE_CHECK_USER = 2;

    private static final String TAG = VerifyPhoneFragment.class.getSimpleName();

    private String presetPhone;
    private int verifyType = VERIFY_TYPE_CHECK_USER;
    /**
     * Set in onAttach when the host context implements the interface; otherwise it stays null and
     * a successful verification is not forwarded.
     */
    private VerifyPhoneListener listener;

    public interface VerifyPhoneListener {
        void onVerifySuccess(String phone, String verifyCode);
    }

    /**
     * Holds the fragment through WeakHandler and routes each message kind to a single fragment
     * method.
     */
    private static class VerifyPhoneHandler extends WeakHandler<VerifyPhoneFragment> {

        private static final int MSG_WHAT_SEND_CODE = 1;
        private static final int MSG_WHAT_VERIFY_CODE = 2;
        private static final int MSG_WHAT_VERIFY_ERROR = 3;

        public VerifyPhoneHandler(VerifyPhoneFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored when getRef() gives null or the fragment is not visible; an
            // ignored countdown tick is not rescheduled.
            if (getRef() == null || !getRef().isVisible())
                return;

            switch (msg.what) {
                case MSG_WHAT_SEND_CODE:
                    getRef().tickCountdown();
                    break;
                case MSG_WHAT_VERIFY_CODE:
                    Bundle data = msg.getData();
                    getRef().notifyVerifySuccess(data.getString("phone"), data.getString("code"));
                    break;
                case MSG_WHAT_VERIFY_ERROR:
                    getRef().onVerifyCodeError();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private VerifyPhoneHandler handler = new VerifyPhoneHandler(this);
    /**
     * True from requestSmsCode until the countdown reaches zero or the code request fails; while
     * it is true, another get-code tap only shows a wait toast.
     */
    private boolean sendingCode = false;
    private int countdownSeconds = 30;

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button getCodeButton;
    private ProgressButton nextButton;

    /**
     * SmsCode from the last successful code request, with the requested phone set on it;
     * verifyCode checks user input against it.
     */
    private SmsCode smsCode;

    public VerifyPhoneFragment() {
    }

    @Override
    public int getLayout() {
        return R.layout.frag_verify_phone;
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.signup_et_phone_number);
        verifyCodeEdit = (EditText) findViewById(R.id.signup_et_verifycode);

        getCodeButton = (Button) findViewById(R.id.sign_up_btn_countdown);
        nextButton = (ProgressButton) findViewById(R.id.verify_phone_btn_next);

        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(presetPhone))
            phoneEdit.setText(presetPhone);
    }

    /**
     * Lets the host ask whether a code request or its countdown is still running.
     */
    public boolean isWaitingVerifyCode() {
        return sendingCode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A ClassCastException is printed and swallowed, which leaves listener null.
            listener = (VerifyPhoneListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_btn_countdown:
                // The phone is validated before sendingCode is checked, so an invalid number shows
                // the phone error even during a countdown.
                if (validatePhoneNumber()) {
                    if (sendingCode)
                        ToastHelper.getInstance().showInfo(R.string.waiting_get_verify_code);
                    else {
                        AppUtils.hideSoftKeyboard(getActivity());
                        requestSmsCode();
                    }
                }
                break;
            case R.id.verify_phone_btn_next:
                submitVerification();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            presetPhone = args.getString(EXTRA_PHONE_NO);
            // Missing arguments keep the field defaults: no preset phone and
            // VERIFY_TYPE_CHECK_USER.
            verifyType = args.getInt(EXTRA_VERIFY_TYPE, VERIFY_TYPE_CHECK_USER);
        }
        return true;
    }

    /**
     * 验证码校验
     *
     * @param phone      手机号码
     * @param verifyCode 验证码
     * @return 结果
     */
    private boolean verifyCode(String phone, String verifyCode) {
        // Returns true only when the network is available and SmsCode.validate accepts the stored
        // smsCode with the given phone and code; the caller then schedules the success message. On
        // a mismatch this method starts the button progress and posts the error message itself, so
        // the caller does nothing more.
        boolean result = false;
        if (!NetworkUtils.checkNetwork())
            ToastHelper.getInstance().showError("网络不可用");
        else {
            AnalyticsLogger.logRegisterByPhoneVerifyStart();
            // 校验短信验证码
            if (SmsCode.validate(smsCode, phone, verifyCode)) {
                AnalyticsLogger.logRegisterByPhoneVerifySuccess();
                result = true;
            } else {
                if (verifyType == VERIFY_TYPE_REGISTER)
                    AnalyticsLogger.logRegisterByPhoneVerifyFailed(phone, verifyCode);

                nextButton.startProgress();
                Random random = new Random();
                // nextInt(1000) yields 0 to 999, so Math.max(1000, delayTime) always gives 1000
                // ms.
                long delayTime = random.nextInt(1000);
                handler.sendEmptyMessageDelayed(VerifyPhoneHandler.MSG_WHAT_VERIFY_ERROR, Math.max(1000, delayTime));
            }
        }
        return result;
    }

    /**
     * Runs from the handler after the success delay and stops the progress started in
     * submitVerification before passing phone and code on.
     */
    private void notifyVerifySuccess(String phone, String verifyCode) {
        nextButton.stopProgress();
        if (listener != null)
            listener.onVerifySuccess(phone, verifyCode);
    }

    /**
     * 校验手机号码
     *
     * @return 是否成功
     */
    private boolean validatePhoneNumber() {
        boolean validate = false;
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.requestFocus();
            ToastHelper.getInstance().showInfo(R.string.error_empty_phone_number);
        } else {
            String encodePhone = AppUtils.encodePhoneNo(phone);
            // The number must be exactly 11 characters after trimming and AppUtils.encodePhoneNo
            // must return a non-empty result; a 10-digit entry, for example, fails on length.
            if (phone.length() != 11 || TextUtils.isEmpty(encodePhone)) {
                ToastHelper.getInstance().showInfo(R.string.error_wrong_phone_number);
                phoneEdit.requestFocus();
            } else
                validate = true;
        }
        return validate;
    }

    /**
     * 校验验证码
     *
     * @return 是否成功
     */
    private boolean validateVerifyCode() {
        boolean validate = false;
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            verifyCodeEdit.requestFocus();
            ToastHelper.getInstance().showInfo(R.string.error_empty_verify_code);
        } else
            validate = true;
        return validate;
    }

    /**
     * Handler target for a failed check; clears the code field so the user types it again.
     */
    private void onVerifyCodeError() {
        nextButton.stopProgress();
        verifyCodeEdit.setText("");
        verifyCodeEdit.requestFocus();
        ToastHelper.getInstance().showError(R.string.error_sms_code);
    }

    /**
     * 请求发送短信验证码
     */
    private void requestSmsCode() {
        // Set before the request is sent, so repeated taps are caught even before any response
        // arrives.
        sendingCode = true;
        final String phone = phoneEdit.getText().toString().trim();

        ApiCallback<DataResponse<SmsCode>> callback = new ApiCallback<DataResponse<SmsCode>>() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // A failed request removes the pending tick and restores the button text and phone
                // field at once, ending the countdown early.
                sendingCode = false;
                handler.removeMessages(VerifyPhoneHandler.MSG_WHAT_SEND_CODE);
                getCodeButton.setText(R.string.get_verify_code);
                phoneEdit.setEnabled(true);
            }

            @Override
            public void onFinish(DataResponse<SmsCode> data) {
                super.onFinish(data);
                smsCode = data.getData();
                // Records which number the code was requested for; verifyCode passes this object
                // together with the currently entered phone to SmsCode.validate.
                smsCode.setPhone(phone);

                Dialog dialog = UiUtils.buildSimpleAlertDialog(mContext, getString(R.string.str_tip),
                        getString(R.string.sms_code_has_sent, phone), null);
                showActivityDialog(dialog);
            }

            @Override
            public boolean onToastMsg(String tips) {
                // tips is parsed as JSON. A code of 70001 replaces the toast with a dialog that
                // cannot be cancelled, whose confirm opens LoginActivity with this phone as login
                // id and closes this activity, and the method returns true. Non-JSON text, a
                // missing code or any other code falls through to super.onToastMsg.
                if (isDetached())
                    return false;

                try {
                    JSONObject json = new JSONObject(tips);
                    int code = json.getInt("code");
                    if (code == 70001) {
                        Dialog dialog = UiUtils.buildSimpleAlertDialog(mContext, getString(R.string.str_tip),
                                json.getString("msg"), new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                        loginIntent.putExtra("extra_login_id", phone);
                                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mContext.startActivity(loginIntent);
                                        getActivity().finish();
                                    }
                                });
                        dialog.setCancelable(false);
                        showActivityDialog(dialog);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return super.onToastMsg(tips);
            }
        };

        // The first tick is sent immediately and shows 29 at once; later ticks every 1000 ms count
        // down to 1, and the tick about 29 seconds in reaches 0 and resets the button.
        countdownSeconds = 30;
        handler.sendEmptyMessage(VerifyPhoneHandler.MSG_WHAT_SEND_CODE);
        phoneEdit.setEnabled(false);

        // Both request types share the same callback; only the register type is logged to
        // analytics.
        if (verifyType == VERIFY_TYPE_REGISTER) {
            AccountApi accountApi = new AccountApi();
            sendRequest(accountApi.getRegSmsCode(phone, callback));
            AnalyticsLogger.logRegisterByPhoneGetVerifyCode(phone);
        } else if (verifyType == VERIFY_TYPE_CHECK_USER) {
            AccountApi accountApi = new AccountApi();
            sendRequest(accountApi.getCheckUserSmsCode(phone, callback));
        }
    }

    /**
     * 提交验证
     */
    private void submitVerification() {
        // The code field is checked only when the phone number is valid.
        if (validatePhoneNumber() && validateVerifyCode()) {
            final String phone = phoneEdit.getText().toString().trim();
            final String verifyCode = verifyCodeEdit.getText().toString().trim();

            if (verifyCode(phone, verifyCode)) {
                AppUtils.hideSoftKeyboard(getActivity());
                nextButton.startProgress();
                Random random = new Random();
                // The delay is 1000 to 2499 ms: nextInt(2500) gives 0 to 2499, and values under
                // 1000 are raised to 1000.
                long delayTime = random.nextInt(2500);

                // Phone and code travel in the message's Bundle, so the handler passes the values
                // read now rather than whatever the fields hold later.
                Message msg = handler.obtainMessage();
                msg.what = VerifyPhoneHandler.MSG_WHAT_VERIFY_CODE;
                Bundle data = new Bundle();
                data.putString("phone", phone);
                data.putString("code", verifyCode);
                msg.setData(data);
                handler.sendMessageDelayed(msg, Math.max(1000, delayTime));
            }
        }
    }

    private void tickCountdown() {
        countdownSeconds--;
        // Reaching zero ends the countdown: sendingCode is cleared, any pending tick is removed,
        // and the button and phone field are restored.
        if (countdownSeconds <= 0) {
            sendingCode = false;
            handler.removeMessages(VerifyPhoneHandler.MSG_WHAT_SEND_CODE);
            getCodeButton.setText(R.string.get_verify_code);
            phoneEdit.setEnabled(true);
        } else {
            // verify_code_retry_time is formatted with the remaining seconds, and the next tick is
            // scheduled one second later.
            getCodeButton.setText(String.format(getString(R.string.verify_code_retry_time), countdownSeconds));
            handler.sendEmptyMessageDelayed(VerifyPhoneHandler.MSG_WHAT_SEND_CODE, 1000);
        }
    }
}
