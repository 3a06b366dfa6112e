/*
 * Shows the channels as tabs over a ViewPager, with one ChannelPagerAdapter page per channel.
 * initViews fills the channels list from the local ChannelRepository, or from its defaults when
 * the repository is empty. It then builds the adapter and calls loadChannels, which asks the
 * server for a fresh list at most once every 24 hours and writes the result back to the
 * repository. The server list replaces the tabs at once only when no channels are shown; otherwise
 * it takes effect the next time initViews reads the repository. onHidden and scrollToTop are
 * passed on to the page that is currently selected.
 */
package com.gartedor.free2017.ui.main;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.data.database.dao.ChannelRepository;
import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.network.api.channel.ChannelApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.ui.base.adapter.PagerFragmentAdapter;
import com.gartedor.free2017.ui.base.fragment.ScrollableFragment;
import com.gartedor.free2017.ui.base.fragment.ScrollableLazyFragment;
import com.gartedor.free2017.ui.duanzi.fragment.DuanziListFragment;
import com.gartedor.free2017.util.Logger;
import com.gartedor.qiqu.R;
import com.gartedor.qiqu.publish.PublishDuanziActivity;

import java.util.ArrayList;
import java.util.List;

public class ChannelTabsFragment extends ScrollableFragment {

    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    private PagerFragmentAdapter adapter;
    private ChannelRepository channelStore;
    /**
     * Filled in initViews and, if still empty, from the server response; each new
     * ChannelPagerAdapter is built from it.
     */
    private ArrayList<Channel> channels = new ArrayList<>();

    /**
     * Returns null when there is no adapter yet or the adapter has no pages, so callers must check
     * the result before using it.
     */
    private Fragment getCurrentFragment() {
        if (adapter != null && adapter.getCount() != 0) {
            return adapter.getItem(viewPager.getCurrentItem());
        }
        return null;
    }

    private void loadChannels() {

        long lastRefreshTime = SecondaryConfig.getInstance().readLong("refresh_channel_list_time");
        long now = System.currentTimeMillis();
        // 频道列表最多每天从服务器刷新一次
        boolean invalid = (lastRefreshTime <= 0 || (now - lastRefreshTime) > 24*60*60*1000);
        // The list is stale when the stored time is zero or less, or when more than 86,400,000 ms
        // have passed since it was saved. A save 25 hours ago sends a request; a save 3 hours ago
        // sends nothing.
        if(invalid) {
            ApiCallback callback = new ApiCallback<DataResponse<List<Channel>>>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    // Records whether the tabs still have channels to show after the failed
                    // refresh.
                    AnalyticsLogger.logRefreshChannelFailed(!channels.isEmpty());
                }

                @Override
                public void onExecuteRequest(DataResponse<List<Channel>> response) {
                    super.onExecuteRequest(response);
                    if (response != null && response.getData() != null && !response.getData().isEmpty()) {
                        // The refresh time is saved only for a non-empty list, so an empty
                        // response leaves the list stale and the request is made again on the next
                        // load.
                        SecondaryConfig.getInstance().save("refresh_channel_list_time", System.currentTimeMillis());
                        channelStore.saveList(response.getData());
                    }
                }

                @Override
                public void onFinish(DataResponse<List<Channel>> response) {
                    super.onFinish(response);
                    List<Channel> data = response.getData();

                    // The tabs are rebuilt only when nothing is shown yet. When channels were
                    // already loaded from the repository, the new list stays in the store until
                    // the next initViews.
                    if(data != null && !data.isEmpty() && channels.isEmpty()) {
                        channels.clear();
                        channels.addAll(data);
                        setupChannelAdapter();
                    }
                }
            };
            ChannelApi api = new ChannelApi();
            sendRequest(api.getChannelList(callback));
        }
    }

    protected void setupChannelAdapter() {
        adapter = new ChannelPagerAdapter(getChildFragmentManager(),channels);
        viewPager.setAdapter(adapter);

        // Up to five tabs share the width in fixed mode; six or more switch to scrollable tabs.
        if(adapter.getCount() <= 5) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }


    // --------------------------------------------------------------------------------------------
    // Lifecycle
    //
    // --------------------------------------------------------------------------------------------



    @Override
    public int getLayout() {
        return R.layout.frag_main_shouye;
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.main_channel_tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The tabs are linked to the pager once here; setupChannelAdapter later only swaps the
        // pager's adapter.
        tabLayout.setupWithViewPager(viewPager);

        // --------------------------------------------------------------------------------------------
        // Channels
        //
        // --------------------------------------------------------------------------------------------
        channelStore = new ChannelRepository();
        List<Channel> list = channelStore.getList();
        // Cached channels come first; the repository defaults are used only when nothing is
        // cached.
        if(!list.isEmpty()) {
            channels.addAll(list);
        } else {
            Logger.d("MainChannelFragment","dev----读取默认的Channel配置");
            channels.addAll(channelStore.getDefaultChannels());
        }

        setupChannelAdapter();

        findViewById(R.id.main_btn_pubilsh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The publish screen opens only for a logged-in user, but the click is logged to
                // analytics either way.
                if(UserManager.checkLogin(getActivity())) {
                    PublishDuanziActivity.start(getActivity(), null);
                }
                AnalyticsLogger.logMainPublishButtonClicked();
            }
        });

        // Called last, after the cached or default tabs are already in place.
        loadChannels();
    }


    @Override
    public void onHidden() {
        super.onHidden();
        Fragment fragment = getCurrentFragment();
        // Only list pages are told to go to the background; other page types are left alone.
        if (fragment != null && fragment instanceof DuanziListFragment) {
            ((DuanziListFragment) fragment).gotoBackground();
        }
    }

    @Override
    public void scrollToTop() {

        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof ScrollableLazyFragment) {
            ((ScrollableLazyFragment) fragment).scrollToTop();
        }
    }
}
