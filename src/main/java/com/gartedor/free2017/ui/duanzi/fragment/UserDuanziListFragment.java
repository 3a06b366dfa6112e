/*
 * Lists the duanzi returned by DuanziApi.listbyuser. It refreshes as soon as the adapter is
 * attached and appends more pages on load more. Here page is incremented at the end of onFinish,
 * after the list and the adapter notifications are updated.
 */
package com.gartedor.free2017.ui.duanzi.fragment;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;

import java.util.List;

public class UserDuanziListFragment extends DuanziListFragment {

    @Override
    public void loadMoreList() {
        ApiCallback<DataResponse<List<DuanziItem>>> callback = new ApiCallback<DataResponse<List<DuanziItem>>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Failure keeps has-more true, so the same page can be retried.
                ptrRecyclerView.onLoadMoreComplete(false, true);
            }

            @Override
            public void onFinish(DataResponse<List<DuanziItem>> response) {
                super.onFinish(response);
                int oldCount = items.size();
                int count = response.getData().size();
                items.addAll(response.getData());
                // Appended rows are announced from the old size; for example, 10 after 20 gives
                // positions 20–29.
                adapter.notifyItemRangeInserted(oldCount, count);
                ptrRecyclerView.onLoadMoreComplete(true, response.hasmore());
                // Advanced only after a successful response, so an error leaves the same page to
                // request.
                page++;
            }
        };
        sendRequest(new DuanziApi().listbyuser(page, callback));
    }

    @Override
    public void refreshInitView() {
        super.refreshInitView();
        // Starts a refresh on attach, since the inherited getInitData provides no cached rows.
        ptrRecyclerView.startRefresh();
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
            public void onFinish(DataResponse<List<DuanziItem>> response) {
                super.onFinish(response);
                int oldCount = items.size();
                items.clear();
                items.addAll(response.getData());
                int count = items.size();

                // A shrinking list updates the kept rows and removes the tail; otherwise
                // everything is redrawn.
                if (oldCount > count) {
                    adapter.notifyItemRangeChanged(0, count);
                    adapter.notifyItemRangeRemoved(count, oldCount - count);
                } else {
                    adapter.notifyDataSetChanged();
                }

                ptrRecyclerView.onRefreshComplete();
                ptrRecyclerView.onLoadMoreComplete(true, response.hasmore());
                // After the first page the counter becomes 1 for the next load more.
                page++;
            }
        };
        // A refresh always restarts from page 0.
        page = 0;
        sendRequest(new DuanziApi().listbyuser(page, callback));
    }
}
