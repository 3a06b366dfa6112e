/*
 * Callbacks that a duanzi row raises for its like, shoucang, topic, image and comment taps. Each
 * receives the tapped view and the row's adapter position, and returns whether it handled the
 * action.
 */
package com.gartedor.free2017.ui.duanzi.adapter;

import android.view.View;

import com.gartedor.free2017.data.model.Image;

import java.util.ArrayList;

/**
 * 段子的动作触发器
 */

public interface DuanziActionListener {

    boolean onLiked(View v, int position);

    boolean onShoucang(View v, int position);

    boolean onTopicClicked(View v, int position);

    // 单张图片的点击事件
    boolean onSingleImageClicked(View v, int position);

    // 多张图片的点击事件
    boolean onMultiImageItemClicked(View v, int position, int imagePosition, ArrayList<Image> images);

    boolean onCommentClicked(View v, int position);
}
