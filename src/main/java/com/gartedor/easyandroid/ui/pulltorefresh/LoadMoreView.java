/*
 * Footer contract: PtrRecyclerView checks enabled, visible and not-loading before starting, then
 * reports the finish or failure back.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;

public interface LoadMoreView {

    void startLoadMore();


    void onLoadMoreFinished();

    void onLoadMoreFailed();

    boolean isLoading();

    boolean isVisible();

    void setVisible(boolean visible);

    void setLoadMoreListener(LoadingMoreListener listener);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    View getWrappedView();
}
