// Stand-in for ExoPlayer r2.x's com.google.android.exoplayer2.ExoPlayer: the player states and the event listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {

    /**
     * 没有媒体，或已停止
     */
    int STATE_IDLE = 1;
    /**
     * 加载中，还不能从当前位置播放
     */
    int STATE_BUFFERING = 2;
    /**
     * 可以从当前位置播放，playWhenReady 为 true 时位置前进
     */
    int STATE_READY = 3;
    /**
     * 播放到了结尾
     */
    int STATE_ENDED = 4;

    /**
     * Player events, delivered on the thread whose looper created the player.
     */
    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
