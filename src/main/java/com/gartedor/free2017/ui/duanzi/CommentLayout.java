/*
 * Provides a self-contained comment input bar. After inflation, onFinishInflate looks up the edit
 * box, the send button and the reply banner. The host must call setData with the target id and
 * type before any send. Tapping send runs submitComment, which checks login, rejects blank text,
 * hides the keyboard, shows progress and posts through CommonApi, tagging the request with this
 * view's hashCode so onDetachedFromWindow can cancel it. setReplyComment and clearReplyComment
 * keep the replyComment field and the banner in step, and on success the listener gets both the
 * reply target and the new comment before that state is cleared.
 */
package com.gartedor.free2017.ui.duanzi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedor.net.http.request.RequestManager;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.easyandroid.ui.lineview.DrawLineLinearLayout;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.model.Comment;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.social.CommonApi;
import com.gartedor.free2017.ui.listitem.impl.CommentItem;
import com.gartedor.free2017.ui.view.ProgressButton;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

/**
 * 段子评论布局，可以单独添加到需要的界面，把评论数据的绑定交给Activity/Fragment进行即可
 */
public class CommentLayout extends DrawLineLinearLayout implements View.OnClickListener {
    private EditText editText;
    private ProgressButton sendButton;
    private View replyLayout;
    private TextView replyUserText;
    private ImageView clearButton;
    /**
     * Optional; submitComment checks it for null before notifying.
     */
    private CommentActionListener actionListener;
    /**
     * dataId and dataType are set by setData and sent unchanged with every submit, so setData must
     * run before the first send.
     */
    private String dataId;
    private int dataType;
    /**
     * The comment being replied to; null makes the next submit a top-level comment, otherwise its
     * id goes with the request.
     */
    private Comment replyComment;

    public CommentLayout(Context context) {
        super(context);
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommentLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Resets the field and hides the banner together, so the next submit is top-level.
     */
    private void clearReplyComment() {
        replyComment = null;
        replyUserText.setText(null);
        replyLayout.setVisibility(View.GONE);
    }

    private void submitComment() {
        // Without a login nothing is sent and the typed text is kept.
        if (!UserManager.getInstance().checkLogin(getContext())) {
            return;
        }
        // Trimming makes a whitespace-only entry count as empty.
        String comment = editText.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {

            editText.requestFocus();
            // Clears any whitespace left in the box after the check above found it empty.
            editText.setText("");
            ToastHelper.getInstance().showError("请输入评论内容");
            return;
        }
        // The view's context must be an Activity for this cast to succeed.
        AppUtils.hideSoftKeyboard((Activity) getContext());
        // Progress is stopped in both onError and onFinish, so the button never stays busy after a
        // reply.
        sendButton.startProgress();
        // 提交评论
        ApiCallback<DataResponse<CommentItem>> callback = new ApiCallback<DataResponse<CommentItem>>() {
            @Override
            public void onError(int statusCode, String errorMessage) {
                super.onError(statusCode, errorMessage);
                sendButton.stopProgress();
            }

            @Override
            public void onFinish(DataResponse<CommentItem> response) {
                super.onFinish(response);
                sendButton.stopProgress();
                CommentItem item = response.getData();
                Comment newComment = item.getData();
                // The listener is notified and the input cleared only when the response carries a
                // comment with a user; otherwise the text and reply target stay in place.
                if (newComment != null && newComment.getUser() != null) {
                    if (actionListener != null) {
                        // The listener is called before clearReplyComment so it still receives the
                        // reply target that was active at submit time.
                        actionListener.onComment(replyComment, newComment);
                    }
                    clearReplyComment();
                    editText.setText("");

                }
            }
        };

        CommonApi api = new CommonApi();
        // The hashCode tag ties this request to the cancel in onDetachedFromWindow.
        RequestManager.runRequest(api.comment(dataId, comment, replyComment != null ? replyComment.getId() : null, dataType, callback), hashCode());
    }

    /**
     * A null or empty content keeps whatever text is already in the box and only brings up the
     * keyboard.
     */
    public void beginEdit(String content) {
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }
        // 显示软键盘
        AppUtils.showSoftKeyboard(getContext(), editText);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.duanzi_bottom_comment_send: {
                submitComment();

                break;
            }
            case R.id.comment_replay_clear: {
                clearReplyComment();
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any in-flight submit tagged with this view's hashCode.
        RequestManager.cancelRequest(hashCode());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated children; the listeners are attached only once all
        // views are found.
        editText = (EditText) findViewById(R.id.duanzi_bottom_comment_edittext);
        sendButton = (ProgressButton) findViewById(R.id.duanzi_bottom_comment_send);
        replyLayout = findViewById(R.id.comment_replay_layout);
        replyUserText = (TextView) findViewById(R.id.comment_replay_user);
        clearButton = (ImageView) findViewById(R.id.comment_replay_clear);
        clearButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    public void setData(String dataId, int type) {
        this.dataId = dataId;
        this.dataType = type;
    }

    public void setOnActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Passing null clears the reply state instead of showing the banner.
     */
    public void setReplyComment(Comment comment) {
        this.replyComment = comment;
        if (this.replyComment != null) {
            User user = comment.getUser();
            // With no user, the name is empty, so the styled span below has zero length.
            String userName = "";
            if (user != null) {
                userName = user.getName();
            }
            String text = "回复 " + userName + " : " + comment.getContent();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getContext(), R.style.Comment_Reply_UserName);
            // The prefix "回复 " is three characters long, so for the user "Ann" start is 3 and end
            // is 6. This styles only the name and not the prefix or the quoted content.
            int start = "回复 ".length();
            int end = "回复 ".length() + userName.length();
            builder.setSpan(textAppearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            replyUserText.setText(builder);
            replyLayout.setVisibility(VISIBLE);

            // 显示软键盘
            AppUtils.showSoftKeyboard(getContext(), editText);
        } else {
            clearReplyComment();
        }
    }

    /**
     * replyTo is the reply target at submit time, null for a top-level comment.
     */
    public interface CommentActionListener {
        /**
         * Called once per successful submit.
         */
        void onComment(Comment replyTo, Comment newComment);
    }
}
