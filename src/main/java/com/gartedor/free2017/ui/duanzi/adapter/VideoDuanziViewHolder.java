/*
 * Adds a video player to a duanzi row. Each bind sizes the player through VideoPlaybackTracker,
 * hands it the duanzi and installs playerListener. When playback starts, that listener rebinds
 * every other visible row through the RecyclerView's adapter. release stops the player.
 */
package com.gartedor.free2017.ui.duanzi.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gartedor.easyandroid.ui.recyclerview.ItemClickListener;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.ui.view.video.PlayerListener;
import com.gartedor.free2017.ui.view.video.QiVideoPlayer;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.VideoPlaybackTracker;
import com.gartedor.qiqu.R;

public class VideoDuanziViewHolder extends DuanziViewHolder {

    private VideoDuanziItemView videoItemView;
    private QiVideoPlayer player;
    private RecyclerView recyclerView;

    /**
     * The item view is cast to VideoDuanziItemView, and the player is stored on it so code holding
     * only the view can reach the player.
     */
    public VideoDuanziViewHolder(View itemView, RecyclerView recyclerView) {
        super(itemView);
        videoItemView = (VideoDuanziItemView) itemView;
        player = (QiVideoPlayer) itemView.findViewById(R.id.duanzi_item_video_player);
        videoItemView.videoPlayer = player;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.duanzi_item_video;
    }

    @Override
    public void release() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Only onStartPlay acts; onFullScreen returns false and the other callbacks do nothing.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public boolean onFullScreen(View view, Duanzi duanzi) {
            return false;
        }

        @Override
        public void onShare(View view, Duanzi duanzi) {

        }

        @Override
        public void onPause(View view, Duanzi duanzi) {

        }

        @Override
        public void onStartPlay(View view, final Duanzi duanzi) {
            if (recyclerView != null) {
                // Requires a LinearLayoutManager. Each visible position is compared with this
                // holder's adapter position; that row alone is skipped and every other visible row
                // is notified to rebind.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisible = llm.findFirstVisibleItemPosition();
                int lastVisible = llm.findLastVisibleItemPosition();
                int myPosition = getAdapterPosition();
                for (int i = firstVisible; i <= lastVisible; i++) {
                    if (myPosition == i) {
                        continue;
                    }
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    };

    @Override
    public void showDuanzi(final Duanzi duanzi, int itemWidth, boolean playGif, boolean showTopic,
                           final DuanziActionListener actionListener, final ItemClickListener itemClickListener) {
        super.showDuanzi(duanzi, itemWidth, playGif, showTopic, actionListener, itemClickListener);
        if (player == null) {
            return;
        }

        // The player gets the full item width and the height that VideoPlaybackTracker derives
        // from the video for that width.
        int itemHeight = VideoPlaybackTracker.getVideoHeight(duanzi.getVideo(), itemWidth, true);
        if (Logger.isDebug()) {
            Logger.d("TEST", "videoWidth " + itemWidth + ":" + itemHeight + "  " + duanzi.getVideo());
        }
        ViewGroup.LayoutParams itemParam = player.getLayoutParams();
        // The params object's size is changed in place only when it differs from the computed
        // size.
        if (itemParam != null && (itemParam.width != itemWidth
                || itemParam.height != itemHeight)) {
            itemParam.width = itemWidth;
            itemParam.height = itemHeight;
        }

        player.showDuanziInfo(duanzi);
        player.setPlayerListener(playerListener);
    }
}
