/*
 * Popup for choosing a topic while publishing a duanzi. show builds the popup, opens it, marks the
 * given topic id as selected, and loads the first page only when the shared list is empty. The
 * adapter is built on TopicListManager's publish topic list, and refreshList and loadMoreList
 * change that list through replaceList and appendList before notifying the adapter. Picking a row
 * hands its Topic to the TopicSelectListener and closes the popup, and closing also cancels
 * requests still running.
 */
package com.gartedor.free2017.ui.topic;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gartedor.net.http.request.RequestManager;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.easyandroid.ui.recyclerview.ItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.topic.TopicApi;
import com.gartedor.free2017.ui.listitem.impl.TopicItem;
import com.gartedor.qiqu.R;

import java.util.List;

/**
 * 发布段子时，选择话题
 */
public class TopicPopup {

    private PopupWindow popupWindow;

    private View contentView;
    private PtrRecyclerView recyclerView;
    private TopicAdapter adapter;
    /**
     * Next page to request from TopicApi.list. refreshList resets it to 0, and each finished reply
     * raises it by one.
     */
    private int page = 0;

    private TopicSelectListener listener;

    /**
     * Starts again at page 0 and replaces the shared topic list with the reply. That list is kept
     * in TopicListManager beyond this popup, so a later show can open with it and send no request.
     */
    private void refreshList() {
        page = 0;

        ApiCallback<DataResponse<List<TopicItem>>> callback = new ApiCallback<DataResponse<List<TopicItem>>>() {

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onFinish(DataResponse<List<TopicItem>> response) {
                super.onFinish(response);
                TopicListManager.getInstance().replaceList(response.getData());
                adapter.notifyDataSetChanged();
                recyclerView.onRefreshComplete();
                recyclerView.onLoadMoreComplete(true, response.hasmore());
                page++;
            }
        };
        TopicApi api = new TopicApi();
        // Requests are tagged with this popup's hashCode, so dismiss can cancel them by that tag.
        RequestManager.runRequest(api.list(page, true, callback), TopicPopup.this.hashCode());
    }

    private void initPopup(Context context) {
        // The content view is inflated without a parent, so its size comes from the popup's
        // MATCH_PARENT width and WRAP_CONTENT height.
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.craw_dialog_topic_list, null);
        this.recyclerView = (PtrRecyclerView) contentView.findViewById(R.id.topic_recyclerview);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        this.recyclerView.bindSwipeRefresh(swipeRefreshLayout);
        this.adapter = new TopicAdapter(TopicListManager.getInstance().getPublishTopicList());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        this.adapter.setOnRecyclerItemClickListener(new ItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // The clicked row's Topic goes to the listener, if there is one, and the popup
                // closes in either case.
                TopicItem topicItem = adapter.getItem(position);
                if (listener != null) {
                    listener.onSelected(topicItem.getData());
                }
                dismiss();
            }
        });

        popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_choose_topic_dialog));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.Anim_Slide_In_From_Bottom_Accelerate);

        this.recyclerView.setOnPtrListener(new PtrListener() {

            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });

        contentView.findViewById(R.id.topic_choose_btn_close)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    /**
     * Appends the next page of topics to the shared list through TopicListManager, then redraws
     * the whole list and raises page.
     */
    private void loadMoreList() {
        ApiCallback<DataResponse<List<TopicItem>>> callback = new ApiCallback<DataResponse<List<TopicItem>>>() {

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                recyclerView.onRefreshComplete();
            }

            @Override
            public void onFinish(DataResponse<List<TopicItem>> response) {
                super.onFinish(response);
                TopicListManager.getInstance().appendList(response.getData());
                adapter.notifyDataSetChanged();
                recyclerView.onRefreshComplete();
                recyclerView.onLoadMoreComplete(true, response.hasmore());
                page++;
            }
        };
        TopicApi api = new TopicApi();
        RequestManager.runRequest(api.list(page, true, callback), TopicPopup.this.hashCode());
    }

    /**
     * Cancels this popup's tagged requests before closing, so no reply changes the list after the
     * popup is gone. It can be called before show; the null check on popupWindow covers that case.
     */
    public void dismiss() {
        RequestManager.cancelRequest(TopicPopup.this.hashCode());
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * initPopup has to run before showAtLocation and setSelectedId, because it creates popupWindow
     * and adapter. Each call builds a fresh popup and adapter over the same shared list, placed at
     * x 0, y 17 with no gravity. A refresh starts only when that list holds no topics.
     */
    public void show(Context context,
            View anchor, String selectedId, TopicSelectListener listener) {
        this.listener = listener;
        initPopup(context);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 17);
        adapter.setSelectedId(selectedId);
        if (adapter.isEmpty()) {
            recyclerView.startRefresh();
        }
    }

    /**
     * Receives the chosen topic from a row click, just before the popup closes.
     */
    public interface TopicSelectListener {

        void onSelected(Topic topic);
    }
}
