/*
 * Shows a paged list fetched from CommonApi.getShoucangList, with the second argument fixed at 2,
 * and refreshes it as soon as the adapter is attached. A refresh restarts at page 0 and replaces
 * the items, and load more appends the next page. Both advance page only when a response arrives.
 */
package com.gartedor.free2017.ui.duanzi.fragment;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.social.CommonApi;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.free2017.util.Logger;

import java.util.List;

public class ShoucangDuanziFragment extends DuanziListFragment {

    @Override
    public void loadMoreList() {
        ApiCallback<DataResponse<List<DuanziItem>>> callback = new ApiCallback<DataResponse<List<DuanziItem>>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Failure keeps has-more true, so the same page can be requested again.
                ptrRecyclerView.onLoadMoreComplete(false, true);
            }

            @Override
            public void onFinish(DataResponse<List<DuanziItem>> response) {
                super.onFinish(response);
                // The counter moves on only after success.
                page++;
                int oldCount = items.size();
                int count = response.getData().size();
                items.addAll(response.getData());
                // For example, 10 new items after 20 rows are announced as positions 20–29.
                adapter.notifyItemRangeInserted(oldCount, count);
                ptrRecyclerView.onLoadMoreComplete(true, response.hasmore());
            }
        };
        sendRequest(new CommonApi().getShoucangList(page, 2, callback));
    }

    @Override
    public void refreshInitView() {
        super.refreshInitView();
        // Always refreshes on attach, because the inherited getInitData leaves the list empty.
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
                page++;
                int oldCount = items.size();
                items.clear();
                items.addAll(response.getData());
                int count = items.size();

                Logger.w("TEST", "dev----count " + count + "  oldCount "+oldCount);
                // For example, 15 old and 12 new items: rows 0–11 are marked changed and rows
                // 12–14 removed.
                if (oldCount > count) {
                    adapter.notifyItemRangeChanged(0, count);
                    adapter.notifyItemRangeRemoved(count, oldCount - count);
                } else {
                    adapter.notifyDataSetChanged();
                }

                ptrRecyclerView.onRefreshComplete();
                // The response's has-more flag decides whether load more stays on.
                ptrRecyclerView.onLoadMoreComplete(true, response.hasmore());
            }
        };
        // A refresh always asks for the first page again.
        page = 0;
        sendRequest(new CommonApi().getShoucangList(page, 2, callback));
    }
}
