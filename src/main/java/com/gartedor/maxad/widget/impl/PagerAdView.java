/*
 * Shows a pager ad as a ViewPager carousel of BgImageAd pages, with an "n/total" indicator, and
 * advances it on a timer. showAd builds a new PagerAdAdapter for each new ad and starts the timer.
 * The timer is Handler message 291, which calls switchBanner; switchBanner moves one page forward
 * and re-arms through scheduleRefresh. The timer is cancelled on clear, on detach and on going to
 * the background, and re-armed on coming back to the foreground. Page clicks pass through
 * clickListener, which logs the click with the event tracker before telling the listener set by
 * setPagerAdActionListener.
 */
package com.gartedor.maxad.widget.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.maxad.AdEventTracker;
import com.gartedor.maxad.log.Logger;
import com.gartedor.maxad.model.BaseAd;
import com.gartedor.maxad.model.BgImageAd;
import com.gartedor.maxad.model.PagerAd;
import com.gartedor.maxad.widget.base.BaseAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:   轮播图片广告
 */
public class PagerAdView extends BaseAdView {

    private static final String TAG = PagerAdView.class.getSimpleName();
    private PagerAd pagerAd;

    private TextView pageIndicator;
    private ViewPager viewPager;
    private PagerAdListener actionListener;
    /**
     * Fraction of the current page scrolled past, taken from onPageScrolled. It is nonzero while
     * the user drags or a scroll settles, and then switchBanner skips that tick.
     */
    private float scrollOffset = 0f;

    public PagerAdView(@NonNull Context context) {
        super(context);
    }

    public PagerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PagerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Holds the view only weakly, so a queued message does not keep a detached view alive;
     * messages for a view that has been collected are dropped.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<PagerAdView> viewRef;

        public RefreshHandler(PagerAdView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null || viewRef.get() == null) {
                // 持有的引用已经被清除了
                return;
            }
            switch (msg.what) {
                case 291:
                    viewRef.get().switchBanner();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    private RefreshHandler refreshHandler = new RefreshHandler(this);

    private void switchBanner() {
        if (viewPager.getAdapter() != null) {
            Logger.debug(PagerAdView.class.getSimpleName(), "switchBanner " + scrollOffset);
            // Advances only when no scroll is in progress. The next tick is scheduled either way,
            // so a drag delays the switch by one interval rather than stopping the carousel.
            if (scrollOffset <= 0) {
                // With more than one ad the count is Integer.MAX_VALUE, so +1 does not run off the
                // end. With a single ad the count is 1, and ViewPager clamps the item to page 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            scheduleRefresh();
        }
    }

    private void cancelRefresh() {
        refreshHandler.removeMessages(291);
        Logger.debug(TAG, "取消刷新");
    }

    private void scheduleRefresh() {
        // Removing first keeps at most one pending tick, so repeated calls from showAd,
        // switchBanner and onGotoForeground never stack timers.
        refreshHandler.removeMessages(291);
        if (pagerAd == null || pagerAd.getItemCount() == 0) {
            return;
        }
        long switchTime = pagerAd.getSwitchtime();
        if (switchTime == -1) {
            // 不轮播
            return;
        }
        // 0 selects the default interval of 4000 ms; any other value is used as the delay in
        // milliseconds.
        if (switchTime == 0) {
            switchTime = 4000L;
        }
        refreshHandler.sendEmptyMessageDelayed(291, switchTime);
        Logger.debug(PagerAdView.class.getSimpleName(), "准备刷新");
    }

    @Override
    public void clear() {
        pagerAd = null;
        setVisibility(View.GONE);
        // Besides hiding the view, which then measures 0 x 0, this stops the timer; the adapter
        // and its pages stay attached.
        cancelRefresh();
    }

    @Override
    public void init(Context context) {
        super.init(context);

        viewPager = new ViewPager(context);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // The pager is 16:9. A 1080 px wide screen gives a 1080 x 607 pager (607.5 truncated).
        LayoutParams lp = new LayoutParams(screenWidth, (int) (screenWidth * 9.0f / 16.0f));
        viewPager.setLayoutParams(lp);
        addView(viewPager);

        pageIndicator = new TextView(context);
        LayoutParams pageIndicatorLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pageIndicatorLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        pageIndicatorLp.bottomMargin = pageIndicatorLp.rightMargin = DisplayUtils.dip2px(context, 12);
        pageIndicator.setTextColor(Color.WHITE);
        addView(pageIndicator, pageIndicatorLp);
        pageIndicator.setVisibility(GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                if (pagerAd == null) {
                    return;
                }
                int itemCount = pagerAd.getItemCount();
                if (itemCount == 0) {
                    return;
                }
                // Maps the virtual position back to an ad. With 3 ads, page 7 gives 7 % 3 = 1 and
                // shows "2/3".
                int realPosition = position % itemCount;
                pageIndicator.setText((realPosition + 1) + "/" + itemCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelRefresh();
        super.onDetachedFromWindow();
    }

    @Override
    public void onGotoBackground() {
        super.onGotoBackground();
        cancelRefresh();
    }

    @Override
    public void onGotoForeground() {
        super.onGotoForeground();
        scheduleRefresh();
    }

    @Override
    public final void setOnClickListener(OnClickListener l) {
        // PagerView中viewpager的条目已经支持了点击事件，所以直接返回
        return;
    }

    public interface PagerAdListener {
        void onClick(PagerAd ad, BgImageAd bgAd);
    }

    public void setPagerAdActionListener(PagerAdListener listener) {
        actionListener = listener;
    }

    private PagerAdListener clickListener = new PagerAdListener() {
        @Override
        public void onClick(PagerAd ad, BgImageAd bgAd) {
            // Reports this view's current pagerAd rather than the ad argument passed in by the
            // page.
            AdEventTracker.onPagerAdClicked(pagerAd, bgAd);
            if (actionListener != null) {
                actionListener.onClick(pagerAd, bgAd);
            }
        }
    };

    @Override
    public void showAd(BaseAd ad) {
        if (ad == null || !(ad instanceof PagerAd) || ad.getType() != BaseAd.MaxAdType.TYPE_PAGER) {
            clear();
            return;
        }

        // Identity check: passing the same PagerAd object again leaves the adapter, the current
        // page and the timer untouched.
        if (pagerAd != ad) {
            // update ad
            pagerAd = (PagerAd) ad;

            // instantiate adapter
            final PagerAdAdapter adapter = new PagerAdAdapter(getContext(), pagerAd.getAdlist());
            viewPager.setAdapter(adapter);

            setVisibility(VISIBLE);
            pageIndicator.setVisibility(VISIBLE);
            pageIndicator.setText((viewPager.getCurrentItem() + 1) + "/" + pagerAd.getItemCount());

            scheduleRefresh();
        } else {
            Logger.debug(TAG, "mira------相同广告，不刷新");
        }
    }

    public class PagerAdAdapter extends PagerAdapter {

        private Context context;
        private List<BgImageAd> ads = null;
        /**
         * Pool of reusable page views. Position p uses pageViews[p % size], while its ad is ads[p
         * % ads.size()]. With 2 ads and a pool of 4, for example, position 5 uses view 1 and ad 1.
         */
        private List<BgImageAdView> pageViews;

        public PagerAdAdapter(Context context, List<BgImageAd> ads) {
            super();
            this.context = context;
            this.ads = ads;
            pageViews = new ArrayList<>();
            createPageViews();
        }

        private void createPageViews() {
            // One page view per ad, and at least four, so the three pages alive at once and the
            // one destroyed beside them never share a view.
            for(int i = 0; i < Math.max(ads.size(), 4); i += 1) {
                BgImageAdView pagerView = new BgImageAdView(context);
                pageViews.add(pagerView);
            }
        }

        @Override
        public int getCount() {
            // loop endlessly when there is more than one item
            return (ads.size() <= 1) ? ads.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // match.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int realPosition = position % ads.size();
            Logger.debug(TAG, "mira-----desctroyItem " + realPosition + "   " + position);
            // The pool index uses pageViews.size(), the same as in instantiateItem, so the view
            // removed is the one that was added for this position.
            container.removeView(pageViews.get(position % pageViews.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = position % ads.size();
            Logger.debug(TAG, "mira-----instantiateItem " + realPosition + "   " + position + "   " + pageViews.size());
            BgImageAdView pagerView = pageViews.get(position % pageViews.size());
            // addView rejects a child that already has a parent.
            for (int i = 0; i < container.getChildCount(); i += 1) {
                if (container.getChildAt(i) == pagerView) {
                    // 先移除，重新添加一次，以提升该条目的位置
                    container.removeView(pagerView);
                }
            }

            container.addView(pagerView);
            // Every instantiate rebinds the pooled view to this position's item and sets the
            // shared clickListener again.
            pagerView.showAd(pagerAd, ads.get(realPosition));
            pagerView.setOnAdClickListener(clickListener);
            return pagerView;
        }

    }

}
