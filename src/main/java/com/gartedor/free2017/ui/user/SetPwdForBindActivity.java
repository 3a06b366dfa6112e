/*
 * Lets a user created by a third-party bind set a password. The User arrives as a parcelable
 * extra, and its avatar and name are shown. Two matching passwords of 6 to 16 trimmed characters
 * are posted with the user id. parseInitData rejects a launch without a user, the save and restore
 * overrides carry the user across recreation, and back press asks for confirmation before leaving.
 */
package com.gartedor.free2017.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.account.AccountApi;
import com.gartedor.free2017.network.api.response.SingleResponse;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.view.ProgressButton;
import com.gartedor.free2017.ui.view.image.AvatarImageView;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

/**
 * 设置密码用于绑定
 */
public class SetPwdForBindActivity extends ToolbarActivity {

    private User user;

    private AvatarImageView avatarView;
    private TextView nameView;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private ProgressButton confirmButton;

    /**
     * Called from onCreate and again from onRestoreInstanceState, so the views are rebound once
     * the restored user is available.
     */
    private void initViews() {
        avatarView = (AvatarImageView) findViewById(R.id.user_iv_head);
        nameView = (TextView) findViewById(R.id.set_pwd_user_name);
        pwdEdit = (EditText) findViewById(R.id.set_pwd_et_1);
        confirmPwdEdit = (EditText) findViewById(R.id.set_pwd_et_2);
        confirmButton = (ProgressButton) findViewById(R.id.set_pwd_btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean pass = validateInput();
                if (pass) {
                    submitPassword();
                }
            }
        });

        if (user != null) {
            avatarView.showAvatar(user.getAvatar());
            nameView.setText(user.getName());
        }
    }

    /**
     * Example: "abc12" (5 characters) fails the length check, while "abc123" passes if the confirm
     * field holds exactly "abc123". On a mismatch the confirm field is cleared and focused.
     */
    private boolean validateInput() {
        boolean pass = false;

        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastHelper.getInstance().showInfo(R.string.error_empty_new_pwd);
            pwdEdit.requestFocus();

        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastHelper.getInstance().showInfo(R.string.error_invalidate_pwd_length);
            pwdEdit.requestFocus();

        } else {
            String confirmPwd = confirmPwdEdit.getText().toString().trim();
            boolean equal = TextUtils.equals(pwd, confirmPwd);
            if (!equal) {
                confirmPwdEdit.setText("");
                confirmPwdEdit.requestFocus();
                ToastHelper.getInstance().showInfo(R.string.error_invalidate_pwd_repeat);

            } else {
                pass = true;
            }
        }

        return pass;
    }

    private void submitPassword() {
        confirmButton.startProgress();
        String pwd = pwdEdit.getText().toString().trim();
        AccountApi api = new AccountApi();
        // Needs user to be non-null, which parseInitData or the restored state provides.
        executeRequest(api.setPwdForBindAccount(user.getId(), pwd, new ApiCallback<SingleResponse>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);

                confirmButton.stopProgress();
            }

            @Override
            public void onFinish(SingleResponse result) {
                super.onFinish(result);

                confirmButton.stopProgress();
                // Only success closes the screen; on error the spinner stops and the user can
                // retry.
                finish();
            }
        }));
    }

    /**
     * 启动
     */
    public static void start(Context context, User user) {
        // A null user starts nothing, which matches parseInitData rejecting a launch without one.
        if (user != null) {
            Intent intent = new Intent(context, SetPwdForBindActivity.class);
            intent.putExtra("extra_user", user);
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.act_set_pwd_for_bind;
    }

    @Override
    public void onBackPressed() {
        // Only the positive button leaves, through the superclass back handling; dismissing the
        // dialog keeps the user here.
        showDialog(UiUtils.buildSimpleAlertDialog(this, R.string.str_tip, R.string.dialog_msg_cancel_set_pwd_for_bind, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                SetPwdForBindActivity.super.onBackPressed();
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_set_pwd);

        initViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // A restored bundle without a user finishes the activity, but initViews below still
            // runs.
            user = savedInstanceState.getParcelable("extra_user");
            if (user == null) {
                finish();
            }
        }

        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Uses the same key as the launch extra.
        outState.putParcelable("extra_user", user);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean parseInitData() {
        // Returns false when the intent or its extra_user is missing.
        boolean prepareOk = true;

        Intent intent = getIntent();
        if (intent == null) {
            prepareOk = false;

        } else {
            user = intent.getParcelableExtra("extra_user");
            if (user == null) {
                prepareOk = false;
            }
        }

        return prepareOk;
    }
}
