/*
 * Grid adapter that shows the caller's image list as thumbnails, followed by an add tile while the
 * list holds fewer than maxCount images. It reads the caller's list directly, so the caller must
 * notify it after each change. Taps on the add tile, on a thumbnail and on its remove button are
 * passed to an ItemClickListener, which owns all changes to the list.
 */
package com.gartedor.qiqu.publish;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.ImageUtils;
import com.gartedor.qiqu.R;

import java.io.File;
import java.util.List;

public class PublishImageAdapter extends RecyclerView.Adapter<PublishImageAdapter.ImageViewHolder> {

    public interface ItemClickListener {
        /**
         * 点击添加图片
         */
        void onPickImage(View v);

        /**
         * 点击图片
         */
        void onClickImage(View v, int position);

        /**
         * 删除图片
         */
        void onRemoveImage(View v, int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView gifIcon;
        ImageView removeButton;

        public ImageViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.media_item_image);
            gifIcon = (ImageView) itemView.findViewById(R.id.media_item_gif_icon);
            removeButton = (ImageView) itemView.findViewById(R.id.media_item_btn_remove);
        }
    }


    private final int TYPE_IMAGE = 1;
    private final int TYPE_ADD = 2;

    /**
     * Must match the caller's image limit; the caller's add-tile handling in onRemoveImage relies
     * on the two being the same.
     */
    private int maxCount = 9;
    /**
     * Caller's list, kept by reference. The adapter never changes it.
     */
    private List<Image> images = null;

    private ItemClickListener itemClickListener;

    public PublishImageAdapter(List<Image> images) {
        this.images = images;
    }

    @Override
    public int getItemCount() {
        // Below the limit there is one extra cell for the add tile: 3 images give 4 cells. At the
        // limit the count is capped: 9 images give 9 cells with no add tile.
        int count = images.size();
        if (count < maxCount) {
            count = count + 1;
        } else if (count >= maxCount) {
            count = maxCount;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile is always the last cell, and it exists only below the limit.
        return images.size() < maxCount && position == (getItemCount() - 1) ? TYPE_ADD : TYPE_IMAGE;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        int dp4 = DisplayUtils.dip2px(4);
        // 宽度减 5 个4dp， 除 4，得到平均值
        int size = (DisplayUtils.getScreenWidth(holder.itemView.getContext()) - dp4 * 5) / 4;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
        lp.width = size;
        lp.height = size;


        // Only the add tile's item click is set here. A recycled view keeps the last listener it
        // was given, which is why each branch sets its own click listeners.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageResource(R.drawable.ic_add_image_72dp_selector);
            holder.gifIcon.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemClickListener) {
                        itemClickListener.onPickImage(view);
                    }
                }
            });
        } else {
            Image item = images.get(position);
            // Local files are loaded without a disk cache and cropped to fill the square cell.
            Glide.with(holder.image.getContext())
                    .load(new File(item.getLocalPath()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.image);

            holder.gifIcon.setVisibility(ImageUtils.isGif(item.getLocalPath()) ? View.VISIBLE : View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemClickListener) {
                        // The position is read when the click happens, not when the cell was
                        // bound, so it stays correct after earlier items are removed.
                        itemClickListener.onRemoveImage(view, holder.getAdapterPosition());
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemClickListener) {
                        itemClickListener.onClickImage(view, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_publish_media, parent, false);
        return new ImageViewHolder(v);
    }


    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }


    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
