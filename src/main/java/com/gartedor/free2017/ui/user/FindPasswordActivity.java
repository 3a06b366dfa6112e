/*
 * Runs a two-step password recovery. A phone-verification fragment comes first, and when it
 * reports a phone number and SMS code through the listener, a reset-password fragment replaces it
 * with both values as arguments. A phone number from the starting intent pre-fills the first step.
 * Fragments are tagged so they can be found again after the activity is recreated, and a back
 * press asks for confirmation while a code is pending or the reset step is showing.
 */
package com.gartedor.free2017.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

public class FindPasswordActivity extends ToolbarActivity implements VerifyPhoneFragment.VerifyPhoneListener {

	private VerifyPhoneFragment verifyFragment;
	private ResetPwdFragment resetPasswordFragment;
	private String phoneNo;

	@Override
	public int getLayout() {
		return R.layout.act_find_password;
	}
	
	@Override
	protected void initToolbar() {
		super.initToolbar();
		setToolbarBackground(R.color.main_green);
	}
	
	@Override
	public boolean parseInitData() {
		Intent intent = getIntent();
		if (intent != null) {
			phoneNo = intent.getStringExtra("extra_phone_no");
		} 
		return true;
	}

	@Override
	public void onBackPressed() {
		
		// Confirmation is needed while the verify step waits for a code or while the reset step is
		// visible. Its positive button finishes the whole activity instead of popping the fragment
		// back stack.
		boolean needConfirm = (verifyFragment.isVisible() && verifyFragment.isWaitingVerifyCode())
				|| (resetPasswordFragment != null && resetPasswordFragment.isVisible());
		if (needConfirm)  {
			showDialog(UiUtils.buildSimpleAlertDialog(this, R.string.str_cancel, R.string.cancel_find_pwd, new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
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
		setTitle(R.string.title_find_pwd);
		
		// On first creation the verify step is added. After recreation the fragment manager
		// restores the fragments itself, so only the fields are looked up again by tag.
		if (savedInstanceState == null) {
			showVerifyStep();
		} else {
			// 页面重建时沿用恢复的步骤
			verifyFragment = (VerifyPhoneFragment) getSupportFragmentManager().findFragmentByTag("verify");
			resetPasswordFragment = (ResetPwdFragment) getSupportFragmentManager().findFragmentByTag("reset");
		}
	}

	private void showVerifyStep() {
		
		verifyFragment = new VerifyPhoneFragment();
		
		Bundle bundle = new Bundle();
		// The phone extra is passed on only when non-empty, while the verify type is always set.
		if (!TextUtils.isEmpty(phoneNo)) {
			bundle.putString("extra_phone_no", phoneNo);
		}
		bundle.putInt("extra_verify_type", VerifyPhoneFragment.VERIFY_TYPE_CHECK_USER);
		verifyFragment.setArguments(bundle);
		
		// commitAllowingStateLoss lets the first step be added even if the activity state has
		// already been saved.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.find_pwd_fragment_container, verifyFragment, "verify")
		.commitAllowingStateLoss();
	}
	
	/**
	 * 监听短信验证码验证通过后回调
	 */
	@Override
	public void onVerifySuccess(String phone, String smsCode) {
		
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode)) {
			ToastHelper.getInstance().showInfo(R.string.error_invalid_params);
		} else {
			
			resetPasswordFragment = new ResetPwdFragment();
			Bundle args = new Bundle();
			args.putString("extra_sms_code", smsCode);
			args.putString("extra_sms_phone", phone);
			resetPasswordFragment.setArguments(args);
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(R.anim.alpha_enter, R.anim.alpha_exit);
			// The reset step replaces the verify step with a fade and goes on the back stack, and
			// the title switches to the reset title.
			transaction.replace(R.id.find_pwd_fragment_container, resetPasswordFragment, "reset")
					.addToBackStack(null)
					.commit();
			setTitle(R.string.title_reset_pwd);
		}
		
	}

}
