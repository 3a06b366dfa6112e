/*
 * Adds images to a plain duanzi row. A single image is shown in a GifImageView sized from its
 * aspect ratio, several images go into a square grid, and no images hides both views. Image taps
 * go to the action listener with the row's adapter position. release stops GIF playback and clears
 * the pending Glide load.
 */
package com.gartedor.free2017.ui.duanzi.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.gartedor.easyandroid.ui.recyclerview.ItemClickListener;
import com.gartedor.free2017.app.config.ApiConfig;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.ui.view.image.GifImageView;
import com.gartedor.free2017.ui.view.image.SquareImageGridLayout;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

public class SimpleDuanziViewHolder extends DuanziViewHolder {

    private GifImageView singleImageView;
    private SquareImageGridLayout multiImageView;

    public SimpleDuanziViewHolder(View itemView) {
        super(itemView);
        singleImageView = (GifImageView) itemView.findViewById(R.id.duanzi_item_single_image);
        multiImageView = (SquareImageGridLayout) itemView.findViewById(R.id.duanzi_item_multi_image);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.duanzi_item_simple;
    }

    @Override
    public void release() {
        // stop gif animation
        if (singleImageView != null) {
            singleImageView.stopGif();
        }

        // release the Glide request of the image view
        Glide.clear(singleImageView);
    }

    @Override
    public void showDuanzi(final Duanzi duanzi, int itemWidth, boolean playGif, boolean showTopic,
                           final DuanziActionListener actionListener, final ItemClickListener itemClickListener) {
        super.showDuanzi(duanzi, itemWidth, playGif,  showTopic, actionListener, itemClickListener);

        // Returns after the shared binding when the layout lacks either image view.
        if (singleImageView == null || multiImageView == null) {
            return;
        }

        int imageCount = duanzi.getImageCount();
        if (imageCount == 1) {
            singleImageView.setVisibility(View.VISIBLE);
            multiImageView.setVisibility(View.GONE);
            Image image = duanzi.getImages().get(0);
            // set size
            ViewGroup.LayoutParams param = singleImageView.getLayoutParams();
            int layoutHeight;
            int layoutWidth;
            // Keeps the image's aspect ratio at itemWidth using integer math. For example, a 1000
            // px item with an 800 wide, 400 high image gets 500 px. Missing dimensions give a
            // square.
            int height = image.height != 0 && image.width != 0
                    ? itemWidth * image.height / image.width
                    : itemWidth;

            // Taller results are capped. A 400 wide, 800 high image at 1000 px computes 2000 and
            // becomes 1000 by 1000, because layoutHeight equals itemWidth, which makes the integer
            // divisor 1.
            if (height > itemWidth) {
                // 过高的图片限制为正方形
                layoutHeight = itemWidth;
                layoutWidth = (int) ((float) itemWidth / (itemWidth / layoutHeight));
            } else {
                layoutWidth = itemWidth;
                layoutHeight = height;
            }

            // Layout params are replaced only when the size changes, so a rebind with the same
            // size does not request a new layout.
            if (param != null && (param.width != layoutWidth || param.height != layoutHeight)) {
                param.width = layoutWidth;
                param.height = layoutHeight;
                singleImageView.setLayoutParams(param);
            }

            // GIFs animate only when the adapter allows it and ApiConfig.needPlayGif() agrees;
            // isWallpaper() is passed through to showImage.
            singleImageView.showImage(image, playGif && ApiConfig.needPlayGif(), duanzi.isWallpaper());
            singleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onSingleImageClicked(v, getAdapterPosition());
                    }
                }
            });
        } else if (imageCount > 1) {
            singleImageView.setVisibility(View.GONE);
            multiImageView.setVisibility(View.VISIBLE);
            multiImageView.showImages(duanzi.getImages(), duanzi.getId());
            // The grid supplies the tapped index and the image list, which are forwarded together
            // with the row's current adapter position.
            multiImageView.setOnImageItemClickListener(new SquareImageGridLayout.OnImageItemClickListener() {
                @Override
                public void onImageItemClicked(View view, int imagePosition, ArrayList<Image> images) {
                    if (actionListener != null) {
                        actionListener.onMultiImageItemClicked(view, getAdapterPosition(), imagePosition, images);
                    }
                }
            });
        } else {
            singleImageView.setVisibility(View.GONE);
            multiImageView.setVisibility(View.GONE);
        }
    }
}
