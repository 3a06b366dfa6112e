/*
 * Lists search results for a keyword passed to search(), which clears the list and starts a pull
 * refresh. refreshList requests page 0 for the keyword and replaces the items. loadMoreList
 * appends the page held in page and advances it. The adapter gets an empty view with a no-result
 * message, and the soft keyboard is hidden when a refresh completes.
 */
package com.gartedor.free2017.ui.duanzi.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.easyandroid.ui.pulltorefresh.EmptyViewBuilder;
import com.gartedor.free2017.network.api.duanzi.DuanziApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.qiqu.R;

import java.util.List;

public class SearchDuanziFragment extends DuanziListFragment {

    /**
     * Null until search() gets non-empty text; every request sends the current value.
     */
    private String keyword;

    @Override
    public void loadMoreList() {
        ApiCallback<DataResponse<List<DuanziItem>>> callback = new ApiCallback<DataResponse<List<DuanziItem>>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Failure leaves has-more true, so load more can retry the same page.
                ptrRecyclerView.onLoadMoreComplete(false, true);
            }

            @Override
            public void onFinish(DataResponse<List<DuanziItem>> response) {
                super.onFinish(response);
                page++;
                int oldCount = items.size();
                int count = response.getData().size();
                items.addAll(response.getData());
                // New rows are announced as inserted from the old size; for example, 10 results
                // after 20 rows give positions 20–29.
                adapter.notifyItemRangeInserted(oldCount, count);
                ptrRecyclerView.onLoadMoreComplete(true, response.hasmore());
            }
        };
        sendRequest(new DuanziApi().search(page, keyword, callback));
    }

    @Override
    public void refreshInitView() {
        super.refreshInitView();
        // The empty view is layout_empty_list inflated into the parent, with its tip text set to
        // the no-result string.
        adapter.setEmptyViewBuilder(new EmptyViewBuilder() {
            @Override
            public View buildEmptyView(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View emptyView = inflater.inflate(R.layout.layout_empty_list, parent, false);
                TextView content = (TextView) emptyView.findViewById(R.id.feedback_empty_tip);
                content.setText(R.string.empty_search_result);
                return emptyView;
            }
        });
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
                // After the first page the counter is 1, ready for load more.
                page++;
                int oldCount = items.size();
                items.clear();
                items.addAll(response.getData());
                int count = items.size();
                Logger.w("TEST", "dev----count " + count + "  oldCount "+oldCount);
                // A shrinking list refreshes the kept rows and removes the tail; a growing or
                // equal one is redrawn in full.
                if (oldCount > count) {
                    adapter.notifyItemRangeChanged(0, count);
                    adapter.notifyItemRangeRemoved(count, oldCount - count);
                } else {
                    adapter.notifyDataSetChanged();
                }

                ptrRecyclerView.onRefreshComplete();
                ptrRecyclerView.onLoadMoreComplete(true, response.hasmore());
                // Closes the keyboard once results are shown.
                AppUtils.hideSoftKeyboard(getActivity());
            }
        };
        // Every refresh starts again from the first page for the current keyword.
        page = 0;
        sendRequest(new DuanziApi().search(page, keyword, callback));
    }

    public void search(String keyword) {
        // A null or empty keyword is ignored and the previous results stay.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            // The old results are cleared and redrawn before the refresh starts, so they disappear
            // at once.
            items.clear();
            adapter.notifyDataSetChanged();
            ptrRecyclerView.startRefresh();
            page = 0;
        }
    }
}
