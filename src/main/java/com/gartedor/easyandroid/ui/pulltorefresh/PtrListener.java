/*
 * Receives refresh and load-more requests; the app replies through onRefreshComplete and
 * onLoadMoreComplete.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

public interface PtrListener {
    void onRefresh();

    void onLoadMore();
}
