/*
 * Shows a pull-to-refresh list of topics, fetched from TopicApi one page at a time. A pull calls
 * refreshTopics, which resets page to 0 and replaces the whole topics list. Reaching the end calls
 * loadMoreTopics, which requests the current page and appends the results. Each success callback
 * increments page, so page holds the next page to fetch. topics is handed to TopicAdapter when it
 * is created, and each change to topics is followed by a matching adapter notification.
 */
package com.gartedor.free2017.ui.main;

import android.support.v7.widget.LinearLayoutManager;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.topic.TopicApi;
import com.gartedor.free2017.ui.base.fragment.ScrollableFragment;
import com.gartedor.free2017.ui.listitem.impl.TopicItem;
import com.gartedor.free2017.ui.topic.TopicAdapter;
import com.gartedor.free2017.ui.view.AppSwipeRefreshLayout;
import com.gartedor.free2017.util.UiUtils;
import com.gartedor.qiqu.R;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends ScrollableFragment {

    private PtrRecyclerView recyclerView;
    private TopicAdapter topicAdapter;

    private ArrayList<TopicItem> topics = new ArrayList<>();

    /**
     * Index of the next page to request; it is 0 before the first successful refresh.
     */
    private int page = 0;

    private void refreshTopics() {
        ApiCallback callback = new ApiCallback<DataResponse<List<TopicItem>>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onFinish(DataResponse<List<TopicItem>> response) {
                super.onFinish(response);

                page++;
                int oldSize = topics.size();

                topics.clear();
                // The refreshed page replaces all earlier items, which drops any pages added by
                // loadMoreTopics.
                topics.addAll(response.getData());

                int newSize = topics.size();
                // When the list shrinks, for example from 20 to 15 items, rows 0–14 are marked
                // changed and the 5 rows from 15 on are removed. Otherwise the whole adapter is
                // redrawn.
                if(oldSize > newSize) {
                    topicAdapter.notifyItemRangeChanged(0,newSize);
                    topicAdapter.notifyItemRangeRemoved(newSize,oldSize - newSize);
                } else {
                    topicAdapter.notifyDataSetChanged();
                }
                recyclerView.onRefreshComplete();
                // Ends both the refresh spinner and the load-more state, and passes on the
                // response's hasmore flag.
                recyclerView.onLoadMoreComplete(true,response.hasmore());
            }
        };

        // Reset before the request so that a refresh always asks for page 0; the success callback
        // then moves it to 1.
        page = 0;
        TopicApi api = new TopicApi();
        sendRequest(api.list(page,false,callback));

        AnalyticsLogger.logTopicRefresh();
    }

    private void loadMoreTopics() {
        ApiCallback callback = new ApiCallback<DataResponse<List<TopicItem>>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // On failure page stays unchanged, so the next load-more asks for the same page
                // again.
                recyclerView.onLoadMoreComplete(false,true);
            }

            @Override
            public void onFinish(DataResponse<List<TopicItem>> response) {
                super.onFinish(response);
                page++;
                int from = topics.size();
                int count = response.getData().size();

                topics.addAll(response.getData());
                // New rows are added at the old end: with 20 items and 10 arriving, positions
                // 20–29 are inserted.
                topicAdapter.notifyItemRangeInserted(from,count);
                recyclerView.onLoadMoreComplete(true,response.hasmore());
            }
        };

        TopicApi api = new TopicApi();
        sendRequest(api.list(page,false,callback));

        AnalyticsLogger.logTopicLoadMore();
    }

    @Override
    public int getLayout() {
        return R.layout.frag_topic_list;
    }

    @Override
    public void initViews() {
        AppSwipeRefreshLayout refreshLayout = (AppSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (PtrRecyclerView) findViewById(R.id.discover_recyclerview);

        recyclerView.bindSwipeRefresh(refreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnPtrListener(new PtrListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }

            @Override
            public void onRefresh() {
                refreshTopics();
            }
        });

        topicAdapter = new TopicAdapter(topics);
        recyclerView.setAdapter(topicAdapter);

        // Starts the first refresh as soon as the views are bound; later loads come through the
        // PtrListener.
        recyclerView.startRefresh();
    }

    @Override
    public void scrollToTop() {
        if(recyclerView != null) {
            int p = UiUtils.getRecyclerViewScrollPosition(recyclerView);
            // Past row 10 the list jumps straight to the top instead of animating over many rows.
            if(p > 10) {
                recyclerView.scrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }
}
