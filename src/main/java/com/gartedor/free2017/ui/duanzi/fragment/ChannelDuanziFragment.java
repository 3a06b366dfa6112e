/*
 * Shows one channel's duanzi list. parseArguments reads the channel from the fragment arguments
 * and derives channelId, which every request and the refresh-time key use. getInitData fills items
 * from DuanziRepository for the channel type. refreshInitView then starts a pull refresh when the
 * list is empty or the last saved refresh is over an hour old. A refresh requests page 0, keeps
 * liked flags already shown, saves the page locally with a timestamp in SecondaryConfig, and
 * replaces the list; load more appends later pages.
 */
package com.gartedor.free2017.ui.duanzi.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.data.config.SecondaryConfig;
import com.gartedor.free2017.data.database.dao.DuanziRepository;
import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelDuanziFragment extends DuanziListFragment {

    private Channel channel;
    private String channelId;

    /**
     * Per-channel key, so each channel keeps its own last-refresh timestamp.
     */
    private String refreshTimeKey() {
        return "duanzi_refresh_time_" + channelId;
    }

    private void refreshIfNeeded() {
        long lastRefreshTime = SecondaryConfig.getInstance().readLong(refreshTimeKey());
        // Elapsed time is turned into seconds and compared with 3600; for example, a refresh 90
        // minutes ago gives 5400 s, so a new refresh is needed.
        boolean needRefresh = (System.currentTimeMillis() - lastRefreshTime) / 1000 > 3600;
        // An empty adapter forces a refresh whatever the age, so a channel with nothing cached
        // still loads.
        if (adapter.isEmpty() || needRefresh) {
            ptrRecyclerView.startRefresh();
        }
    }

    /**
     * Stores the channel under "param_channel", the key parseArguments reads back; create
     * instances through this so the argument is present.
     */
    public static ChannelDuanziFragment newInstance(Channel channel) {
        ChannelDuanziFragment fragment = new ChannelDuanziFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_channel", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void getInitData() {
        // Requires channel to be set by parseArguments. Cached rows are wrapped as items with no
        // adapter notification.
        List<Duanzi> result = new DuanziRepository().listDuanzi(channel.getType());
        if (result != null) {
            for (Duanzi duanzi : result) {
                DuanziItem item = new DuanziItem(duanzi, null);
                items.add(item);
            }
        }
    }

    @Override
    public void loadMoreList() {
        // Cached items count as the first page, so the first load more asks for page 1 instead of
        // fetching page 0 again.
        if (!items.isEmpty() && page == 0) {
            page = 1;
        }
        ApiCallback<DataResponse<List<DuanziItem>>> callback = new ApiCallback<DataResponse<List<DuanziItem>>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Reports failure but leaves has-more true, so the user can retry the same page.
                ptrRecyclerView.onLoadMoreComplete(false, true);
            }

            @Override
            public void onFinish(DataResponse<List<DuanziItem>> response) {
                super.onFinish(response);
                // page advances only on a successful response.
                page++;
                int oldCount = items.size();
                int count = response.getData().size();
                items.addAll(response.getData());
                // With 20 items shown and 10 received, positions 20–29 are announced as inserted.
                adapter.notifyItemRangeInserted(oldCount, count);
                ptrRecyclerView.onLoadMoreComplete(true, response.hasmore());
            }
        };
        sendRequest(new DuanziApi().list(channelId, page, callback));
        // Each load more is also logged to analytics with the channel id.
        AnalyticsLogger.logChannelLoadMore(channelId);
    }

    @Override
    public boolean parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            channel = bundle.getParcelable("param_channel");
        }
        // Without arguments, channel stays null and channelId falls back to an empty string; the
        // method reports success either way.
        channelId = channel != null ? channel.getId() : "";
        return true;
    }

    @Override
    public void refreshInitView() {
        super.refreshInitView();
        // Runs after the base class has attached the adapter, so the emptiness check sees the list
        // that is shown.
        refreshIfNeeded();
    }

    @Override
    public void refreshList() {
        ApiCallback<DataResponse<List<DuanziItem>>> callback = new ApiCallback<DataResponse<List<DuanziItem>>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                ptrRecyclerView.onRefreshComplete();
            }

            @Override
            public void onExecuteRequest(DataResponse<List<DuanziItem>> response) {
                super.onExecuteRequest(response);
                List<DuanziItem> duanziItemList = response.getData();
                // Only a non-empty response is saved, so an empty one leaves both the cache and
                // the timestamp untouched and refreshIfNeeded will ask again.
                if (duanziItemList != null && !duanziItemList.isEmpty()) {
                    ArrayList<Duanzi> itemsToSave = new ArrayList<>();
                    for (DuanziItem item : duanziItemList) {
                        Duanzi duanzi = item.getData();
                        // A new copy of a duanzi already liked in the current list keeps its liked
                        // flag, matched by id. This is a nested scan: new items times shown items.
                        for (DuanziItem itemInAdapter : items) {
                            Duanzi duanziInAdapter = itemInAdapter.getData();
                            if (duanziInAdapter != null && duanzi != null && duanziInAdapter.isLiked() && TextUtils.equals(duanziInAdapter.getId(), duanzi.getId())) {
                                duanzi.setLiked(1);
                            }
                        }
                        if (duanzi != null) {
                            itemsToSave.add(duanzi);
                        }
                    }
                    new DuanziRepository().saveList(itemsToSave);
                    // Stamping the time here makes the next refreshIfNeeded skip the refresh for
                    // an hour unless the list is empty.
                    SecondaryConfig.getInstance().save(refreshTimeKey(), System.currentTimeMillis());
                }
            }

            @Override
            public void onFinish(DataResponse<List<DuanziItem>> response) {
                super.onFinish(response);
                // After page 0 the counter becomes 1, so the next load more requests page 1.
                page++;
                int oldCount = items.size();
                items.clear();
                items.addAll(response.getData());
                int count = items.size();
                // When the list shrinks, for example from 30 to 20, rows 0–19 are marked changed
                // and 20–29 removed; otherwise the whole set is redrawn.
                if (oldCount > count) {
                    adapter.notifyItemRangeChanged(0, count);
                    adapter.notifyItemRangeRemoved(count, oldCount - count);
                } else {
                    adapter.notifyDataSetChanged();
                }

                ptrRecyclerView.onRefreshComplete();
                // Load more stays enabled only if the server reports more data.
                ptrRecyclerView.onLoadMoreComplete(true, response.hasmore());
            }
        };
        // Refresh always restarts from page 0, however far load more had gone.
        page = 0;
        sendRequest(new DuanziApi().list(channelId, page, callback));
        AnalyticsLogger.logChannelRefresh(channelId);
    }
}
