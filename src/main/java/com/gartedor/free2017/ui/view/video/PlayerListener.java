package com.gartedor.free2017.ui.view.video;

import android.view.View;

import com.gartedor.free2017.data.model.Duanzi;

/**
 * The duanzi passed to these callbacks may be null. Returning true from onFullScreen stops the
 * player from opening its own full-screen screen and pausing itself.
 */
public interface PlayerListener {


    /**
     * 分享回调
     *
     * @param shareView 分享view
     * @param duanzi    段子
     */
    void onShare(View shareView, Duanzi duanzi);


    /**
     * 暂停回调
     *
     * @param playerView 播放view
     * @param duanzi     段子
     */
    void onPause(View playerView, Duanzi duanzi);


    /**
     * 全屏回调
     *
     * @param playerView 播放view
     * @param duanzi     段子
     * @return if provider handle the full screen的操作，需要返回true ,否则返回flase
     */
    boolean onFullScreen(View playerView, Duanzi duanzi);


    /**
     * 开始播放
     *
     * @param playerView 播放view
     * @param duanzi     段子
     */
    void onStartPlay(View playerView, Duanzi duanzi);


}
