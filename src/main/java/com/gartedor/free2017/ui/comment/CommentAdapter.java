/*
 * Shows comments in a RecyclerView, with top-level comments and replies drawn from different row
 * layouts. getDataItemViewType picks the layout, and onCreateDataItemViewHolder inflates that
 * layout into a CommentViewHolder. onBindDataItemViewHolder then fills the name, avatar, time and
 * content and wires the row click to itemClickListener. Row positions go through the base
 * adapter's getItem and toDataPosition rather than indexing the list directly.
 */
package com.gartedor.free2017.ui.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartedor.free2017.data.model.Comment;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.ui.base.adapter.AdRecyclerAdapter;
import com.gartedor.free2017.ui.listitem.impl.CommentItem;
import com.gartedor.free2017.ui.view.image.AvatarImageView;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

/**
 * 评论adapter
 */

public class CommentAdapter extends AdRecyclerAdapter<CommentItem> {

    public CommentAdapter(Context context, ArrayList<CommentItem> list) {
        super(list);
    }


    @Override
    public int getDataItemViewType(int position) {
        CommentItem commentItem = getItem(position);
        //子评论
        boolean isChildComment = commentItem.isComment() && !commentItem.getData().isParentComment();
        // The layout resource id is itself the view type, so onCreateDataItemViewHolder can
        // inflate it without a lookup table; items that are not comments also get the parent
        // layout.
        return isChildComment ? R.layout.listitem_comment_child : R.layout.listitem_comment_parent;
    }

    @Override
    public void onBindDataItemViewHolder(RecyclerView.ViewHolder viewHolder, CommentItem item) {
        Comment comment = item.getData();

        if (comment != null) {
            // The cast holds because onCreateDataItemViewHolder only ever builds CommentViewHolder
            // instances.
            final CommentViewHolder holder = (CommentViewHolder) viewHolder;

            User user = comment.getUser();
            // Without a user the name part of the text is empty.
            holder.nameView.setText(comment.getReplyText());
            if (user != null) {
                // avatarView is null when the inflated layout has no user_iv_head view, so the
                // check lets either row layout leave the avatar out.
                if (holder.avatarView != null) {
                    holder.avatarView.showAvatar(user.getAvatar());
                }

                // The colour is set only when the comment has a user.

                //主评论，按性别设置昵称颜色
                if (comment.isParentComment()) {
                    holder.nameView.setTextColor(holder.nameView.getResources().getColor(user.isMale() ? R.color.gender_male : R.color.gender_female));
                } else {
                    // Replies get one fixed opaque colour instead of the gender colours used for
                    // top-level comments.
                    holder.nameView.setTextColor(0xFFA3A3A3);
                }
            }

            holder.timeView.setText(comment.getTimeStr());
            holder.contentView.setText(comment.getContent());

            // The listener is replaced on every bind and reads the holder's position at click
            // time, so it reflects inserts and removals made after binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        int adapterPosition = holder.getAdapterPosition();
                        itemClickListener.onItemClick(v, toDataPosition(adapterPosition));
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        CommentViewHolder holder;
        // Child rows inflate viewType directly; every other type falls back to the parent layout.
        if (viewType == R.layout.listitem_comment_child) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            holder = new CommentViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_comment_parent, parent, false);
            holder = new CommentViewHolder(itemView);
        }

        return holder;
    }


    /**
     * Caches the row's views once, at creation, so binding does no lookups.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {


        private AvatarImageView avatarView;
        private TextView nameView, timeView, contentView;

        CommentViewHolder(View itemView) {
            super(itemView);

            // findViewById returns null for ids missing from the inflated layout, which is why
            // binding checks avatarView.
            avatarView = itemView.findViewById(R.id.user_iv_head);
            nameView = itemView.findViewById(R.id.comment_item_name);
            timeView = itemView.findViewById(R.id.comment_item_time);
            contentView = itemView.findViewById(R.id.comment_item_content);
        }

    }

}
