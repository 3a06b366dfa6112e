/*
 * A test screen that fills two banner ad views and one pager ad view with sample ads built in
 * code. showAds looks up the views by id, so it runs after super.onCreate.
 */
package com.gartedor.free2017.ad;

import android.os.Bundle;

import com.gartedor.free2017.ui.base.ToolbarActivity;
import com.gartedor.maxad.model.BannerAd;
import com.gartedor.maxad.model.BaseAd;
import com.gartedor.maxad.model.BgImageAd;
import com.gartedor.maxad.model.PagerAd;
import com.gartedor.maxad.widget.impl.BannerAdView;
import com.gartedor.maxad.widget.impl.PagerAdView;
import com.gartedor.qiqu.R;

import java.util.ArrayList;
import java.util.List;

public class AdTestActivity extends ToolbarActivity {

    private BannerAd createBannerAd(boolean canClose, String title) {
        BannerAd ad = new BannerAd();
        // The id is the current time in milliseconds, as a string.
        ad.setId("" + System.currentTimeMillis());
        ad.setTitle(title);
        ad.setAd_url("http://www.baidu.com");
        ad.setCanclose(canClose);
        ad.setBgImage("http://photocdn.sohu.com/20151015/Img423302876.jpg");
        ad.setType(BaseAd.MaxAdType.TYPE_BANNER);

        return ad;
    }

    private void showAds() {
        BannerAdView bannerView1 = (BannerAdView) findViewById(R.id.ad_banner_view1);
        BannerAdView bannerView2 = (BannerAdView) findViewById(R.id.ad_banner_view2);

        bannerView1.showAd(createBannerAd(true, "测试Banner"));
        // The second banner gets a null title, which exercises the no-title case.
        bannerView2.showAd(createBannerAd(true, null));

        PagerAdView pagerView = (PagerAdView) findViewById(R.id.ad_pager_view);
        pagerView.showAd(createPagerAd());
    }

    private PagerAd createPagerAd() {
        List<BgImageAd> bannerAds = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            // i / 2 == 0 holds only for i = 0 and 1, so pages 1 and 2 can be closed and pages 3
            // and 4 cannot.
            bannerAds.add(createBannerAd(i / 2 == 0, "测试Pager广告 " + (i + 1)));
        }

        PagerAd ad = new PagerAd();
        ad.setAdlist(bannerAds);
        ad.setType(BaseAd.MaxAdType.TYPE_PAGER);
        ad.setId("" + System.currentTimeMillis());
        return ad;
    }

    @Override
    public int getLayout() {
        return R.layout.act_ad_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showAds();
    }
}
