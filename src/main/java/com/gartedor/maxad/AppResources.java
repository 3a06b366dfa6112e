/*
 * Gives the ad module constant aliases for the app's layouts, view ids and a placeholder drawable,
 * grouped by resource type, so the ad code uses these names instead of the app's R class directly.
 */
package com.gartedor.maxad;

import com.gartedor.qiqu.R;

/**
 * 广告模块用到的资源，指向应用的 R
 */
public class AppResources {

    public static class ResLayout {
        public static final int ad_layout_banner = R.layout.ad_layout_banner;
        public static final int ad_layout_pager_item_view = R.layout.ad_layout_pager_item_view;
    }

    public static class ResId {
        public static final int banner_bg_image = R.id.banner_bg_image;
        public static final int banner_title = R.id.banner_title;
        // 关闭按钮
        public static final int banner_url = R.id.banner_url;
        public static final int pager_ad_view_bg_image = R.id.pager_ad_view_bg_image;
        public static final int pager_ad_view_title = R.id.pager_ad_view_title;
    }

    public static class ResDrawable {
        public static final int default_image_placeholder_horizontal = R.drawable.default_image_placeholder_horizontal;
    }
}
