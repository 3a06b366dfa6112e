/*
 * Shows a swipeable, full-screen gallery of Image items passed in through the intent, and can save
 * the current page's image to the device gallery. start packs the list, first index, title and
 * download flag into extras. parseInitData reads them back and returns false when the list is
 * missing or empty. onCreate then calls initPreview, which connects the ViewPager to an
 * ImagePreviewAdapter, jumps to the first index and keeps the toolbar title in step with the
 * selected page. The download button hands one image to ImageDownloadTask on a background
 * executor; the task fetches the original file through Glide, saves it, adds it to the gallery and
 * shows a toast on the UI thread.
 */
package com.gartedor.free2017.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.gartedor.free2017.app.thread.BackgroundExecutor;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.ui.base.BaseDialogActivity;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.FileUtils;
import com.gartedor.free2017.util.ImageUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.StringEncoder;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ImagePreviewActivity extends ToolbarActivity  {

    /**
     * Page shown first, read from "init_index" with default 0; it is not range-checked here before
     * setCurrentItem and updateTitle use it.
     */
    private int initialIndex = 0;

    /**
     * Set only by parseInitData, which rejects a null or empty list, so updateTitle and
     * downloadImage can dereference it without a null check.
     */
    private ArrayList<Image> images = null;

    private String title;

    /**
     * Defaults to true, the same default parseInitData uses when the extra is absent.
     */
    private boolean showDownloadButton = true;

    private ViewPager viewPager;

    private View downloadButton;

    /**
     * Adds a 1-based counter only when there is more than one image. For example, title "Cats",
     * index 2 and 5 images give "Cats (3/5)"; a null or empty title gives " (3/5)".
     */
    private void updateTitle(int index) {
        String strTitle = TextUtils.isEmpty(title) ? "" : title;
        if (images.size() == 1) {
            setTitle(strTitle);
        } else {
            strTitle += " (" + (index + 1) + "/" + images.size() + ")";
            setTitle(strTitle);
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so a queued or running
     * download does not keep a closed activity in memory; each step that needs the activity checks
     * the reference first.
     */
    private static class ImageDownloadTask implements Runnable {

        private WeakReference<BaseDialogActivity> activityRef;

        private Image image;
        private File file;

        public ImageDownloadTask(BaseDialogActivity activity, Image image, File file) {
            this.activityRef = new WeakReference<>(activity);
            this.image = image;
            this.file = file;
        }

        /**
         * Skips the toast when the activity has been collected, destroyed or is finishing.
         * Otherwise it posts the toast to the UI thread, because this task runs on a background
         * thread.
         */
        private void notifySuccess() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            BaseDialogActivity activity = activityRef.get();
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance().showSuccess(R.string.download_image_tip);
                }
            });
        }

        /**
         * Blocks on Glide's get() until the original-size file is downloaded, so it must run off
         * the main thread. A GIF is copied byte for byte so the animation survives. Any other
         * image is decoded, copied into a mutable RGB_565 bitmap so the watermark can be drawn on
         * it, and written as a JPEG at quality 85. The success toast appears only when the copy or
         * the compress reports success; a missing or empty source file ends silently.
         */
        private void downloadAndSave(boolean isGif) throws IOException, InterruptedException, ExecutionException {
            File sourceFile = Glide.with(activityRef.get())
                    .load(image.url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            if (sourceFile != null && sourceFile.exists() && sourceFile.length() > 0) {
                if (isGif) {
                    if (FileUtils.copyFile(sourceFile, file)) {
                        // 把图片添加至系统相册
                        ImageUtils.addImageToGallery(file.getAbsolutePath());
                        notifySuccess();
                    }
                } else {
                    // 加载图片
                    Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
                    // 转换为可修改的 RGB_565 位图
                    bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                    bitmap = ImageUtils.addWaterMark(bitmap, AppConfig.getInstance().getWaterMarkText());
                    if (bitmap != null && !bitmap.isRecycled()) {
                        FileOutputStream out = new FileOutputStream(file);
                        boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        out.close();
                        if (success) {
                            // 把图片添加至系统相册
                            ImageUtils.addImageToGallery(file.getAbsolutePath());
                            notifySuccess();
                        }
                    }
                }
            }
        }

        /**
         * Any exception from downloading, decoding or writing is caught and printed, so a failed
         * save shows no toast and does not crash the app.
         */
        @Override
        public void run() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            try {
                downloadAndSave(image.isgif());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores an out-of-range index and an image without a url. The file name comes from
     * StringEncoder.encode of the url plus ".gif" or ".jpg", so the same url always maps to the
     * same file.
     */
    private void downloadImage(int currIndex) {
        if (currIndex < 0 || currIndex >= images.size()) {
            return;
        }

        Image image = images.get(currIndex);
        if (image == null || TextUtils.isEmpty(image.url)) {
            return;
        }

        String md5 = StringEncoder.encode(image.url);
        File destFile = new File(FileUtils.getImageGalleryDir(), md5 +
                (image.isgif() ? ".gif" : ".jpg"));
        // An existing non-empty file counts as already saved: only the toast is shown, with no new
        // download and no analytics event. A zero-length file counts as absent and is downloaded
        // again.
        if (!destFile.exists() || destFile.length() <= 0) {
            Logger.d(TAG , "alex-----下载图片 " + destFile.getAbsolutePath() +
                    "  " + image.url);
            BackgroundExecutor.getInstance().execute(new ImageDownloadTask(this, image,
                    destFile));

            AnalyticsLogger.logImageDownload();
        } else {
            // Debug builds show a separate literal message so a repeat save can be told apart from
            // a fresh one; release builds show the same tip as a successful download.
            if (Logger.isDebug()) {
                ToastHelper.getInstance().showSuccess("图片已经保存在相册中了");
            } else {
                ToastHelper.getInstance().showSuccess(R.string.download_image_tip);
            }
        }
    }


    /**
     * Sets a plain title first: the given one, or the default resource when it is empty. The
     * updateTitle call at the end replaces it with the counted form.
     */
    private void initPreview() {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(R.string.title_image_preview);
        }

        viewPager = (ViewPager) findViewById(R.id.image_preview_viewpager);

        ImagePreviewAdapter adapter = new ImagePreviewAdapter(getSupportFragmentManager(),
                images);

        downloadButton = findViewById(R.id.image_preview_download);
        if (showDownloadButton) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is read at click time, so the saved image follows the user's
                    // swipes.
                    int currIndex = viewPager.getCurrentItem();
                    downloadImage(currIndex);
                }
            });
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initialIndex);
        // The listener is added after setCurrentItem, so the initial jump does not reach
        // onPageSelected; the explicit updateTitle(initialIndex) below covers it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        updateTitle(initialIndex);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        setStatusBarColorRes(R.color.toolbar_bg_dark);
    }

    /**
     * initPreview looks up views from the layout, so it has to follow super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏状态栏
        DisplayUtils.showAsFullScreen(this);

        super.onCreate(savedInstanceState);
        initPreview();
    }

    @Override
    public int getLayout() {
        return R.layout.act_image_preview;
    }

    /**
     * Returns false when there is no intent or the image list is missing or empty. The other
     * extras fall back to a null title, index 0 and a visible download button.
     */
    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent != null) {
            images = intent.getParcelableArrayListExtra("image_list");
            if (images == null || images.isEmpty()) {
                return false;
            }

            title = intent.getStringExtra("init_title");
            initialIndex = intent.getIntExtra("init_index", 0);
            showDownloadButton = intent.getBooleanExtra("init_show_download", true);

            return true;
        }

        return false;
    }

    /**
     * Convenience overload that always shows the download button.
     */
    public static void start(Context context, ArrayList<Image> images, int initIndex, String title) {
        start(context, images, initIndex, title, true);
    }

    /**
     * These extra keys must match the ones read in parseInitData, or the preview opens with
     * defaults or is rejected.
     */
    public static void start(Context context, ArrayList<Image> images, int initIndex,
                             String title, boolean showDownloadButton) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putParcelableArrayListExtra("image_list", images);
        intent.putExtra("init_index", initIndex);
        intent.putExtra("init_title", title);
        intent.putExtra("init_show_download", showDownloadButton);
        context.startActivity(intent);
    }

}
