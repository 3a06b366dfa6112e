/*
 * Runs phone registration as two fragment steps in one container. A VerifyPhoneFragment tagged
 * "verify" comes first; when it reports success through onVerifySuccess, a RegisterInfoFragment
 * tagged "info" replaces it, carrying the phone and code as arguments. The tags let onCreate
 * recover both fragments after recreation instead of adding a fresh verify step. onBackPressed
 * asks for confirmation while a code is awaited or the info step is showing.
 */
package com.gartedor.free2017.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

public class RegisterActivity extends ToolbarActivity implements VerifyPhoneFragment.VerifyPhoneListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Both are looked up again by tag on recreation; infoFragment stays null until verification
     * succeeds.
     */
    VerifyPhoneFragment verifyFragment;
    RegisterInfoFragment infoFragment;

    private void showVerifyStep() {

        verifyFragment = new VerifyPhoneFragment();
        Bundle args = new Bundle();
        args.putInt("extra_verify_type", VerifyPhoneFragment.VERIFY_TYPE_REGISTER);
        verifyFragment.setArguments(args);

        // Added without a back stack entry, so it is the base step; commitAllowingStateLoss also
        // works when called after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.register_fragment_container, verifyFragment, "verify")
                .commitAllowingStateLoss();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        setTitle(R.string.title_register);
        setToolbarBackground(R.color.main_green);
    }

    @Override
    public int getLayout() {
        return R.layout.act_register;
    }

    @Override
    public void onBackPressed() {

        // && binds tighter than ||, so this reads as (verify visible and waiting for a code) or
        // (info visible).
        boolean showDialog = verifyFragment.isVisible() && verifyFragment.isWaitingVerifyCode()
                || (infoFragment != null && infoFragment.isVisible());
        if (showDialog) {
            showDialog(UiUtils.buildSimpleAlertDialog(RegisterActivity.this, R.string.str_cancel,
                    R.string.cancel_register_confirm, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            if (infoFragment != null
                                    && infoFragment.isVisible()) {
                                // The cancel event is logged only when leaving from the info step.
                                AnalyticsLogger.logRegisterByPhoneSetInfoCancel();
                            }

                            finish();
                        }
                    }));

        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            showVerifyStep();
        } else {
            // 页面重建时沿用恢复的步骤
            verifyFragment = (VerifyPhoneFragment) getSupportFragmentManager().findFragmentByTag("verify");
            infoFragment = (RegisterInfoFragment) getSupportFragmentManager().findFragmentByTag("info");
        }
    }

    @Override
    public void onVerifySuccess(String tel, String code) {
        // A missing phone or code shows a toast and keeps the verify step on screen.
        if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(code)) {
            ToastHelper.getInstance().showInfo(R.string.error_invalid_params);
            return;
        }

        infoFragment = new RegisterInfoFragment();
        Bundle args = new Bundle();
        args.putString("extra_sms_phone", tel);
        args.putString("extra_sms_code", code);
        infoFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.alpha_enter, R.anim.alpha_exit);
        // Added to the back stack, but onBackPressed intercepts back while this step is visible,
        // so leaving it goes through the confirm dialog and finish().
        transaction
                .replace(R.id.register_fragment_container, infoFragment, "info")
                .addToBackStack(null)
                .commit();

        setTitle(R.string.title_register_info);

        AnalyticsLogger.logRegisterByPhoneSetInfoStart(tel, code);

    }

}
