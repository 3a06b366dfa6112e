/*
 * Outcome of a denied permission: the denied request, the guide dialog built for it, and an
 * optional callback for the dialog's buttons.
 */
package com.gartedor.free2017.app.permission;

import android.app.Dialog;

/**
 * 权限被拒绝时的结果：被拒绝的权限与引导用户授权的对话框
 */
public class PermissionResult {

    public interface DialogCallback {
        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);
    }

    private PermissionRequest permission;
    private Dialog dialog;
    private DialogCallback dialogCallback;

    /**
     * The constructor and setDialog are package-private, so only the permission package creates
     * and fills results.
     */
    PermissionResult(PermissionRequest permission) {
        this.permission = permission;
    }

    void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 回调在对话框按钮点击时才读取，所以可以在对话框创建之后设置
     */
    DialogCallback getDialogCallback() {
        return dialogCallback;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public PermissionRequest getPermission() {
        return permission;
    }

    /**
     * Can be set after the dialog exists, as long as it is set before the user presses a button.
     */
    public void setOnDialogCallback(DialogCallback callback) {
        this.dialogCallback = callback;
    }
}
