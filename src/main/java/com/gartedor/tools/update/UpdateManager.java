/*
 * Asks a server whether a newer app version exists, then optionally downloads and installs its
 * package. checkUpdate sends the request; when the response carries a higher version code, the
 * info is stored, the listener gets onCheckFinished and, only on Wi-Fi, onHasNewVersion.
 * getUpdateDialog builds a confirm dialog whose positive button starts a download task, and the
 * finished file is installed only if its length equals the expected size. The downloading flag,
 * updateInfo and expectedSize are shared by these paths and by the download callbacks, and
 * onDestroy cancels the pending request and drops the listener.
 */
package com.gartedor.tools.update;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.update.UpdateApi;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.FileUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.StringEncoder;
import com.gartedor.free2017.util.NetworkUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.net.http.request.RequestManager;
import com.gartedor.qiqu.R;
import com.gartedor.tools.download.DownloadTask;
import com.gartedor.tools.download.DownloadTaskListener;
import com.gartedor.tools.task.Task;
import com.gartedor.tools.task.TaskManager;

import java.io.File;

/**
 * 检测更新
 */
public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();

    /**
     * Key under which the time of the last successful check response is saved in SecondaryConfig,
     * in milliseconds.
     */
    public static final String LAST_CHECK_UPDATE_TIME = "last_update_app_info_time";

    /**
     * Sent with the update request and, inverted, with the analytics event for a found version.
     */
    private boolean silentCheck = true; // 是否是静默检测

    private Context context;

    private UpdateListener listener; // 事件回调

    /**
     * Set just before a download task is queued and cleared by the cancel, failure and success
     * callbacks; while it is true, requestUpdateInfo and startDownload refuse to run and show a
     * toast.
     */
    private boolean downloading = false; // 是否正在下载中
    /**
     * Set by startDownload and compared exactly with the saved file's length in onDownloadedFile.
     */
    private long expectedSize; // 安装包文件预期大小
    private UpdateInfo updateInfo; // 更新信息

    public UpdateManager(Context context, boolean silentCheck) {
        this.context = context;
        this.silentCheck = silentCheck;
    }

    /**
     * The info is stored before any callback so that the dialog and the download callbacks later
     * report the same object. onCheckFinished fires on any network, but onHasNewVersion fires only
     * on Wi-Fi.
     */
    private void handleNewVersion(UpdateInfo info) {
        this.updateInfo = info;

        AnalyticsLogger.logHasNewVersion(!silentCheck, info.getNewVersionName(), info.getNewVersionCode());

        if (listener != null) {
            listener.onCheckFinished(updateInfo);
        }

        Logger.d(TAG, "有新版本 " + info.toString());
        // 只在wifi时下载安装包
        if (!NetworkUtils.isWifi(context)) {
            Logger.d(TAG, "有新版本，但是非wifi网络，不更新");
            return;
        }
        if (listener != null) {
            listener.onHasNewVersion(updateInfo);
        }
    }

    private void onDownloadedFile(File apk) {
        // The exact length match rejects partial files: if 5,000,000 bytes are expected but
        // 4,999,000 are on disk, the download counts as failed and the file is deleted, so the
        // next attempt downloads it again.
        if (apk != null && apk.exists() && apk.length() == expectedSize) {
            // 安装新版本
            AppUtils.installApk(context, Uri.fromFile(apk));
            if (listener != null) {
                listener.onDownloadSuccess(updateInfo, apk);
            }
        } else {
            // 下载失败
            if (apk != null) {
                apk.delete();
            }
            if (listener != null) {
                listener.onDownloadFailed(updateInfo);
            }
        }
    }


    /**
     * 开始下载离线包
     *
     * @return 是否开启下载
     */
    private boolean startDownload(String apkUrl, long expectedSize, int newVersion) {
        boolean start = false;
        // An empty URL is reported as a failure at once, and the downloading flag is left
        // unchanged.
        if (TextUtils.isEmpty(apkUrl)) {
            if (listener != null) {
                listener.onDownloadFailed(updateInfo);
            }
            return false;
        }

        if (downloading) {
            ToastHelper.getInstance().showInfo("正在下载最新包，请稍等");
            return false;
        }
        this.expectedSize = expectedSize;

        File tempDir = FileUtils.getTempDir();
        // The name combines the version code and the encoded URL, for example v_13_ followed by
        // the encoded URL and .apk, so a new version or URL gets its own file while a repeat
        // request for the same one can reuse it.
        final File saveFile = new File(tempDir, "v_" + newVersion + "_" + StringEncoder.encode(apkUrl) + ".apk");

        // A complete earlier download is installed directly; this path never sets downloading and
        // returns true.
        if (saveFile.exists() && saveFile.length() == expectedSize) {
            onDownloadedFile(saveFile);
            return true;
        }

        // 开始下载
        downloading = true;


        // The cancel, failure and success callbacks clear downloading; the start and progress
        // callbacks only forward events to the listener.
        DownloadTaskListener taskListener = new DownloadTaskListener(this) {
            @Override
            public void onCancelCallback(DownloadTask task, Object target) {
                downloading = false;
                if (listener != null) {
                    listener.onDownloadCancel(updateInfo);
                }
            }

            @Override
            public void onDownloadingCallback(DownloadTask task, File saveFile, long progress, Object target) {
                if (listener != null) {
                    listener.onDownloading(updateInfo, saveFile, progress);
                }
            }

            @Override
            public void onFailedCallback(DownloadTask task, Object target) {
                Logger.e(TAG, "下载文件失败");
                downloading = false;
                if (listener != null) {
                    listener.onDownloadFailed(updateInfo);
                }
            }

            @Override
            public void onStartedCallback(DownloadTask task, Object target) {
                super.onStartedCallback(task, target);

                if (listener != null) {
                    listener.onDownloadStart(updateInfo, task.saveFile);
                }
            }

            @Override
            public void onSuccessCallback(DownloadTask task, Object target) {
                if (task != null && task.saveFile != null) {
                    Logger.d(TAG, "下载文件成功 " + task.saveFile.getAbsolutePath());
                }
                downloading = false;

                // onDownloadedFile treats a null, missing or wrong-sized file as a failure and
                // reports it to the listener.
                onDownloadedFile(task.saveFile);
            }
        };


        Task task = new DownloadTask.Builder()
                .name("新版本 " + updateInfo.getNewVersionName())
                .saveFile(saveFile)
                .url(apkUrl)
                .listener(taskListener)
                .build();

        // If the task manager refuses the task, the listener is told the download failed and false
        // is returned.
        boolean addSuccess = TaskManager.getInstance().addTask(task);
        if (!addSuccess) {
            // 下载失败
            if (listener != null) {
                listener.onDownloadFailed(updateInfo);
            }
            start = false;
        } else {
            Logger.d(TAG, "开始下载 ");
            start = true;
        }


        return start;
    }


    private void requestUpdateInfo() {

        // A running download blocks new checks, so updateInfo is not replaced while a package is
        // being fetched.
        if (downloading) {
            ToastHelper.getInstance().showInfo("正在下载最新包，请稍等");
            return;
        }

        if (listener != null) {
            listener.onCheckStart();
        }

        Logger.d(TAG, "开始检测更新");

        // 先获取app最新信息
        ApiCallback<DataResponse<UpdateInfo>> callback = new ApiCallback<DataResponse<UpdateInfo>>() {
            @Override
            public void onError(int status, String msg) {
                super.onError(status, msg);
                Logger.e(TAG, "获得app信息失败");

                if (listener != null) {
                    listener.onCheckFinished(null);
                }
            }

            @Override
            public void onFinish(DataResponse<UpdateInfo> response) {
                super.onFinish(response);

                UpdateInfo info = response.getData();
                // The timestamp is saved on every successful response, whether or not a newer
                // version is found.
                SecondaryConfig.getInstance().save(LAST_CHECK_UPDATE_TIME, System.currentTimeMillis());

                // A null data field and a server code that is not higher both end in
                // onCheckFinished(null).
                final boolean hasNewVersion = info != null && info.hasNewVersion(AppUtils.getVersionCode(context));
                if (hasNewVersion) {
                    handleNewVersion(info);
                } else {
                    if (listener != null) {
                        listener.onCheckFinished(null);
                    }
                }
            }
        };

        // The request is tagged with this object's hashCode so that onDestroy can cancel it with
        // the same key.
        RequestManager.runRequest(new UpdateApi().checkUpdate(callback, silentCheck), hashCode());
    }

    public void checkUpdate() {
        requestUpdateInfo();
    }


    /**
     * 获取更新对话框
     */
    public Dialog getUpdateDialog(Context context, UpdateInfo info) {
        // Returns null when either argument is missing, so callers must check the result before
        // showing it.
        if (info == null || context == null) {
            return null;
        }
        Dialog dialog = null;

        // Stores the info so that the button callbacks and the download callbacks report the same
        // object.
        this.updateInfo = info;


        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(context.getString(R.string.title_new_version) + " " + updateInfo.getNewVersionName());
        String updateDesc = updateInfo.getUpdateDesc();
        if (!TextUtils.isEmpty(updateDesc)) {
            builder.content(updateDesc.trim());
        }

        builder.negativeColorRes(R.color.text_color_2).negativeText(R.string.btn_cancel_update);
        builder.positiveColorRes(R.color.colorPrimary).positiveText(R.string.btn_update_now);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                Logger.d(TAG, "取消下载离线包");
                AnalyticsLogger.logNewVersionOption(false, updateInfo.getNewVersionName(), updateInfo.getNewVersionCode());
                if (listener != null) {
                    listener.onDownloadCancel(updateInfo);
                }
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                Logger.d(TAG, "确定：开始下载离线包");
                AnalyticsLogger.logNewVersionOption(true, updateInfo.getNewVersionName(), updateInfo.getNewVersionCode());

                // The boolean result is ignored here; failures reach the caller only through the
                // listener.
                startDownload(updateInfo.getApkUrl(), updateInfo.getFileSize(), updateInfo.getNewVersionCode());
            }
        });

        // The dialog cannot be dismissed by the back key or by touching outside it, so the user
        // must choose one of the two buttons.
        builder.cancelable(false);

        dialog = builder.build();


        return dialog;
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    /**
     * After this, callbacks that still arrive find a null listener and skip notifying it; a
     * download that is already running is not stopped here.
     */
    public void onDestroy() {
        RequestManager.cancelRequest(this.hashCode());
        listener = null;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 更新状态回调
     */
    public interface UpdateListener {

        void onCheckStart();// 开始进行检测

        void onCheckFinished(UpdateInfo info);// 检测结束（有新版本时info不为null）

        void onHasNewVersion(UpdateInfo info); // 发现新版本

        void onDownloadFailed(UpdateInfo info);// 下载安装包失败

        void onDownloadSuccess(UpdateInfo info, File saveFile); // 安装包下载成功

        void onDownloadCancel(UpdateInfo info); // 取消下载

        void onDownloadStart(UpdateInfo info, File saveFile); // 开始下载

        void onDownloading(UpdateInfo info, File saveFile, long progress); // 下载中
    }
}
