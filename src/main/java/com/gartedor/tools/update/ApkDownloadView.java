/*
 * Shows the progress of an update package download: once its layout is inflated, it looks up a
 * circular progress child and a version label by id, and callers then push byte counts and a
 * version string into them. Both refresh methods use these children without checks, so the
 * inflated layout must contain both ids.
 */
package com.gartedor.tools.update;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartedor.free2017.ui.view.CircleProgressView;
import com.gartedor.qiqu.R;

public class ApkDownloadView extends FrameLayout {

    private TextView versionText;

    private CircleProgressView progressView;

    public ApkDownloadView(Context context) {
        super(context);
    }

    public ApkDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApkDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ApkDownloadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups are done here rather than in the constructors because child views exist only
        // after inflation; until this runs, both fields are null.
        progressView = findViewById(R.id.apk_dowloader_progress);
        versionText = findViewById(R.id.apk_dowloader_version);
    }

    /**
     * 刷新下载进度
     */
    public void refreshProgress(long downloaded, long total) {
        if (total > 0) {
            // Multiplying before dividing keeps the percent exact in long arithmetic: 512 of 2048
            // bytes gives 51200 / 2048 = 25. A total of zero or less is skipped, which avoids
            // dividing by zero and leaves the last shown percent.
            int percent = (int) ((100 * downloaded) / total);
            progressView.setProgressNoAnim(percent);
        }
    }

    /**
     * 刷新版本号
     */
    public void refreshVersion(String version) {
        versionText.setText(version);
    }

}
