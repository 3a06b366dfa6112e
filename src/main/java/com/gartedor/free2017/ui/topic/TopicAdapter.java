package com.gartedor.free2017.ui.topic;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartedor.free2017.ui.base.adapter.AdRecyclerAdapter;
import com.gartedor.free2017.ui.listitem.impl.TopicItem;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

/**
 * Topic list for the chooser. The row whose id equals selectedId is marked as chosen.
 */
public class TopicAdapter extends AdRecyclerAdapter<TopicItem> {

    public TopicAdapter(ArrayList<TopicItem> datas) {
        super(datas);
    }

    private String selectedId;

    /**
     * If the id has not changed (two nulls count as equal), it returns early and skips a full
     * redraw.
     */
    public void setSelectedId(String selectedId) {
        if (TextUtils.equals(selectedId, this.selectedId)) return;
        this.selectedId = selectedId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getDataItemViewType(int position) {
        // There is only one row type, and the layout id serves as the view type.
        return R.layout.listitem_topic;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_topic, parent, false);
        return new TopicViewHolder(itemView);
    }

    /**
     * Every row is bound with the current selectedId, which is why changing it needs a full
     * notifyDataSetChanged.
     */
    @Override
    public void onBindDataItemViewHolder(RecyclerView.ViewHolder holder, TopicItem item) {
        ((TopicViewHolder) holder).showTopic(item.getData(), true, selectedId, itemClickListener);
    }

}
