/*
 * Runtime permission flow for one activity. Call init with the wanted permissions, call
 * checkAllPermissions on each resume, and forward the activity's onRequestPermissionsResult here.
 * A pending flag makes the flow single-file: it is set when the system request goes out, cleared
 * when the answer comes back, and set again while a guide dialog built for a denial is waiting for
 * a button. While it is set, checkAllPermissions does nothing. The caller is responsible for
 * showing the returned dialog.
 */
package com.gartedor.free2017.app.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

/**
 * 运行时权限检查（API 23 及以上）<br>
 * 申请未授予的权限；被拒绝时生成引导对话框。申请或对话框未结束前不会再次申请。
 */
public class PermissionChecker {

    private static final String TAG = PermissionChecker.class.getSimpleName();

    /**
     * Tags the system request. Results carrying any other request code are ignored by
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x3e1;

    private Activity activity;
    private PermissionRequest[] requests;

    /**
     * 系统申请框或引导对话框正在显示
     */
    private boolean pending = false;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces any earlier list. Until init is called, requests is null, checks do nothing, and
     * findRequest finds nothing.
     */
    public void init(PermissionRequest... requests) {
        this.requests = requests;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Linear scan by exact permission string. The first match wins. Returns null when the
     * permission is not in the list.
     */
    private PermissionRequest findRequest(String permission) {
        if (requests != null) {
            for (PermissionRequest request : requests) {
                if (request.getPermission().equals(permission)) {
                    return request;
                }
            }
        }
        return null;
    }

    /**
     * 申请所有未授予的权限，每次 onResume 调用
     */
    public void checkAllPermissions() {
        // Below API 23, permissions are granted at install, so there is nothing to ask. The
        // pending check stops repeated resumes from stacking a second request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requests == null || pending) {
            return;
        }

        ArrayList<String> denied = new ArrayList<>();
        for (PermissionRequest request : requests) {
            if (!isGranted(request.getPermission())) {
                denied.add(request.getPermission());
            }
        }

        // Already-granted permissions are never re-requested. If everything is granted, nothing
        // happens and pending stays false.
        if (!denied.isEmpty()) {
            Logger.d(TAG, "申请权限 " + denied);
            pending = true;
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]),
                    REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * @return 有权限被拒绝时返回带引导对话框的结果，否则返回 null
     */
    public PermissionResult onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                       @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return null;
        }
        // Cleared before scanning, so an all-granted answer leaves the checker ready for the next
        // check.
        pending = false;

        // Bounded by both arrays. An empty answer, as from an interrupted request, returns null
        // with pending false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // Only the first denied permission produces a result. Later denials in the same answer
            // are asked about again on the next check.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                PermissionRequest request = findRequest(permissions[i]);
                if (request == null) {
                    // A permission not found in the list gets a non-required request, so the
                    // caller still receives a usable object.
                    request = new PermissionRequest(permissions[i], false);
                }
                // Stays pending until a dialog button is pressed, which blocks new requests while
                // the guide dialog is up.
                pending = true;
                return buildResult(request);
            }
        }
        return null;
    }

    private PermissionResult buildResult(PermissionRequest request) {
        // Declared final so the button callbacks can read a caller callback that is set after this
        // method returns.
        final PermissionResult result = new PermissionResult(request);
        result.setDialog(UiUtils.buildPermissionGuideDialog(activity, getPermissionName(request.getPermission()),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The flag is cleared before opening settings. The check on the next
                        // resume can then request again.
                        pending = false;
                        openAppSettings();
                        if (result.getDialogCallback() != null) {
                            result.getDialogCallback().onPositive(dialog);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        pending = false;
                        if (result.getDialogCallback() != null) {
                            result.getDialogCallback().onNegative(dialog);
                        }
                    }
                }));
        return result;
    }

    /**
     * 打开本应用的系统设置页，由用户手动授权
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // Guards against the settings screen failing to start. The failure is only printed.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storage permissions share one label. The fallback is the text after the last dot, so
     * android.permission.CAMERA becomes "CAMERA".
     */
    private String getPermissionName(String permission) {
        if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return activity.getString(R.string.permission_name_storage);
        } else if (android.Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return activity.getString(R.string.permission_name_phone);
        }
        return permission.substring(permission.lastIndexOf('.') + 1);
    }
}
