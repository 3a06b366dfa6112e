/*
 * The footer calls this to ask PtrRecyclerView to start loading more.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

public interface LoadingMoreListener {
    void onLoadingMore();
}
