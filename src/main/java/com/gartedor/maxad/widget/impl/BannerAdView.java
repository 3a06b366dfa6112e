/*
 * Shows one banner ad. init inflates a layout sized to the screen width. showAd fills it with the
 * ad's background image, its title and an optional close button, and clear hides it. A click
 * anywhere on the view goes to the listener and the event tracker, but only while a banner is
 * held. The close button hides the view and reports the close to the listener. The ad last shown
 * is kept in bannerAd, which both skips repeated showAd calls and is passed to the click
 * callbacks.
 */
package com.gartedor.maxad.widget.impl;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartedor.maxad.AdEventTracker;
import com.gartedor.maxad.AppResources;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.maxad.log.Logger;
import com.gartedor.maxad.model.BannerAd;
import com.gartedor.maxad.model.BaseAd;
import com.gartedor.maxad.widget.base.BaseAdView;

/**
 * Description:   banner类型显示View, 主要功能是展示AD类型为Banner的广告
 */
public class BannerAdView extends BaseAdView {

    private ImageView bgImage;
    private ImageView closeButton;
    private TextView titleView;
    private BannerActionListener actionListener;

    private BannerAd bannerAd;

    public BannerAdView(@NonNull Context context) {
        super(context);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void clear() {
        showAd(null);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        final View bannerAdView = LayoutInflater.from(context).inflate(AppResources.ResLayout.ad_layout_banner, null);
        // The height is width / 6.4. For example, a 1080 px wide screen gives a 1080 x 168 banner
        // (168.75 truncated).
        bannerAdView.setLayoutParams(new LayoutParams(screenWidth, (int) (screenWidth / 6.4f)));
        bgImage = (ImageView) bannerAdView.findViewById(AppResources.ResId.banner_bg_image);
        titleView = (TextView) bannerAdView.findViewById(AppResources.ResId.banner_title);
        closeButton = (ImageView) bannerAdView.findViewById(AppResources.ResId.banner_url);
        addView(bannerAdView);

        // Goes through super because this class's own setOnClickListener is final and ignores
        // every listener, so callers cannot replace this handler.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // bannerAd is null before the first banner, and after clear or after showAd with a
                // non-banner type, so clicks then do nothing.
                if (bannerAd == null) {
                    return;
                }

                if (actionListener != null) {
                    actionListener.onContentClicked(bannerAd);
                }
                AdEventTracker.onBannerAdClicked(bannerAd);
            }
        });
    }

    public interface BannerActionListener {
        void onContentClicked(BannerAd ad);
        void onCloseClicked(BannerAd ad);
    }

    public void setOnBannerActionListener(BannerActionListener listener) {
        actionListener = listener;
    }

    @Override
    public final void setOnClickListener(OnClickListener l) {
        // BannerAdView单独实现自己的点击事件，所以直接返回
        return;
    }

    @Override
    public void showAd(BaseAd ad) {
        // Only type 1 marks a banner; null or any other type hides the view and forgets the shown
        // ad, so showing it again redraws. A type 1 ad that is not a BannerAd leaves the view as it is.
        if (ad == null || ad.getType() != BaseAd.MaxAdType.TYPE_BANNER) {
            setVisibility(View.GONE);
            bannerAd = null;
            return;
        }

        if (ad instanceof BannerAd) {
            // Compares with equals, not identity, so an equal ad object passed again is also
            // skipped and its image is not reloaded.
            if (ad.equals(bannerAd)) {
                // 同样的广告，不刷新
                Logger.debug("BannerView", "mira-----同样的广告，不刷新");
                return;
            }

            bannerAd = (BannerAd) ad;
            setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bannerAd.getBgUrl())) {
                Glide.with(getContext()).load(bannerAd.getBgUrl())
                        .placeholder(AppResources.ResDrawable.default_image_placeholder_horizontal)
                        .error(AppResources.ResDrawable.default_image_placeholder_horizontal)
                        .into(bgImage);
            } else {
                // Clears any image left from an earlier ad, since no load will replace it.
                bgImage.setImageBitmap(null);
            }
            titleView.setText(bannerAd.getTitle());
            if (bannerAd.canClose()) {
                closeButton.setVisibility(View.VISIBLE);
                // A fresh listener is set on every showAd of a closable ad. It reads bannerAd at
                // click time, so it reports whichever ad is current then.
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding makes onMeasure report 0 x 0, so the banner gives up its space.
                        // bannerAd stays set, so a later showAd of an equal ad returns early and
                        // the view stays hidden.
                        setVisibility(View.GONE);
                        if (bannerAd != null && actionListener != null) {
                            actionListener.onCloseClicked(bannerAd);
                        }
                    }
                });
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }

    }

}
