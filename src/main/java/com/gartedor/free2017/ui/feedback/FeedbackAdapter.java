/*
 * Binds feedback entries to rows of one layout, each showing content, a type label, a reply marker
 * and a time. Colors are read once in the constructor and reused on every bind. Replied entries
 * show the reply marker with accent-colored content and hide the label. Unreplied entries hide the
 * marker, use the normal text color and show the label.
 */
package com.gartedor.free2017.ui.feedback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartedor.free2017.data.model.Feedback;
import com.gartedor.free2017.ui.base.adapter.AdRecyclerAdapter;
import com.gartedor.free2017.ui.listitem.impl.FeedBackItem;
import com.gartedor.free2017.util.DateUtil;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

public class FeedbackAdapter extends AdRecyclerAdapter<FeedBackItem> {

    private int feedbackBugColor;
    private int feedbackAdviceColor;
    private int feedbackAskColor;
    private int feedbackOtherColor;
    private int accentColor;
    private int textColor;

    /**
     * Resolves every color up front so binding does no resource lookups; the given list becomes
     * the superclass's data set.
     */
    public FeedbackAdapter(Context context,
                           ArrayList<FeedBackItem> data) {
        super(data);
        Resources resources = context.getResources();
        feedbackBugColor = resources.getColor(R.color.feedback_bug);
        feedbackAdviceColor = resources.getColor(R.color.feedback_advice);
        feedbackAskColor = resources.getColor(R.color.feedback_ask);
        feedbackOtherColor = resources.getColor(R.color.feedback_other);
        accentColor = resources.getColor(R.color.colorAccent);
        textColor = resources.getColor(R.color.text_color_1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_feedback, parent, false);
        return new FeedbackViewHolder(view);
    }

    @Override
    public int getDataItemViewType(int position) {
        // Every data row uses the same view type and layout.
        return 0;
    }

    @Override
    public void onBindDataItemViewHolder(RecyclerView.ViewHolder holder, FeedBackItem item) {
        FeedbackViewHolder vh = (FeedbackViewHolder) holder;
        Feedback data = item.getData();
        // An item without data leaves the recycled row showing whatever it last bound.
        if (data != null) {
            if (data.isReplyed()) {
                vh.tvReply.setVisibility(View.VISIBLE);
                vh.tvContent.setTextColor(accentColor);
                vh.tvLabel.setVisibility(View.GONE);
            } else {
                vh.tvReply.setVisibility(View.GONE);
                vh.tvContent.setTextColor(textColor);
                vh.tvLabel.setVisibility(View.VISIBLE);
            }
            vh.tvContent.setText(data.getContent());
            String text = "";
            // Types 1 to 4 match the codes PublishFeedbackFragment sends; any other type keeps an
            // empty label text on the "other" color.
            int labelColor = feedbackOtherColor;
            switch (data.getType()) {
                case 1:
                    text = "错误";
                    labelColor = feedbackBugColor;
                    break;
                case 2:
                    text = "建议";
                    labelColor = feedbackAdviceColor;
                    break;
                case 3:
                    text = "提问";
                    labelColor = feedbackAskColor;
                    break;
                case 4:
                    text = "其他";
                    labelColor = feedbackOtherColor;
                    break;
                default:
                    break;
            }
            GradientDrawable bg = (GradientDrawable) vh.tvLabel.getBackground();
            // mutate gives this row its own drawable state, so tinting one label does not recolor
            // other views sharing the same background resource; SRC_IN swaps the shape's color
            // while keeping its outline.
            bg.mutate().setColorFilter(labelColor, PorterDuff.Mode.SRC_IN);
            vh.tvLabel.setText(text);
            // The entry time is in seconds and the formatter takes milliseconds; the long literal
            // keeps the product in long arithmetic, so 1500000000 becomes 1500000000000 without
            // int overflow.
            vh.tvTime.setText(DateUtil.timeStamp2Time(data.getTime() * 1000L));
        }
    }

    /**
     * Holds the four text views, looked up once per inflated row so binding does no view searches.
     */
    class FeedbackViewHolder extends RecyclerView.ViewHolder {
        public TextView tvReply;
        public TextView tvContent;
        public TextView tvLabel;
        public TextView tvTime;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            tvReply = (TextView) itemView.findViewById(R.id.feedback_replay);
            tvContent = (TextView) itemView.findViewById(R.id.feedback_content);
            tvLabel = (TextView) itemView.findViewById(R.id.feedback_label);
            tvTime = (TextView) itemView.findViewById(R.id.feedback_time);
        }
    }
}
