/*
 * Binds the parts shared by every duanzi row: the author line, text, topic tag, like, comment,
 * shoucang and share buttons, and whole-row clicks. showDuanzi sets all click listeners again on
 * every bind. Each listener reads getAdapterPosition() when clicked, so it reports the row's
 * current position rather than the one at bind time, and forwards it to the given
 * DuanziActionListener or ItemClickListener. Subclasses add their media in their own showDuanzi
 * after calling this one, and stop that media in release.
 */
package com.gartedor.free2017.ui.duanzi.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gartedor.easyandroid.ui.recyclerview.ItemClickListener;
import com.gartedor.free2017.share.ShareData;
import com.gartedor.free2017.share2.ShareDialog;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.ui.view.image.AvatarImageView;
import com.gartedor.qiqu.R;

public abstract class DuanziViewHolder extends RecyclerView.ViewHolder {

    private View userInfoView;
    private AvatarImageView avatarView;
    private TextView userNameView;
    private TextView contentView;

    private TextView topicView;
    private TextView likeView;
    private TextView commentView;
    private TextView shoucangView;
    private TextView shareView;

    /**
     * Looks up the shared views by id. Both subclass layouts must contain them, because showDuanzi
     * uses these fields without null checks.
     */
    public DuanziViewHolder(View itemView) {
        super(itemView);

        userInfoView = itemView.findViewById(R.id.duanzi_item_user_info);
        avatarView = (AvatarImageView) itemView.findViewById(R.id.duanzi_item_user_avatar);
        userNameView = (TextView) itemView.findViewById(R.id.duanzi_item_user_name);
        contentView = (TextView) itemView.findViewById(R.id.duanzi_item_content);
        topicView = (TextView) itemView.findViewById(R.id.duanzi_item_topic);

        shareView = (TextView) itemView.findViewById(R.id.duanzi_item_share);

        likeView = (TextView) itemView.findViewById(R.id.duanzi_item_like);
        commentView = (TextView) itemView.findViewById(R.id.duanzi_item_comment);
        shoucangView = (TextView) itemView.findViewById(R.id.duanzi_item_shoucang);
    }

    /**
     * Chooses a video holder for a video duanzi, which needs the RecyclerView, and a simple holder
     * otherwise. A video row's view must be a VideoDuanziItemView because that holder casts it.
     */
    public static DuanziViewHolder newInstance(Duanzi duanzi, View view, RecyclerView recyclerView) {
        DuanziViewHolder holder;
        if (duanzi.isVideo()) {
            holder = new VideoDuanziViewHolder(view, recyclerView);
        } else {
            holder = new SimpleDuanziViewHolder(view);
        }

        return holder;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    /**
     * Sets the colour and icon from the liked state. A count of zero or less shows the fixed label
     * instead of a number.
     */
    public void refreshLike(Duanzi duanzi) {
        int likeCnt = duanzi.getLikecnt();

        if (duanzi.isLiked()) {
            likeView.setTextColor(0xffFF7043);
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_zan_primary_20dp,0, 0,0);
        } else {
            likeView.setTextColor(0xffBABABA);
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_zan_gray_20dp, 0, 0, 0);
        }

        if (likeCnt > 0) {
            likeView.setText(likeCnt + "");
        } else {
            likeView.setText("赞");
        }
    }

    /**
     * Called on bind and also, with the flipped value, straight from the shoucang click before the
     * action listener runs.
     */
    public void refreshShoucang(boolean isShoucang) {
        if (isShoucang) {
            shoucangView.setText("已收藏");
            shoucangView.setTextColor(0xffFF7043);
            shoucangView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shoucang_primary_20dp,0, 0,0);
        } else {
            shoucangView.setText("收藏");
            shoucangView.setTextColor(0xffBABABA);
            shoucangView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shoucang_gray_20dp,0, 0,0);
        }
    }

    public void showDuanzi(final Duanzi duanzi, int itemWidth, boolean playGif, boolean showTopic,
                           final DuanziActionListener actionListener, final ItemClickListener itemClickListener) {
        User author = duanzi.getAuthor();
        // With no author the whole user line is hidden; otherwise the name colour depends on
        // isMale().
        if (author == null) {
            userInfoView.setVisibility(View.GONE);
        } else {
            userInfoView.setVisibility(View.VISIBLE);
            avatarView.showAvatar(author.getAvatar());
            userNameView.setText(author.getName());
            userNameView.setTextColor(author.isMale() ? 0xff29B6F6 : 0xffF06292);
        }

        if (TextUtils.isEmpty(duanzi.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(duanzi.getContent());
        }

        // 点赞
        refreshLike(duanzi);

        // 话题
        if (showTopic && !TextUtils.isEmpty(duanzi.getTopicId())) {
            // Reached only when the adapter allows topics and the duanzi has a non-empty topic id.
            topicView.setVisibility(View.VISIBLE);
            topicView.setText("#"+duanzi.getTopicName());
            topicView.setTag(R.id.tag_view_data, duanzi);
            topicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onTopicClicked(v, getAdapterPosition());
                    }
                }
            });
        } else {
            topicView.setVisibility(View.GONE);
        }

        // Puts the count in front of the label only when it is positive.
        int commentCnt = duanzi.getCmcount();
        if (commentCnt > 0) {
            commentView.setText(commentCnt + "评论");
        } else {
            commentView.setText("评论");
        }

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCommentClicked(v, getAdapterPosition());
                }
            }
        });

        int likeIcon = duanzi.isLiked() ? R.drawable.ic_zan_primary_20dp : R.drawable.ic_zan_gray_20dp;
        likeView.setCompoundDrawablesWithIntrinsicBounds(likeIcon, 0, 0, 0);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onLiked(v, getAdapterPosition());
                }
            }
        });

        refreshShoucang(duanzi.isShoucang());
        shoucangView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the new state at once. It reads isShoucang() before the adapter's handler
                // flips the model, and the adapter redraws the row if the change is refused.
                refreshShoucang(!duanzi.isShoucang());
                if (actionListener != null) {
                    actionListener.onShoucang(v, getAdapterPosition());
                }
            }
        });

        // Sharing is handled here and never goes through the action listener.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog = new ShareDialog();
                ShareData<Duanzi> shareData = new ShareData<>();
                shareData.setData(duanzi);
                shareDialog.show(v.getContext(), shareData);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });

        // Returns true only when a listener is present; otherwise the long click is reported as
        // not consumed.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean result = false;
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(v, getAdapterPosition());
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Stops any media that the subclass plays for this row.
     */
    public abstract void release();
}
