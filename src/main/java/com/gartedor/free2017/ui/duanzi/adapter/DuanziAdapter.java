/*
 * Feeds DuanziItem rows to a RecyclerView, choosing a layout and a view holder for each row kind:
 * topic, volume, video duanzi or plain duanzi. Every duanzi row is bound with the shared item
 * width, GIF flag and topic flag. Row taps reach actionHandler, which lets an optional external
 * DuanziActionListener try first and otherwise likes, toggles shoucang, or opens the topic, image
 * preview or detail screen. Like and shoucang changes are saved through DuanziRepository and sent
 * to the server tagged with this adapter's hashCode(), so onDestroyed can cancel them. Adapter
 * positions from view holders are turned into data indexes through toDataPosition before getItem
 * is called.
 */
package com.gartedor.free2017.ui.duanzi.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartedor.net.http.request.RequestManager;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.database.dao.DuanziRepository;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.social.CommonApi;
import com.gartedor.free2017.ui.base.adapter.AdRecyclerAdapter;
import com.gartedor.free2017.ui.common.ImagePreviewActivity;
import com.gartedor.free2017.ui.duanzi.DuanziDetailActivity;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.free2017.ui.topic.TopicDetailActivity;
import com.gartedor.free2017.ui.topic.TopicViewHolder;
import com.gartedor.free2017.ui.volume.VolumeViewHolder;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

/**
 * 段子列表的RecyclerView.Adapter
 */

public class DuanziAdapter extends AdRecyclerAdapter<DuanziItem> {

    /**
     * Passed to video view holders, which read its layout manager to rebind the other visible rows
     * when playback starts.
     */
    private RecyclerView recyclerView;
    private boolean showTopic = true;
    /**
     * Width in pixels given to every duanzi row for sizing its images and video; it is fixed at
     * construction.
     */
    private int itemWidth;
    /**
     * Whether bound rows may animate GIFs; SimpleDuanziViewHolder also requires
     * ApiConfig.needPlayGif() before it animates one.
     */
    private boolean playGif = false;

    /**
     * Optional external handler and may be null; whenever one of its consulted callbacks returns
     * true, the matching default action is skipped.
     */
    private DuanziActionListener actionListener;
    /**
     * Handler passed to every bound row. onMultiImageItemClicked is not overridden here, so it
     * keeps the base behaviour: it opens the preview directly without asking actionListener.
     */
    private DuanziActionListener actionHandler = new DefaultDuanziActionListener() {
        @Override
        public boolean onLiked(View v, int position) {
            // 外部的actionListener优先处理点赞按钮的点击事件
            boolean result = false;
            if (actionListener != null) {
                result = actionListener.onLiked(v, position);
            }
            if (!result) {
                likeDuanzi(position);
            }
            // Reports the tap as handled whether the external listener or likeDuanzi took it.
            return true;
        }

        @Override
        public boolean onShoucang(View v, int position) {
            // 外部的actionListener优先处理收藏按钮的点击事件
            boolean result = false;
            if (actionListener != null) {
                result = actionListener.onShoucang(v, position);
            }
            if (!result) {
                // The row has already flipped its button before this call; toggleShoucang either
                // commits that change or redraws the row.
                toggleShoucang(v.getContext(), position);
            }
            return true;
        }

        @Override
        public boolean onTopicClicked(View v, int position) {
            // 外部的actionListener优先处理话题的点击事件
            boolean result = false;
            if (actionListener != null) {
                result = actionListener.onTopicClicked(v, position);
            }
            if (!result) {
                // A negative result means the tapped row has no data item, so nothing is opened
                // and false is returned.
                position = toDataPosition(position);
                if (position < 0) {
                    result = false;
                } else {
                    DuanziItem item = getItem(position);
                    if (item != null && item.getData() != null) {
                        Duanzi duanzi = item.getData();
                        // Only the topic id and name are carried from the duanzi into the Topic
                        // handed to the detail screen.
                        Topic topic = new Topic(duanzi.getTopicId(), duanzi.getTopicName());
                        TopicDetailActivity.start(v.getContext(), topic);
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onSingleImageClicked(View v, int position) {
            // 外部的actionListener优先处理单张图片的点击事件
            boolean result = false;
            if (actionListener != null) {
                result = actionListener.onSingleImageClicked(v, position);
            }
            if (!result) {
                position = toDataPosition(position);
                if (position < 0) {
                    result = false;
                } else {
                    DuanziItem item = getItem(position);
                    if (!item.isAd() && item.getData() != null) {
                        Duanzi duanzi = item.getData();
                        ArrayList<Image> images = duanzi.getImages();
                        // Passes the duanzi's whole image list and starts the preview at index 0.
                        ImagePreviewActivity.start(v.getContext(), images, 0, null);
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onCommentClicked(View v, int position) {
            // Unlike the other handlers, this one never consults actionListener; any non-ad row
            // with data opens its detail screen.
            boolean result = false;
            position = toDataPosition(position);
            if (position < 0) {
                result = false;
            } else {
                DuanziItem item = getItem(position);
                if (!item.isAd() && item.getData() != null) {
                    Duanzi duanzi = item.getData();
                    DuanziDetailActivity.start(v.getContext(), duanzi);
                    result = true;
                }
            }
            return result;
        }
    };

    public DuanziAdapter(ArrayList<DuanziItem> items, RecyclerView recyclerView) {
        super(items);
        this.recyclerView = recyclerView;
        // Screen width minus the keyline_12 margin on both sides. For example, a 1080 px screen
        // with a 48 px keyline gives 984 px.
        itemWidth = DisplayUtils.getScreenWidth(null) - DisplayUtils.dimen2px(R.dimen.keyline_12) * 2;
    }

    public void setOnDuanziActionListener(DuanziActionListener listener) {
        actionListener = listener;
    }

    public void setShowTopic(boolean showTopic) {
        this.showTopic = showTopic;
    }

    public void setPlayGif(boolean play) {
        playGif = play;
    }

    /**
     * Updates the GIF flag and rebinds the rows from firstVisible to lastVisible, treating those
     * values as adapter positions. Rows whose view is a VideoDuanziItemView are skipped so their
     * player is not rebound. A position with no laid-out view yields null and is still notified.
     */
    public void setPlayGif(boolean play, int firstVisible, int lastVisible, LinearLayoutManager llm) {
        playGif = play;
        for (int i = firstVisible; i <= lastVisible; i++) {
            View view = llm.findViewByPosition(i);
            if (view instanceof VideoDuanziItemView) {
                continue;
            }
            notifyItemChanged(i);
        }
    }

    private void toggleShoucang(Context context, final int position) {
        // Only a logged-in user changes the state. Otherwise the else branch redraws the adapter
        // position, which undoes the flipped button that the row's click already showed.
        if (UserManager.checkLogin(context)) {
            int realPosition = toDataPosition(position);
            if (realPosition < 0) {
                return;
            }
            DuanziItem item = getItem(realPosition);
            if (item != null && item.getData() != null) {
                Duanzi duanzi = item.getData();
                // Flips the stored state, saves it locally, and then sends it to the server. The
                // row is not redrawn because its button already shows the new state.
                boolean isShoucang = !duanzi.isShoucang();
                duanzi.setShoucang(isShoucang);
                new DuanziRepository().update(duanzi);

                // 上传收藏状态到服务器
                CommonApi api = new CommonApi();
                // Tagged with hashCode() so that onDestroyed can cancel the request.
                RequestManager.runRequest(api.shoucang(duanzi.getId(), 2, null), hashCode());

                AnalyticsLogger.logDuanziShoucang(duanzi);
            }
        } else {
            // 未登录：收藏状态没有改变，重绘按钮
            notifyItemChanged(position);
        }
    }

    /**
     * Likes the duanzi at an adapter position only once. A duanzi that is already liked is left
     * alone, so repeated taps save and send nothing.
     */
    private void likeDuanzi(final int position) {
        int realPosition = toDataPosition(position);
        if (realPosition < 0) {
            return;
        }
        DuanziItem item = getItem(realPosition);
        if (item != null && item.getData() != null) {
            Duanzi duanzi = item.getData();
            if (!duanzi.isLiked()) {
                duanzi.like();
                DuanziRepository repo = new DuanziRepository();
                repo.insertOrReplace(duanzi);
                // Redraws using the adapter position, not the data index, so the new like state
                // appears in the row.
                notifyItemChanged(position);

                // 上传点赞状态到服务器
                DuanziApi api = new DuanziApi();
                RequestManager.runRequest(api.like(duanzi.getId(), null), hashCode());

                AnalyticsLogger.logDuanziLike(duanzi);
            }
        }
    }

    @Override
    public int getDataItemViewType(int position) {
        DuanziItem item = getItem(position);
        if (item.isTopic()) {
            return R.layout.listitem_topic;
        } else if (item.isVolume()) {
            return R.layout.listitem_volume;
        } else if (item.isVideoDuanzi()) {
            return R.layout.duanzi_item_video;
        }
        return R.layout.duanzi_item_simple;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Unknown view types fall through to the simple layout together with duanzi_item_simple.
        switch (viewType) {
            case R.layout.listitem_topic:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_topic,
                        parent, false);
                holder = new TopicViewHolder(view);
                break;

            case R.layout.listitem_volume:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_volume,
                        parent, false);
                holder = new VolumeViewHolder(view);
                break;

            case R.layout.duanzi_item_video:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.duanzi_item_video,
                        parent, false);
                holder = new VideoDuanziViewHolder(view, recyclerView);
                break;

            case R.layout.duanzi_item_simple:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.duanzi_item_simple,
                        parent, false);
                holder = new SimpleDuanziViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindDataItemViewHolder(RecyclerView.ViewHolder holder, DuanziItem item) {
        if (item.isTopic()) {
            TopicViewHolder topicHolder = (TopicViewHolder) holder;
            topicHolder.showTopic(item.getTopic(),false, null, null);
        } else if (item.isVolume()) {
            VolumeViewHolder volumeViewHolder = (VolumeViewHolder) holder;
            volumeViewHolder.showVolume(item.getVolume(), null);
        } else {
            Duanzi data = item.getData();
            if (data == null) {
                // Rows without data are hidden. Because holders are recycled, the next branch
                // makes them visible again when they are reused for a row that has data.
                holder.itemView.setVisibility(View.GONE);
            } else {
                if (holder.itemView.getVisibility() != View.VISIBLE) {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                // The cast below relies on data.isVideo() agreeing with item.isVideoDuanzi(),
                // which chose the holder type in getDataItemViewType.
                if (data.isVideo()) {
                    VideoDuanziViewHolder videoHolder = (VideoDuanziViewHolder) holder;
                    videoHolder.showDuanzi(data, itemWidth, playGif, showTopic, actionHandler, itemClickListener);
                } else {
                    SimpleDuanziViewHolder simpleHolder = (SimpleDuanziViewHolder) holder;
                    simpleHolder.showDuanzi(data, itemWidth, playGif, showTopic, actionHandler, itemClickListener);
                }
            }
        }
    }

    /**
     * Rebinds every row.
     */
    public void gotoBackground() {
        notifyDataSetChanged();
    }

    /**
     * Cancels any like or shoucang request still running under this adapter's tag.
     */
    public void onDestroyed() {
        RequestManager.cancelRequest(hashCode());
    }

    public void gotoForeground() {
    }
}
