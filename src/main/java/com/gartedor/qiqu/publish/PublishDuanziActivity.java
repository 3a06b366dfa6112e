/*
 * Screen for writing a text post with an optional topic and up to nine local images, then sending
 * it to the server. The selectedImages list is handed to PublishImageAdapter by reference, so the
 * grid always draws this list; picker results replace its contents and a text-only topic empties
 * it. Tapping publish sets isPublishing. With no images the post goes straight to publish;
 * otherwise an upload token is obtained, every image is uploaded as one UploadTask, JSON metadata
 * is built from the uploaded files and the post is sent. Errors clear the flag and keep the screen
 * open; a successful post finishes the activity.
 */
package com.gartedor.qiqu.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.easyandroid.ui.recyclerview.SpaceItemDecoration;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.response.SingleResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.social.CommonApi;
import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.free2017.ui.common.ImagePreviewActivity;
import com.gartedor.free2017.ui.topic.TopicPopup;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.StringEncoder;
import com.gartedor.free2017.util.ImageUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;
import com.gartedor.tools.photopicker.PhotoPickerActivity;
import com.gartedor.tools.task.Task;
import com.gartedor.tools.task.TaskManager;
import com.gartedor.tools.upload.UploadTaskListener;
import com.gartedor.tools.upload.UploadFile;
import com.gartedor.tools.upload.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布一条段子
 */
public class PublishDuanziActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Selected topic, or null when none. It comes from the launch intent, the topic popup or the
     * clear button, and each change must be followed by updateTopic so the UI and image grid
     * match.
     */
    private Topic topic;

    /**
     * Created on the first tap of the topic row and reused after that.
     */
    private TopicPopup topicChooseDialog;

    private View topicLayout;
    private TextView topicText;
    private EditText inputText;
    private RecyclerView imageListView;
    private ImageView topicClearButton;
    private Button publishButton;
    /**
     * Draws selectedImages directly, so every change to that list must be followed by a notify
     * call on this adapter.
     */
    private PublishImageAdapter imageAdapter;

    // 最多上传9张
    private int maxImageCount = 9;

    /**
     * Shared with imageAdapter by reference. Each entry carries only a local path and a gif flag
     * until upload.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    /**
     * Set before any network work starts and cleared only on a failure path, so repeated taps
     * cannot start a second publish. A successful post never clears it because the activity
     * finishes.
     */
    private AtomicBoolean isPublishing = new AtomicBoolean(false);

    /**
     * Reused when non-empty; otherwise prepareUploadImages requests a token from the server.
     */
    private String uploadToken = null;

    /**
     * Starts the screen only if UserManager.checkLogin passes. The topic is optional and travels
     * under the same "extra_topic" key that onCreate reads.
     */
    public static void start(Context context, Topic topic) {
        if (UserManager.checkLogin(context)) {
            Intent intent = new Intent(context, PublishDuanziActivity.class);
            if (topic != null)
                intent.putExtra("extra_topic", topic);
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.act_publish_duanzi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked again here because the activity can be started without going through start().
        if (!UserManager.getInstance().isLogin()) {
            ToastHelper.getInstance().showError(R.string.error_not_login);
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            topic = intent.getParcelableExtra("extra_topic");
        }

        topicLayout = findViewById(R.id.publish_duanzi_topic_layout);
        topicText = (TextView) findViewById(R.id.publish_duanzi_topic);
        topicClearButton = (ImageView) findViewById(R.id.publish_duanzi_topic_clear);
        topicLayout.setOnClickListener(this);
        topicClearButton.setOnClickListener(this);

        inputText = (EditText) findViewById(R.id.publish_duanzi_input);
        // publishButton is assigned further down in onCreate, but this watcher only runs on later
        // edits, so the field is set by then.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Publishing is allowed only when the trimmed text is non-empty; input of only
                // spaces, such as "   ", keeps the button disabled.
                if (TextUtils.isEmpty(editable)) {
                    publishButton.setEnabled(false);
                } else if (editable.toString().trim().length() == 0) {
                    publishButton.setEnabled(false);
                } else {
                    publishButton.setEnabled(true);
                }
            }
        });

        // The flag is saved before the dialog is shown, so the principle dialog appears only on
        // the first visit. The 1000 ms delay lets the screen finish appearing first.
        if (!SecondaryConfig.getInstance().readBoolean("show_app_principle_at_publish")) {
            SecondaryConfig.getInstance().save("show_app_principle_at_publish", true);
            inputText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = AppUtils.buildPrincipleDialog(PublishDuanziActivity.this);
                    showDialog(dialog);
                }
            }, 1000);
        }


        imageListView = (RecyclerView) findViewById(R.id.publish_duanzi_image_layout);
        imageAdapter = new PublishImageAdapter(selectedImages);
        imageListView.setLayoutManager(new GridLayoutManager(this, 4));
        imageListView.setAdapter(imageAdapter);

        // Called after the adapter is attached because updateTopic may clear selectedImages and
        // notify the adapter when the incoming topic is text-only.
        updateTopic();

        int dp4 = DisplayUtils.dip2px(4);
        imageListView.addItemDecoration(new SpaceItemDecoration(dp4, dp4));

        imageAdapter.setOnItemClickListener(new PublishImageAdapter.ItemClickListener() {
            @Override
            public void onClickImage(View v, int position) {
                ImagePreviewActivity.start(v.getContext(), selectedImages, position, null);
            }

            @Override
            public void onRemoveImage(View v, int position) {
                // The adapter is notified of the removal right after the shared list changes, so
                // the two never disagree about the number of items.
                selectedImages.remove(position);
                imageAdapter.notifyItemRemoved(position);
                // At the limit the grid had no add tile; it comes back as the last cell.
                if (selectedImages.size() == maxImageCount - 1) {
                    imageAdapter.notifyItemInserted(selectedImages.size());
                }
            }

            @Override
            public void onPickImage(View v) {
                // A text-only topic hides the grid, and this check keeps a tap from reaching the
                // picker anyway.
                if (topic != null && topic.isText()) {
                    ToastHelper.getInstance().showInfo(R.string.hint_can_not_publish_image);
                    return;
                }

                // The current local paths are passed to the picker so it opens with them
                // preselected; its result then replaces the whole selection.
                ArrayList<String> list = new ArrayList<>();
                for (Image image : selectedImages) {
                    list.add(image.getLocalPath());
                }
                PhotoPickerActivity.start(PublishDuanziActivity.this, maxImageCount, false, list);
            }
        });


        findViewById(R.id.publish_duanzi_btn_gonggao).setOnClickListener(this);

        publishButton = (Button) findViewById(R.id.publish_duanzi_btn_publish);
        publishButton.setOnClickListener(this);
    }

    /**
     * Syncs the topic row and the image grid with the topic field. It must be called after every
     * change to topic.
     */
    private void updateTopic() {
        if (topic != null) {
            topicText.setTextColor(Color.WHITE);
            topicText.setText("#" + topic.getTitle());
            topicLayout.setBackgroundResource(R.drawable.bg_publish_topic_choosed);
            topicClearButton.setVisibility(View.VISIBLE);

            // 纯文字话题，不能选择图片
            if (topic.isText()) {
                imageListView.setVisibility(View.GONE);
                // A text-only topic drops any images already picked. Clearing a topic later does
                // not bring them back.
                selectedImages.clear();
                imageAdapter.notifyDataSetChanged();
            } else {
                imageListView.setVisibility(View.VISIBLE);
            }

        } else {
            topicText.setText(R.string.hint_choose_topic);
            topicText.setTextColor(0xFFFF7043);
            topicLayout.setBackgroundResource(R.drawable.bg_publish_topic_none);
            topicClearButton.setVisibility(View.GONE);

            // 没有选择话题时，可以选择图片
            imageListView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选图返回
        if (requestCode == PhotoPickerActivity.REQUEST_CODE) {
            // A cancelled pick returns early without calling super and leaves the current
            // selection untouched.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            List<String> selectedPhotos = PhotoPickerActivity.processPhotoPick(requestCode, resultCode, data);

            if (null != selectedPhotos && selectedPhotos.size() > 0) {
                // The picker returns the full new selection, so the old list is cleared instead of
                // added to.
                selectedImages.clear();
                for (String photo : selectedPhotos) {
                    // Caps the list at maxImageCount. GIFs skipped below do not count toward the
                    // cap.
                    if (selectedImages.size() >= maxImageCount) {
                        break;
                    }

                    boolean isGif = ImageUtils.isGif(photo);
                    File pic = new File(photo);
                    // gif 大小不能大于 6M， 否则，无法发布
                    if (isGif && pic.length() > 6 * 1024 * 1024) {
                        ToastHelper.getInstance().showInfo("大于 6M的GIF图展示无法上传");
                        continue;
                    }

                    Image image = new Image(null);
                    image.setLocalPath(photo);
                    image.setIsgif(isGif ? 1 : 0);

                    selectedImages.add(image);
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                // A null or empty result is reported as a failed pick, and the method returns
                // without calling super.
                onPickImageFailed();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when trimmed text exists. Selected images alone do not
        // trigger the dialog.
        if (!TextUtils.isEmpty(inputText.getText().toString().trim())) {
            Dialog dlg = UiUtils.buildSimpleAlertDialog(
                    this,
                    "退出",
                    "确定要放弃发布吗？",
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The qualified super call runs the default back behaviour directly
                            // instead of re-entering this override, which would show the dialog
                            // again.
                            PublishDuanziActivity.super.onBackPressed();
                        }
                    }
            );
            showDialog(dlg);

        } else {
            super.onBackPressed();
        }
    }

    private void onPickImageFailed() {
        ToastHelper.getInstance().showError(R.string.error_pick_image_failed);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publish_duanzi_topic_layout: {
                AppUtils.hideSoftKeyboard(this);
                if (topicChooseDialog == null)
                    topicChooseDialog = new TopicPopup();
                // Passes the current topic id, or null, into the popup together with a listener
                // for the chosen topic.
                topicChooseDialog.show(
                        this,
                        findViewById(R.id.root_layout),
                        topic == null ? null : topic.getId(),
                        new TopicPopup.TopicSelectListener() {
                            @Override
                            public void onSelected(Topic topic) {
                                // The listener's parameter hides the field of the same name, so
                                // the field is assigned through the outer instance.
                                PublishDuanziActivity.this.topic = topic;
                                updateTopic();
                            }
                        });
            }
            break;

            case R.id.publish_duanzi_topic_clear: {
                topic = null;
                updateTopic();
            }
            break;


            case R.id.publish_duanzi_btn_gonggao:{
                Dialog dialog = AppUtils.buildPrincipleDialog(this);
                showDialog(dialog);
            }
            break;

            case R.id.publish_duanzi_btn_publish: {
                onPublishButtonClicked();
            }
            break;
        }
    }

    private void onPublishButtonClicked() {
        AnalyticsLogger.logPublishDuanziButtonClicked();

        // While a publish is in flight, further taps only show a progress dialog.
        if (isPublishing.get()){
            showDialog(UiUtils.buildSimpleProgressDialog(this, "正在发布中，请稍候....", false));
            return;
        }

        if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
            // Clears input that is only whitespace so the user starts fresh after the error toast.
            inputText.setText("");
            inputText.requestFocus();
            ToastHelper.getInstance().showError("请输入要说的话");
            return;
        }

        // 没有图片
        if (null == selectedImages || selectedImages.isEmpty()) {
            // The flag is set before either path starts, because both paths continue
            // asynchronously.
            isPublishing.set(true);
            publish(null);
        } else {    // 存在图片，上传
            isPublishing.set(true);
            prepareUploadImages();
        }
    }

    /**
     * 拼接图片信息
     * {
     * "width": 1024,
     * "height": 785,
     * "isgif": 1       // 仅 gif 图
     * "key":1231232312321xxx
     * "size":2000000   // 字节大小
     * }
     */
    public JSONArray assembleImages(UploadTask taskGroup) throws JSONException {
        // Returns null when nothing was selected or no task group exists, and publish then sends
        // no image data.
        if (selectedImages.isEmpty() || null == taskGroup) {
            return null;
        }

        JSONArray array = new JSONArray();

        List<UploadFile> tasks = taskGroup.getFileList();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the image dimensions into outWidth and
        // outHeight without building a bitmap. The same options object is reused, and each decode
        // overwrites those fields.
        opts.inJustDecodeBounds = true;
        for (UploadFile file : tasks) {
            File pic = file.getLocalFile();
            // Missing or zero-length files are skipped, so the array can hold fewer entries than
            // the file list.
            if (!pic.exists() || pic.length() <= 0) {
                continue;
            }

            JSONObject o = new JSONObject();
            // GIF status is judged here by the ".gif" extension of the uploaded file, not by the
            // isgif flag stored on the Image.
            if (pic.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                o.put("isgif", 1);
            }
            BitmapFactory.decodeFile(pic.getAbsolutePath(), opts);
            o.put("width", opts.outWidth);
            o.put("height", opts.outHeight);
            // The key is the one generated in uploadImages, which ties this metadata entry to the
            // uploaded file.
            o.put("key", file.getFileKey());
            o.put("size", pic.length());

            array.put(o);
        }

        return array;
    }

    private void prepareUploadImages() {
        // With a stored token the upload starts at once. Otherwise a progress dialog is shown
        // while the token is requested.
        if (!TextUtils.isEmpty(uploadToken)) {
            uploadImages(uploadToken);
        } else {
            showDialog(UiUtils.buildSimpleProgressDialog(this, "正在发布图片....", false));

            ApiCallback tokenCallback = new ApiCallback<DataResponse<String>>() {
                @Override
                public void onError(int errorCode, String msg) {
                    super.onError(errorCode, msg);
                    // Clears the flag and the dialog so the user can tap publish again.
                    isPublishing.set(false);
                    clearDialog();
                    ToastHelper.getInstance().showError("上传图片失败，请重试");
                }

                @Override
                public void onFinish(DataResponse<String> response) {
                    super.onFinish(response);
                    // The fetched token is passed straight to uploadImages and is not stored in
                    // uploadToken.
                    uploadImages(response.getData());
                }
            };
            executeRequest(new CommonApi().getUploadToken(UserManager.getInstance().getLoginUserID(), 2, tokenCallback));
        }
    }

    private void uploadImages(String token) {
        UploadTask taskGroup = new UploadTask();
        UploadFile task;
        String fileKey;
        // Each selected image becomes one UploadFile with a fresh key, and all of them share the
        // same token and task group.
        for (Image image : selectedImages) {
            fileKey = generateFileKey();
            task = new UploadFile.Builder()
                    .localFile(new File(image.getLocalPath()))
                    .fileKey(fileKey)
                    .token(token)
                    .buildTask();

            taskGroup.addTask(task);
        }

        // UploadTask finishes even when a file fails, so failures are recorded here.
        final AtomicBoolean uploadFailed = new AtomicBoolean(false);
        taskGroup.setTaskListener(new UploadTaskListener() {
            @Override
            public void onFileUploadedFailed(UploadTask taskGroup, UploadFile task) {
                uploadFailed.set(true);
            }

            @Override
            public void onFileUploadedSuccess(UploadTask taskGroup, UploadFile task) {
            }

            @Override
            public void onTaskCanceled(Task task) {
            }

            @Override
            public void onTaskFailed(Task task) {
                isPublishing.set(false);
                // Dialog and toast work is posted to the UI thread because this callback is not
                // guaranteed to run on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearDialog();
                        ToastHelper.getInstance().showError("上传图片失败，请重试");
                    }
                });
            }

            @Override
            public void onTaskFinished(Task task) {
                if (uploadFailed.get()) {
                    // Any single file failure sends the whole post down the failure path, so a
                    // partly uploaded set is never published.
                    onTaskFailed(task);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.getInstance().showInfo("上传完毕");
                        JSONArray array = null;
                        try {
                            // If building the metadata throws, array stays null and publish still
                            // runs with no image data.
                            array = assembleImages((UploadTask) task);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        publish(array);
                    }
                });
            }

            @Override
            public void onTaskStart(Task task) {
            }
        });

        TaskManager.getInstance().addTask(taskGroup);
    }

    private void publish(JSONArray images) {
        // The trimmed text is read here, at send time, not when the button was tapped.
        final String body = inputText.getText().toString().trim();

        ApiCallback callback = new ApiCallback<SingleResponse>() {
            @Override
            public void onError(int errorCode, String msg) {
                // Clears the dialog and the flag but keeps the screen open, so the text and images
                // remain for another try.
                super.onError(errorCode, msg);
                clearDialog();
                isPublishing.set(false);
            }

            @Override
            public void onFinish(SingleResponse response) {
                super.onFinish(response);
                // Logs the topic id, or null, and the number of image entries actually sent, which
                // is 0 when images is null.
                AnalyticsLogger.logPublishDuanziSuccess(topic == null ? null : topic.getId(), images == null ? 0 : images.length());

                clearDialog();
                finish();
            }
        };

        Dialog dialog = UiUtils.buildSimpleProgressDialog(this, "正在提交中....", false);
        showDialog(dialog);

        DuanziApi api = new DuanziApi();
        // topic id is null when no topic is chosen. images is null on the text-only path.
        executeRequest(api.post(topic == null ? null : topic.getId(), body, images, callback));
    }


    private String generateFileKey() {
        int random = new Random().nextInt(100000);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The year, month and day are joined as plain
        // numbers without padding.
        String value = "" + now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) + 1) + now.get(Calendar.DATE);
        // The parentheses make the random number and the current millisecond time add as numbers
        // before the sum is appended to the user id.
        value += StringEncoder.encode(UserManager.getInstance().getLoginUserID() + (random + System.currentTimeMillis()));

        return value;
    }
}
