/*
 * One page of a pager ad. It shows a BgImageAd's background image and title, filling its parent,
 * and passes a click to a PagerAdView.PagerAdListener together with the PagerAd that owns the
 * page. PagerAdView's adapter creates these views and fills each one through the two-argument
 * showAd, which records the owning PagerAd after drawing the item.
 */
package com.gartedor.maxad.widget.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartedor.maxad.AppResources;
import com.gartedor.maxad.log.Logger;
import com.gartedor.maxad.model.BaseAd;
import com.gartedor.maxad.model.BgImageAd;
import com.gartedor.maxad.model.PagerAd;
import com.gartedor.maxad.widget.base.BaseAdView;

/**
 * 带有背景图的广告
 */
class BgImageAdView extends BaseAdView {

    private static final String TAG = BgImageAdView.class.getSimpleName();

    private ImageView bgImageView;
    private TextView titleView;

    private BgImageAd bgAd;
    private PagerAd pagerAd;
    private PagerAdView.PagerAdListener listener;

    public BgImageAdView(@NonNull Context context) {
        super(context);
    }

    public BgImageAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BgImageAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BgImageAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void clear() {
        // bgAd is nulled here because showAd(null) returns at its type check without touching any
        // field; the image and title already drawn stay on screen.
        bgAd = null;
        showAd(null);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        final View pageView = LayoutInflater.from(context).inflate(AppResources.ResLayout.ad_layout_pager_item_view, null);
        pageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bgImageView = (ImageView) pageView.findViewById(AppResources.ResId.pager_ad_view_bg_image);
        titleView = (TextView) pageView.findViewById(AppResources.ResId.pager_ad_view_title);
        addView(pageView);

        // Reads listener, pagerAd and bgAd at click time, so it reports the items set by the
        // latest showAd. Before any showAd, both ads are null.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(pagerAd, bgAd);
                }
            }
        });
    }

    public void setOnAdClickListener(PagerAdView.PagerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // BgImageAdView单独实现自己的点击事件，所以直接返回
        return;
    }

    @Deprecated
    @Override
    public void showAd(BaseAd ad) {
        if (ad == null || !(ad instanceof BgImageAd)) {
            Logger.error(TAG, "mira----MaxAd ERROR: wrong ad type " + ad);
            return;
        }

        // Only the very same object is skipped; an equal but distinct BgImageAd is drawn again.
        if (bgAd != null && bgAd == ad) {
            // 相同的广告，不刷新
            return;
        }

        this.bgAd = (BgImageAd) ad;
        if (!TextUtils.isEmpty(bgAd.getBgUrl())) {
            Glide.with(getContext()).load(bgAd.getBgUrl())
                    .placeholder(AppResources.ResDrawable.default_image_placeholder_horizontal)
                    .error(AppResources.ResDrawable.default_image_placeholder_horizontal)
                    .into(bgImageView);
        } else {
            // Clears the image that a reused page may still hold from its previous item.
            bgImageView.setImageBitmap(null);
        }
        titleView.setText(bgAd.getTitle());

    }

    /**
     * pagerAd is set even when showAd skips or rejects the item, so the click callback always gets
     * the owning ad from the latest call.
     */
    public void showAd(PagerAd pagerAd, BgImageAd bgAd) {
        showAd(bgAd);
        this.pagerAd = pagerAd;
    }
}
