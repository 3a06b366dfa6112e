/*
 * Pairs an item id with a saved playback position used for resuming playback.
 */
package com.gartedor.free2017.ui.view.video;

/**
 * 播放记录
 */
public class VideoRecord {

    public String id;
    public long playPos = 0;

    public VideoRecord(String id, long playPos) {
        this.id = id;
        this.playPos = playPos;
    }
}
