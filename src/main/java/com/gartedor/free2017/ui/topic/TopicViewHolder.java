/*
 * Binds one topic to a list row. A null topic hides the row. Otherwise the row is highlighted when
 * its id matches the selected id, a rounded icon is loaded, and the title and description are
 * filled in. A click goes to the supplied listener with the row's adapter position, or opens the
 * topic's detail screen when no listener was given.
 */
package com.gartedor.free2017.ui.topic;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gartedor.easyandroid.ui.recyclerview.ItemClickListener;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.qiqu.R;

public class TopicViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;

    public TopicViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.topic_item_icon);
        titleView = (TextView) itemView.findViewById(R.id.topic_item_title);
        descView = (TextView) itemView.findViewById(R.id.topic_item_desc);
    }

    public void showTopic(final Topic topic, boolean descWithVideoCount, String selectedId, final ItemClickListener listener) {

        if (topic == null) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);

            // Every bind sets one of the two backgrounds because views are reused between rows.
            // TextUtils.equals also counts two nulls as equal.
            if (TextUtils.equals(selectedId, topic.getId())) {
                itemView.setBackgroundResource(R.drawable.bg_topic_item_selected);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_selector_white);
            }
            
            Glide.with(itemView.getContext())
                    .load(topic.getIcon()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(iconView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Replaces the plain bitmap the target would set with a rounded
                            // drawable. The 4 dp radius is converted to pixels for the current
                            // screen.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(itemView.getResources(), resource);
                            drawable.setCornerRadius(DisplayUtils.dip2px(4.0F));
                            iconView.setImageDrawable(drawable);
                        }
                    });

            titleView.setText(topic.getTitle());

            // The flag picks between getDescStr and the plain getDesc text.
            if (descWithVideoCount) {
            	descView.setText(topic.getDescStr());
            } else {
                descView.setText(topic.getDesc());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects where the row sits
                    // when it is tapped, not when it was bound.
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    } else {
                        TopicDetailActivity.start(v.getContext(), topic);
                    }
                }
            });
        }
    }

}
