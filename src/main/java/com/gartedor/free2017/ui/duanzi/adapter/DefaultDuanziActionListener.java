/*
 * Supplies do-nothing answers for the duanzi row actions. Each callback returns false so that a
 * caller falls back to its own handling. The exception is a tap on one image in a multi-image
 * grid, which opens the image preview at the tapped image and reports the tap as handled.
 */
package com.gartedor.free2017.ui.duanzi.adapter;

import android.view.View;

import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.ui.common.ImagePreviewActivity;

import java.util.ArrayList;

public class DefaultDuanziActionListener implements DuanziActionListener {

    @Override
    public boolean onLiked(View v, int position) {
        return false;
    }

    @Override
    public boolean onShoucang(View v, int position) {
        return false;
    }

    @Override
    public boolean onTopicClicked(View v, int position) {
        return false;
    }

    @Override
    public boolean onSingleImageClicked(View v, int position) {
        return false;
    }

    @Override
    public boolean onMultiImageItemClicked(View v, int position, int imagePosition, ArrayList<Image> images) {
        ImagePreviewActivity.start(v.getContext(), images, imagePosition, null);
        return true;
    }

    @Override
    public boolean onCommentClicked(View v, int position) {
        return false;
    }
}
