/*
 * A CardView used as the root of video duanzi rows that exposes the row's player.
 * VideoDuanziViewHolder fills videoPlayer, and the adapter recognizes video rows by this class.
 */
package com.gartedor.free2017.ui.duanzi.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.gartedor.free2017.ui.view.video.QiVideoPlayer;

/**
 * 视频段子的列表项，继承自CardView，支持圆角和阴影。
 */

public class VideoDuanziItemView extends CardView {

    public QiVideoPlayer videoPlayer;

    public VideoDuanziItemView(Context context) {
        super(context);
    }

    public VideoDuanziItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDuanziItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
