/*
 * Collects a feedback type and text, posts them to the server and reports success. The four type
 * views act as a single choice held in feedbackType, with advice (2) chosen at start. Sending
 * trims the text, rejects empty input, and disables the form while the request runs; either
 * callback re-enables it. On success it broadcasts the new entry and then notifies the host
 * activity, which is told only if it implements OnFeedbackPublishedListener.
 */
package com.gartedor.free2017.ui.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.broadcast.Broadcasts;
import com.gartedor.free2017.data.model.Feedback;
import com.gartedor.free2017.network.api.feedback.FeedbackApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.listitem.impl.FeedBackItem;
import com.gartedor.free2017.ui.view.ProgressButton;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

public class PublishFeedbackFragment extends BaseFragment
        implements View.OnClickListener {

    private TextView typeBugView;
    private TextView typeAdviceView;
    private TextView typeAskView;
    private TextView typeOtherView;
    private EditText contentEditText;
    private ProgressButton sendButton;
    /**
     * Stays null when the host does not implement the interface; its use in the response callback
     * checks for null.
     */
    private PublishFeedbackFragment.OnFeedbackPublishedListener publishListener;

    /**
     * Codes follow the view ids: 1 bug, 2 advice, 3 ask, 4 other; the adapter maps the same codes
     * to labels.
     */
    private int feedbackType = 2;

    @Override
    public int getLayout() {
        return R.layout.frag_publish_feedback;
    }

    @Override
    public void initViews() {
        typeBugView = (TextView) findViewById(R.id.publish_feedback_type_bug);
        typeAdviceView = (TextView) findViewById(R.id.publish_feedback_type_advice);
        typeAskView = (TextView) findViewById(R.id.publish_feedback_type_ask);
        typeOtherView = (TextView) findViewById(R.id.publish_feedback_type_other);
        contentEditText = (EditText) findViewById(R.id.publish_feedback_et_content);
        sendButton = (ProgressButton) findViewById(R.id.publish_feedback_btn_send);

        typeBugView.setOnClickListener(this);
        typeAdviceView.setOnClickListener(this);
        typeAskView.setOnClickListener(this);
        typeOtherView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Applies the stored type so the selection views reflect it once they exist.
        setFeedbackType(feedbackType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface makes this cast throw; the exception is only printed,
            // and publishing still works without notifying the host.
            this.publishListener = (PublishFeedbackFragment.OnFeedbackPublishedListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one of the four views ends up selected; any type other than 1, 2 or 3 selects the
     * "other" view.
     */
    private void setFeedbackType(int type) {
        feedbackType = type;
        switch (type) {
            case 1:
                typeBugView.setSelected(true);
                typeAdviceView.setSelected(false);
                typeAskView.setSelected(false);
                typeOtherView.setSelected(false);
                break;
            case 2:
                typeBugView.setSelected(false);
                typeAdviceView.setSelected(true);
                typeAskView.setSelected(false);
                typeOtherView.setSelected(false);
                break;
            case 3:
                typeBugView.setSelected(false);
                typeAdviceView.setSelected(false);
                typeAskView.setSelected(true);
                typeOtherView.setSelected(false);
                break;
            default:
                typeBugView.setSelected(false);
                typeAdviceView.setSelected(false);
                typeAskView.setSelected(false);
                typeOtherView.setSelected(true);
                break;
        }
    }

    /**
     * 提交反馈信息
     *
     * @param content 反馈内容
     */
    private void submitFeedback(String content, int type) {

        ApiCallback<DataResponse<FeedBackItem>> respListener = new ApiCallback<DataResponse<FeedBackItem>>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                restoreForm();
            }

            @Override
            public void onFinish(DataResponse<FeedBackItem> response) {
                super.onFinish(response);
                // The form is restored before any other handling, so it is usable again whatever
                // the response holds.
                restoreForm();
                if (response.getData() != null) {
                    FeedBackItem feedBackItem = response.getData();
                    // The broadcast carries the entry to any registered list receiver, and the
                    // listener call afterwards lets the host show the list.
                    Broadcasts.sendFeedbackPublished(feedBackItem.getData());
                    if (publishListener != null) {
                        publishListener.onPublished(feedBackItem.getData());
                    }
                }
                // The text is cleared after any finished response, even one without data; an error
                // leaves it in place so it can be resent.
                contentEditText.setText(null);
            }
        };

        String userId = UserManager.getInstance().getLoginUserID();
        sendRequest(new FeedbackApi().publishFeedback(userId, content, type, respListener));
    }

    private void restoreForm() {
        sendButton.stopProgress();
        contentEditText.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publish_feedback_type_bug:
                setFeedbackType(1);
                break;
            case R.id.publish_feedback_type_advice:
                setFeedbackType(2);
                break;
            case R.id.publish_feedback_type_ask:
                setFeedbackType(3);
                break;
            case R.id.publish_feedback_type_other:
                setFeedbackType(4);
                break;
            case R.id.publish_feedback_btn_send:
                publishFeedback();
                break;
            default:
                break;
        }
    }

    public void publishFeedback() {
        // Trimming makes input of only spaces count as empty.
        String feedbackContent = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(feedbackContent)) {
            // Empty input shows a prompt and puts focus back on the field, with no request sent.
            ToastHelper.getInstance().showInfo("请输入反馈内容");
            contentEditText.requestFocus();
        } else {
            sendButton.startProgress();
            // Input stays disabled while the request is in flight. Either response callback
            // re-enables it through restoreForm.
            contentEditText.setEnabled(false);
            submitFeedback(feedbackContent, feedbackType);
        }
    }

    /**
     * Implemented by the host activity; called once per successful publish with the entry the
     * server returned.
     */
    public interface OnFeedbackPublishedListener {

        void onPublished(Feedback feedback);
    }
}
