/*
 * Binds one volume row: a rounded icon image, the title and a click handler. When the bound volume
 * is null, the row is hidden instead. A click goes to the given listener with the holder's adapter
 * position, or, without a listener, opens VolumeDetailActivity for that volume.
 */
package com.gartedor.free2017.ui.volume;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gartedor.easyandroid.ui.recyclerview.ItemClickListener;
import com.gartedor.free2017.data.model.Volume;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.qiqu.R;

/**
 * 合集列表item
 */
public class VolumeViewHolder extends RecyclerView.ViewHolder {

    private ImageView icon;
    private TextView title;

    public VolumeViewHolder(View itemView) {
        super(itemView);
        // 图标
        icon = (ImageView) itemView.findViewById(R.id.volume_item_icon);
        // 标题
        title = (TextView) itemView.findViewById(R.id.volume_item_title);
    }

    /**
     * A null volume hides the item. Otherwise it shows the item again with the icon and title, and
     * binds the click.
     */
    public void showVolume(final Volume volume, final ItemClickListener itemClickListener) {
        if (volume == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        // Glide loads the icon as a bitmap, caches every version on disk and center-crops it. The
        // custom target replaces the plain bitmap with a rounded drawable before display.
        Glide.with(itemView.getContext())
                .load(volume.getIcon())
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                .into(new BitmapImageViewTarget(icon){
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable roundedDrawable =
                                RoundedBitmapDrawableFactory.create(itemView.getResources(),resource);
                        // The corner radius is 4dp converted to pixels for the device density.
                        roundedDrawable.setCornerRadius(DisplayUtils.dip2px(4.0F));
                        icon.setImageDrawable(roundedDrawable);
                    }
                });


        title.setText(volume.getTitle());

        // A new listener is set on every bind, so a click always uses the volume bound most
        // recently.
        itemView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (itemClickListener != null) {
                    // 点击事件交由外部处理
                    itemClickListener.onItemClick(v, getAdapterPosition());
                } else {
                    VolumeDetailActivity.start(v.getContext(), volume);
                }
            }
        });
    }
}
